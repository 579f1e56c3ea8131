package si.valrinia.POS_local.orders_full.fiscalization;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.function.Consumer;

/**
 * Opens the system document picker. The activity must forward onActivityResult here for the result
 * to arrive.
 */
public class FiscalizationActivity_FilePicking {
    /**
     * Compared in onActivityResult to tell this picker's result apart from other activity results.
     */
    static final int REQUEST_CODE_OPEN_CERTIFICATE = 1;
    Uri certificateUri = null;
    FiscalizationActivity activity; Consumer<Uri> onCertificatePicked;

    public FiscalizationActivity_FilePicking(FiscalizationActivity activity, Consumer<Uri> onCertificatePicked){

        this.activity = activity;
        this.onCertificatePicked = onCertificatePicked;
    }

    public void openFilePicker(int requestCode) {
        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Show all file types
        intent.setType("*/*");

        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        try{
            handleOnActivityResult_ForPickingCertificateFileInFileDialogue(requestCode, resultCode, resultData);
        }catch(Exception ex){
            // Any error is shown as a short toast and is not passed on to the activity.
            Toast.makeText(activity.getApplicationContext(),
                    "Error in onActivityResult: " + ex.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void
    handleOnActivityResult_ForPickingCertificateFileInFileDialogue(int requestCode, int resultCode,
                                                                   Intent resultData) throws Exception{
        // The ACTION_OPEN_DOCUMENT intent was sent with the request code
        // REQUEST_CODE_OPEN_CERTIFICATE. If the request code seen here doesn't match, it's the
        // response to some other intent, and the code below shouldn't run at all.

        if (requestCode == REQUEST_CODE_OPEN_CERTIFICATE && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            if (resultData == null){
                // A result with no intent is ignored without any message.
                return;
            }

            Uri uri = resultData.getData();
            if (uri != null) {
                // The URI is handed to the activity, which keeps it and shows the "certificate
                // set" badge.
                onCertificatePicked.accept(uri);

            } else {
                Toast.makeText(activity, "Error: file not found", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
