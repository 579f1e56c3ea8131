/*
 * Blue ARTIKLI button that starts ArticleActivity for a result, using ArticleActivity's own
 * request code so the reply can be matched.
 */
package si.valrinia.POS_local.command_buttons.buttons;

import android.content.Context;
import android.content.Intent;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.command_buttons.CommandButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.ArticleActivity;

/**
 * Opens the article list; OrdersActivity adds the picked article.
 */
public class ArtikliButton extends CommandButton {

    public ArtikliButton(Context context, OrdersActivity aOrdersTab) {
        super(context);
        this.setText("ARTIKLI");
        this.setBackgroundColor(GGlobals.BLUE);
        // The order screen, not the context, starts the activity, so the result returns to that
        // screen.
        this.setOnClickListener(v -> aOrdersTab.startActivityForResult(
                new Intent(context, ArticleActivity.class), ArticleActivity.EXTRA_RESULT_CODE));
    }
}
