/*
 * Holds licence-checking helpers for an activity: parsing dates in yyyy-MM-dd form, testing for
 * expiry and near expiry, and showing a yes/no warning dialog before expiry. validateLicense runs
 * onFinish at once on the calling thread, without reading the licence text.
 */
package si.valrinia.POS_local.entry;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LicenseValidator
{

    private Activity               activity;
    int warnNDaysBefore;

    /**
     * The format is static, so all validators share one instance; SimpleDateFormat is lenient by
     * default, so a month such as 13 rolls over into the next year.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public LicenseValidator(Activity activity, int warnNDaysBefore)
    {
        this.activity = activity;
        this.warnNDaysBefore=warnNDaysBefore;
    }

    /**
     * Licence data is currently not checked; onFinish is always run.
     *
     * @param _scannedLicenseData podatki o licenci
     * @param onFinish runnable, ki se izvrši po preverjanju licence
     */
    public void validateLicense(String _scannedLicenseData, Runnable onFinish) throws Exception
    {
        onFinish.run();
    }

    private Date parseDate(final String s) throws ParseException
    {
        return formatter.parse(s);
    }

    private boolean isExpired(Date expiredDate)
    {
        Date now = new Date();
        // A parsed date falls at midnight, so a licence counts as expired during its own date once
        // that midnight has passed.
        return  expiredDate.before(now);
    }

    private boolean isExpiringSoon(Date expiredDate, int warnNDaysBefore)
    {

        Calendar cal=Calendar.getInstance();
        Date currentDate=new Date();
        cal.setTime(currentDate);

        // With warnNDaysBefore set to 10, the window ends ten days from now; a date before that
        // point that is not yet past counts as expiring soon.
        cal.add(Calendar.DAY_OF_YEAR, warnNDaysBefore);

        Date warnNndays=cal.getTime();
        return  expiredDate.before(warnNndays) && !isExpired(expiredDate);
    }

    private void onNDaysBeforeLicenseFailure(int daysBefore, Runnable onFinish)
    {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            // On DA, onFinish runs on a new thread rather than the UI thread; NE
                            // only closes the dialog, so onFinish never runs.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    onFinish.run();
                                }
                            }).start();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            String alertMessage = "Opozorilo: Čez " + daysBefore + " dni vam bo potekla licenca za aplikacijo. Po temu uporaba aplikacije ne bo mogoča do obnovitve licence. " +
                    "Ali vstopim v aplikacijo?";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(alertMessage).setPositiveButton("DA", dialogClickListener).setNegativeButton("NE", dialogClickListener).create().show();

    }

}
