/*
 * Builds the order screen's command bar from a list of button names. Each name maps to one button
 * class, and the buttons fill two horizontal rows, the top row first. The names come from the
 * activity's commandButtonsToRender field. An unknown name throws from the constructor, so the bar
 * is then not built at all.
 */
package si.valrinia.POS_local.command_buttons;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import si.valrinia.POS_local.command_buttons.buttons.ArtikliButton;
import si.valrinia.POS_local.command_buttons.buttons.CenaButton;
import si.valrinia.POS_local.command_buttons.buttons.ClearButton;
import si.valrinia.POS_local.command_buttons.buttons.KolicinaButton;
import si.valrinia.POS_local.command_buttons.buttons.KomentarButton;
import si.valrinia.POS_local.command_buttons.buttons.LociloButton;
import si.valrinia.POS_local.command_buttons.buttons.NarediRacunButton;
import si.valrinia.POS_local.command_buttons.buttons.OdstraniButton;
import si.valrinia.POS_local.command_buttons.buttons.PopustButton;
import si.valrinia.POS_local.command_buttons.buttons.SaveButton;
import si.valrinia.POS_local.command_buttons.buttons.ScanButton;
import si.valrinia.POS_local.command_buttons.buttons.SetBuyerButton;
import si.valrinia.POS_local.command_buttons.buttons.SettingsButton;
import si.valrinia.POS_local.command_buttons.buttons.TiskajButton;
import si.valrinia.POS_local.command_buttons.buttons.UvodniTekstButton;
import si.valrinia.POS_local.orders_full.orders_activity.OrdersActivity;

/**
 * The buttons named in activity.commandButtonsToRender, in two rows that scroll sideways.
 */
public class CommandButtonsGrid extends LinearLayout {

    public CommandButtonsGrid(Context context, OrdersActivity activity) throws Exception {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout top = new LinearLayout(context);
        LinearLayout bottom = new LinearLayout(context);
        addView(top);
        addView(bottom);
        // Read once at construction, so later changes to the array do not rebuild the rows.
        String[] names = activity.commandButtonsToRender;
        // Rounding up puts the extra button on the top row: 15 names give 8 on top and 7 below,
        // and 14 give 7 and 7.
        int half = (names.length + 1) / 2;
        // Array order is kept: indexes below half go to the top row from left to right, and the
        // rest go to the bottom row.
        for (int i = 0; i < names.length; i++)
            (i < half ? top : bottom).addView(create(names[i], context, activity));
    }

    /**
     * Each case passes the same context and activity, and the button class wires its own click to
     * the activity. Adding a button needs a constant in SpecifiedCommandButtons and a case here,
     * or the name throws.
     */
    private static View create(String name, Context context, OrdersActivity activity) throws Exception {
        // The case labels need compile-time constants, which the static final string literals in
        // SpecifiedCommandButtons are.
        switch (name) {
            case SpecifiedCommandButtons.NAREDI_RACUN:
                return new NarediRacunButton(context, activity);
            case SpecifiedCommandButtons.SHRANI:
                return new SaveButton(context, activity);
            case SpecifiedCommandButtons.SKENIRAJ:
                return new ScanButton(context, activity);
            case SpecifiedCommandButtons.ARTIKLI:
                return new ArtikliButton(context, activity);
            case SpecifiedCommandButtons.KOLICINA:
                return new KolicinaButton(context, activity);
            case SpecifiedCommandButtons.CENA:
                return new CenaButton(context, activity);
            case SpecifiedCommandButtons.POPUST:
                return new PopustButton(context, activity);
            case SpecifiedCommandButtons.KOMENTAR:
                return new KomentarButton(context, activity);
            case SpecifiedCommandButtons.ODSTRANI:
                return new OdstraniButton(context, activity);
            case SpecifiedCommandButtons.LOCILO:
                return new LociloButton(context, activity);
            case SpecifiedCommandButtons.UVODNI_TEKST:
                return new UvodniTekstButton(context, activity);
            case SpecifiedCommandButtons.PARTNER:
                return new SetBuyerButton(context, activity);
            case SpecifiedCommandButtons.NOV_SEZNAM:
                return new ClearButton(context, activity);
            case SpecifiedCommandButtons.TISKAJ:
                return new TiskajButton(context, activity);
            case SpecifiedCommandButtons.NASTAVITVE:
                return new SettingsButton(context, activity);
        }
        // Reached only when no case returned, including a name that is in the list but has no case
        // here.
        throw new Exception("Neznan gumb " + name);
    }
}
