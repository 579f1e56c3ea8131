/*
 * Decides whether the yearly archive prompt is due, using the last archived year kept in the
 * "AppPrefs" shared preferences. Instance methods read the calendar and pass the year to static
 * methods that take it as an argument.
 */
package si.valrinia.POS_local.background.background_newyearcheck;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class NewYearArchiveChecker {

    private static final String PREFS_NAME = "AppPrefs";
    private static final String PREF_LAST_ARCHIVED_YEAR = "archiveYear";
    private static final int FEATURE_START_YEAR = 2025;

    private final SharedPreferences prefs;

    public NewYearArchiveChecker(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public NewYearArchiveChecker(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean shouldPromptForArchive(boolean skipPrompt) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int lastArchivedYear = getLastArchivedYear();
        return shouldPromptForArchive(currentYear, lastArchivedYear, skipPrompt);
    }

    public int getLastArchivedYear() {
        // Returns 0 when nothing is stored, so a new install is prompted from 2025 on unless
        // initializeForEmptyDatabase has run.
        return prefs.getInt(PREF_LAST_ARCHIVED_YEAR, 0);
    }

    public int getYearToArchive() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return getYearToArchive(currentYear);
    }

    public void markYearAsArchived(int year) {
        prefs.edit()
                .putInt(PREF_LAST_ARCHIVED_YEAR, year)
                .apply();
    }

    public void initializeForEmptyDatabase() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Stores last year, so an empty database is not asked to archive during the current year.
        int initialValue = getInitialLastArchivedYearForEmptyDatabase(currentYear);
        prefs.edit()
                .putInt(PREF_LAST_ARCHIVED_YEAR, initialValue)
                .apply();
    }

    public static int getInitialLastArchivedYearForEmptyDatabase(int currentYear) {
        return currentYear - 1;
    }

    public static int getYearToArchive(int currentYear) {
        return currentYear - 1;
    }

    public static boolean shouldPromptForArchive(int currentYear, int lastArchivedYear, boolean skipPrompt) {
        if (skipPrompt) {
            return false;
        }
        if (currentYear < FEATURE_START_YEAR) {
            return false;
        }
        // Prompts while a finished year is still unarchived: in 2026 with 2024 stored, 2024 < 2025
        // gives true, and with 2025 stored it gives false.
        return lastArchivedYear < (currentYear - 1);
    }
}
