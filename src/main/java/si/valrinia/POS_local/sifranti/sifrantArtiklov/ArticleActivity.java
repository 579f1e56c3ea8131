/*
 * Shows the article code list through the shared code-list screen and returns the chosen article
 * to the caller. The article rows and column widths come from `EntryActivity`. On selection it
 * puts the index plus one in the result and finishes. The list fields and callback are assigned
 * before the `init` sequence runs.
 */
package si.valrinia.POS_local.sifranti.sifrantArtiklov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import si.valrinia.POS_local.entry.EntryActivity;

public class ArticleActivity extends SifrantActivity implements OnSelectedCallback {

    public static String EXTRA_CHOSE_ARTICLE = "EXTRACHOSENARTIKELARTIKELSACTIVITY";
    public static int EXTRA_RESULT_CODE = 5215;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        originals = EntryActivity.fetchAndStoreSifrant.sifrantArtiklov.rows;
        columns = EntryActivity.fetchAndStoreSifrant.sifrantArtiklov.columnWidths;
        onItemSelected = this;
        init();
        appendFooter();
        finishInit();
    }

    @Override
    public void onSelected(int selected) {
        Intent intent = new Intent();
        // The extra is one-based: selecting position 0 returns 1.
        intent.putExtra(EXTRA_CHOSE_ARTICLE, selected + 1);
        setResult(Activity.RESULT_FIRST_USER, intent);
        finish();
    }
}
