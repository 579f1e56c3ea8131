/*
 * Shows a modal dialog around a touch drawing pad and passes the finished drawing to a listener.
 * show builds a Pad and wires the buttons once the dialog is shown. On confirm it dismisses the
 * dialog before calling the listener with a bitmap rendered from the pad. The pad keeps every
 * stroke since the last clear in one Path, so the bitmap holds the whole signature.
 */
package si.valrinia.POS_local.signature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

/**
 * Collects a finger-drawn signature. "Počisti" clears the pad, "Potrdi" closes the dialog and hands
 * over the drawing. It cannot be cancelled, because the chain waits for the signature.
 */
public class SignatureDialog {
    private final Activity activity;

    public SignatureDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(OnSignatureConfirmedListener listener) {
        Pad pad = new Pad(activity);
        // The pad has a fixed height of 400 pixels, and its width follows the dialog.
        pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Podpis")
                .setView(pad)
                .setNeutralButton("Počisti", null)
                .setPositiveButton("Potrdi", null)
                .setCancelable(false)
                .create();
        // Own click listeners, so that "Počisti" leaves the dialog open.
        dialog.setOnShowListener(d -> {
            // The buttons only exist after show, so they can be reached here but not right after
            // create.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> pad.clear());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                dialog.dismiss();
                // Confirming an empty pad still calls the listener, with a plain white bitmap.
                listener.onConfirmed(pad.getBitmap());
            });
        });
        dialog.show();
    }

    public interface OnSignatureConfirmedListener {
        void onConfirmed(Bitmap signatureBitmap);
    }

    /**
     * Drawing surface: black strokes on white.
     */
    static class Pad extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Pad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch-down starts a new stroke with moveTo. Every other action, the lift included,
            // extends it with lineTo, so separate strokes are not joined.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                path.moveTo(event.getX(), event.getY());
            else
                path.lineTo(event.getX(), event.getY());
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap getBitmap() {
            // The bitmap is the view's current size. The white fill is drawn here because the view
            // background is not part of the path.
            Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bmp;
        }
    }
}
