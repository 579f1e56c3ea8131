/*
 * Builds the entry screen's views for EntryActivity. Create reads the font scale and sets the
 * toolbar. It then looks up the input fields and buttons, wires the buttons to callbacks passed in
 * by the activity, and hands the tax-number fields and operator username to a renderer that lays
 * them out based on the stored API key. Create must run after the activity has set its content
 * view, since every lookup uses findViewById. Rerender needs the renderer that Create builds.
 */
package si.valrinia.POS_local.entry;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.function.Consumer;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.data.persistent.GPersistentApiKey;

public class EntryActivityGui {
    /**
     * Read from the system configuration in Create; a value above 1.0 enables the height scaling
     * in setHeightOfElements.
     */
    public float fontScale;
    public EditText dataAccessCredentialOperater;
    public EditText dataAccessCredentialOperaterPassword;

    public EditText dataAccessCredentialTaxnum;
    /**
     * Bound to the view with id Authentication_TextView; its text forms the second half of the
     * tax-number credential.
     */
    public EditText dataAccessCredentialTaxnumPassword;
    public Button importButton;
    public Button navodilaButton;
    public Button mojBirobox;
    public Button semZeUvozilButton;

    EntryActivity activity;

    RenderLoginScreen_DependingOnState renderer;
    /**
     * Stored by the constructor and attached to buttons only when Create calls getViewReferences.
     */
    Runnable onMojBiroboxClick;
    Consumer<View> onSemZeUvozilClicked;
    Consumer<View> onImportButtonClick;

    public EntryActivityGui(EntryActivity activity,
                            Runnable onMojBiroboxClick,
                            Consumer<View> onSemZeUvozilClicked,
                            Consumer<View> onImportButtonClick) {
        this.activity = activity;
        this.onMojBiroboxClick = onMojBiroboxClick;
        this.onSemZeUvozilClicked = onSemZeUvozilClicked;
        this.onImportButtonClick = onImportButtonClick;
    }
    public void Create() {
        fontScale = activity.getResources().getConfiguration().fontScale;

        setToolbar();
        // Views are looked up before the renderer is built, because the renderer receives these
        // field references.
        getViewReferences();

        TextView versionInfo = activity.findViewById( R.id.version_info );
        versionInfo.setText( "Version: 1.0.14-taxphone" );

        String apiKeyForDataAccess = GPersistentApiKey.Get();

        // The renderer gets the two tax-number fields and the operator username field, but not the
        // operator password.
        renderer = new RenderLoginScreen_DependingOnState(activity, dataAccessCredentialTaxnum, dataAccessCredentialTaxnumPassword, dataAccessCredentialOperater);
        renderer.render(apiKeyForDataAccess);
    }

    public void Rerender() {
        String apiKeyForDataAccess = GPersistentApiKey.Get();
        renderer.render(apiKeyForDataAccess);
    }

    private void setToolbar() {
        Toolbar toolbar = activity.findViewById(R.id.ToolbarWhite);

        activity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();

        // getSupportActionBar can return null, so the title and icon changes are guarded.
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setIcon(R.drawable.ic_valrinia);
        }
    }

    private void getViewReferences() {
        dataAccessCredentialTaxnum = activity.findViewById(R.id.Authentication_Taxnum_EditText);
        dataAccessCredentialTaxnumPassword = activity.findViewById(R.id.Authentication_TextView);

        dataAccessCredentialOperater = activity.findViewById(R.id.Authentication_OperaterUsername_EditText);
        dataAccessCredentialOperaterPassword = activity.findViewById(R.id.Authentication_OperaterPassword_EditText);

        importButton = activity.findViewById( R.id.Authentication_Import_Button );
        importButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button listeners only delegate, leaving the logic to the callbacks supplied by
                // EntryActivity.
                onImportButtonClick.accept(v);
            }
        } );

        semZeUvozilButton = activity.findViewById( R.id.Authentication_SemZe_Button );
        semZeUvozilButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSemZeUvozilClicked.accept(v);
            }
        });

        navodilaButton = activity.findViewById( R.id.Authentication_NavodilaButton );
        navodilaButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help document in whatever app handles ACTION_VIEW for that address.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://docs.google.com/document/d/1KhiiiCcg6k36jdt7iTDZTqET9c2e_iohA4a3aBAP__o/edit?usp=sharing"));
                activity.startActivity( i );
            }
        } );


        mojBirobox = activity.findViewById( R.id.btn_mojbirobox );
        mojBirobox.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) { onMojBiroboxClick.run(); }
        });
    }

    private void setHeightOfElements(){

        // Scales the password field's height only for enlarged system fonts: at scale 1.3 a height
        // of 100 becomes 130.
        if (fontScale > 1.0f) {
            dataAccessCredentialTaxnumPassword.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ViewGroup.LayoutParams layoutParams = dataAccessCredentialTaxnumPassword.getLayoutParams();
                            layoutParams.height *= fontScale;
                            // The listener removes itself after the first layout pass so the
                            // height is not multiplied again on later layouts.
                            dataAccessCredentialTaxnumPassword.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }
}
