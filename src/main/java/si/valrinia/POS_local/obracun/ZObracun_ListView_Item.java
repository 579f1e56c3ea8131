/*
 * Builds the list row for one Obracun and lets the list highlight it. Each call to set inflates a
 * fresh layout and ignores the recycled view. It fills in the date, the number, the exported mark
 * and the two ranges, then attaches a gesture detector that reports confirmed single taps through
 * onClick with the row's position and view. paintPurple and paintWhite recolor the row container
 * and its descendants. They use the layout field that set stores, so they must run after set.
 */
package si.valrinia.POS_local.obracun;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.R;
import si.valrinia.POS_local.common.listview.IListViewItem_View;
import si.valrinia.POS_local.common.listview.TriConsumer;

public class ZObracun_ListView_Item implements IListViewItem_View<Obracun>
{
	Obracun item;
	Context ctx;
	LinearLayout layout;
	TriConsumer<IListViewItem_View<Obracun>, Integer, View> onDoubleClick;
	TriConsumer<IListViewItem_View<Obracun>, Integer, View> onClick;

	public ZObracun_ListView_Item(Context ctx, Obracun item, TriConsumer<IListViewItem_View<Obracun>, Integer, View> onDoubleClick, TriConsumer<IListViewItem_View<Obracun>, Integer, View> onClick) {
		this.item = item;
		this.ctx = ctx;
		this.onDoubleClick = onDoubleClick;
		this.onClick = onClick;
	}
	@Override
	public View set(final int position, View recycle, ViewGroup parent) {

		// Inflate the item view
		View view = ViewGroup.inflate(ctx, R.layout.listviewitem_zobracun, null);
		// The detector is attached to the whole inflated view, so a tap anywhere on the row counts
		// as a click.
		setGestureDetector(view, this.item, position);

		// Set the date text
		TextView tvDate = view.findViewById(R.id.tvDate_listviewitem_received_post);
		tvDate.setText(item.getDateString());
		// The container is kept for later repainting; until set has run, this field is null and
		// painting would fail.
		layout = view.findViewById(R.id.container_listviewitem_received_post);

		// Set the ZObracun ID
		TextView tvInvoiceNumber = view.findViewById(R.id.tvInvoiceNumber);
		tvInvoiceNumber.setText("ZObračun #"+item.getNumber());

		// Mark exported ones
		determineExportedCheckmark(view);

		// Set the range for invoices
		TextView tvRacuniRange = view.findViewById(R.id.tvRacuniOdDo);
		// The repository stores 0 at both ends when a record covers no invoices, so a 0 to 0 range
		// hides the entire row that holds this text.
		if(item.getStartingInvoiceNumber().equals("0") && item.getEndInvoiceNumber().equals("0")){
			((View)tvRacuniRange.getParent()).setVisibility(View.GONE);
		}
		else {
			tvRacuniRange.setText(item.getStartingInvoiceNumber() + "-" + item.getEndInvoiceNumber());
		}

		// Set the range for dobavnice (The negative ensures that the lowest index is first)
		TextView tvDobavniceRange = view.findViewById(R.id.tvDobavniceOdDo);
		if(item.getEndDobavnicaNumber().equals("0") && item.getStartingDobavnicaNumber().equals("0")){
			((View)tvDobavniceRange.getParent()).setVisibility(View.GONE);
		}
		else {
			// Dobavnice are stored as negative numbers with the most negative value as the start.
			// Stripping the minus signs and printing the end first therefore gives ascending
			// order: a start of -7 and an end of -4 show as 4-7.
			tvDobavniceRange.setText(item.getEndDobavnicaNumber().replace("-", "") + "-" + item.getStartingDobavnicaNumber().replace("-", ""));
		}

		// Return the created view
		return view;
	}
	void setGestureDetector(View itemView, Obracun item, final int position) {
		// onSingleTapConfirmed fires only after the detector has ruled out a double tap, so clicks
		// are reported after a short delay.
		final GestureDetector gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
				onClick.accept(ZObracun_ListView_Item.this, position, itemView);
				return super.onSingleTapConfirmed(motionEvent);
			}
		});
		itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch counts as consumed only when the detector reports that it handled the
				// event.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	@Override
	public void paintPurple() {
		layout.setBackground(GGlobals.getPurplebackBlueStroke(ctx));
		PaintInnerViews(layout, Color.parseColor("#D1D7FA"));
	}
	@Override
	public void paintWhite() {
		layout.setBackground(GGlobals.getWhiteback(ctx));
		PaintInnerViews(layout, Color.WHITE);
	}
	@Override
	public Obracun getItem() {
		return item;
	}
	void determineExportedCheckmark(View root){
		LinearLayout exportedCheckmark = root.findViewById(R.id.exportedCheckmark);
		if(item.isExported()){
			exportedCheckmark.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE rather than GONE keeps the checkmark's space, so rows without the mark
			// keep the same layout.
			exportedCheckmark.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Only the container's children are recolored here; the container itself has just received its
	 * background from GGlobals. The cast assumes the root is a ViewGroup.
	 */
	void PaintInnerViews(View rootView, final int color){
		ViewGroup groupView = (ViewGroup) rootView;
		for (int i = 0; i < groupView.getChildCount(); i++) {
			View child = groupView.getChildAt(i);
			setBackgroundRecursively(child, color);
		}
	}
	public void setBackgroundRecursively(View view, final int color) {
		if (view instanceof ViewGroup) {
			// Recursion stops here, so the checkmark group and all its children keep their own
			// colors.
			if(view.getId() == R.id.exportedCheckmark)
				return;
			ViewGroup viewGroup = (ViewGroup) view;
			view.setBackgroundColor(color);
			// Recursively set background color for each child view
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				setBackgroundRecursively(child, color);
			}
		} else {
			// It's a leaf view, set its background color
			if(view.getId() == R.id.tvBuyer_listviewitem_received_post){
				// This text view keeps its own background.
				return;
			}
			view.setBackgroundColor(color);
		}
	}
}
