/*
 * Builds the ordered list of button names for the order screen from two static flags and the
 * global fiscalization switch. The flags keep their last value for the whole process. A setter
 * must therefore run before the list is built for the change to show.
 */
package si.valrinia.POS_local.command_buttons;

import java.util.ArrayList;

import si.valrinia.POS_local.GGlobals;

/**
 * Which command buttons the order screen shows: a fixed set, plus TISKAJ with printing on and
 * SKENIRAJ in the camera's button mode; no SHRANI while fiscalization is on.
 */
public class SpecifiedCommandButtons {

    /**
     * These values also serve as switch case labels in CommandButtonsGrid, so they must stay
     * compile-time constants.
     */
    public static final String NAREDI_RACUN = "NAREDI_RACUN", SHRANI = "SHRANI", ARTIKLI = "ARTIKLI",
            SKENIRAJ = "SKENIRAJ", KOLICINA = "KOLICINA", CENA = "CENA", POPUST = "POPUST", KOMENTAR = "KOMENTAR",
            ODSTRANI = "ODSTRANI", LOCILO = "LOCILO", UVODNI_TEKST = "UVODNI_TEKST", PARTNER = "PARTNER",
            NOV_SEZNAM = "NOV_SEZNAM", TISKAJ = "TISKAJ", NASTAVITVE = "NASTAVITVE";

    private static boolean withTiskaj = false;
    private static boolean withScanButton = false;

    public static void setWithTiskaj() {
        withTiskaj = true;
    }

    public static void setWithoutTiskaj() {
        withTiskaj = false;
    }

    public static void setWithScanButton() {
        withScanButton = true;
    }

    public static void setWithoutScanButton() {
        withScanButton = false;
    }

    /**
     * Builds a fresh array on each call. With both flags off and fiscalization on it has 12 names;
     * with SHRANI, SKENIRAJ and TISKAJ all added it has 15.
     */
    public static String[] getCommandButtonsBirobox() {
        ArrayList<String> buttons = new ArrayList<>();
        buttons.add(NAREDI_RACUN);
        if (!GGlobals.useFiscallization)
            buttons.add(SHRANI);
        if (withScanButton)
            buttons.add(SKENIRAJ);
        buttons.add(ARTIKLI);
        buttons.add(KOLICINA);
        buttons.add(CENA);
        buttons.add(POPUST);
        buttons.add(KOMENTAR);
        buttons.add(ODSTRANI);
        buttons.add(LOCILO);
        buttons.add(UVODNI_TEKST);
        buttons.add(PARTNER);
        buttons.add(NOV_SEZNAM);
        if (withTiskaj)
            buttons.add(TISKAJ);
        buttons.add(NASTAVITVE);
        return buttons.toArray(new String[0]);
    }
}
