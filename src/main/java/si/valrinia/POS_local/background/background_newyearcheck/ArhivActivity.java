package si.valrinia.POS_local.background.background_newyearcheck;

import android.os.Bundle;

import si.valrinia.POS_local.R;

/**
 * Menu "Arhiv": last year's archived invoices, 30 per page.
 */
public class ArhivActivity extends ArhivBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(R.layout.activity_new_year);
    }
}
