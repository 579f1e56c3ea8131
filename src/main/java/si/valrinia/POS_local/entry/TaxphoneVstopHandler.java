/*
 * Starts the fiscalization service and runs onVstopGranted on the UI thread once the licence check
 * passes. The constructor starts creating a BiroboxDataAccessor, and its completion callback
 * stores the accessor in DataAccessorSingleton. checkLicense reads the accessor back from there,
 * so it relies on that callback having run. handle does the check on a background thread and shows
 * any exception from validation as an error dialog on the UI thread.
 */
package si.valrinia.POS_local.entry;

import android.app.Activity;
import android.content.Intent;

import si.valrinia.POS_local.background.background_fiscalization.FiscalizationService;
import si.valrinia.POS_local.data.BiroboxDataAccessor;
import si.valrinia.POS_local.data.DataAccessorSingleton;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.IDataAccessorCaller;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.error_handling.Utility;

public class TaxphoneVstopHandler implements IDataAccessorCaller
{
    Activity activity;
    Runnable onVstopGranted;
    public TaxphoneVstopHandler(Activity activity, Runnable onVstopGranted, String dataAccessCredential)
    {
        this.activity=activity;
        this.onVstopGranted=onVstopGranted;
        // The accessor reports back through onDataAccessorInstantiationCompleted; it is not kept
        // in a field.
        BiroboxDataAccessor dbAccessor=new BiroboxDataAccessor(dataAccessCredential, this);
    }

    @Override
    public void onDataAccessorInstantiationCompleted(IDataAccessor dbAccessor)
    {
        // checkLicense reads the accessor from the singleton.
        DataAccessorSingleton.setInstance(dbAccessor);
    }
    public void handle() throws Exception
    {
        Intent intent = new Intent(activity, FiscalizationService.class);
        // The service starts before the licence check and whatever its result.
        activity.startService(intent);

        Thread t=new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    checkLicense(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // validateLicense calls back on this worker thread, so the grant is
                            // posted to the UI thread.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    afterVstopApproved();
                                }
                            });
                        }
                    });
                }
                catch (final Exception ex)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only exceptions from validateLicense reach this point; download
                            // failures are absorbed inside checkLicense.
                            Utility.showErrorDialog(activity, ex.getMessage(), ex);
                        }
                    });
                }
            }
        });
        t.start();
    }

    private void afterVstopApproved()
    {
        onVstopGranted.run();
    }

    private void checkLicense(Runnable onLicenceSucess) throws Exception
    {
        // Any failure in the download block below, including a null accessor, leaves the cached
        // licence in use.
        IDataAccessor dbAccessor=DataAccessorSingleton.getInstance();
        String licence = GPersistentString.Get("licenca"); //Shared prefs file cached licence.

        //Use the server licence if it could be retrieved and is not empty, otherwise fall back to the cached one.
        try
        {
            String licence2=dbAccessor.DownloadFile("license.txt");
            if (licence2 == null)
                throw new RuntimeException("Licence retrieved was null + '" + licence + "'");
            if(licence2.equals(""))
                throw new RuntimeException("Licence retrieved was empty '" + licence + "'");
            licence=licence2;

            try
            {
                // Only a non-empty server licence is cached; if saving fails, the server value is
                // still used.
                GPersistentString.Set("licenca", licence);
            }
            catch (Exception e) {}
        }
        catch(Exception ignored) {}
        // 10 is the warning window in days.
        LicenseValidator licenceValidator = new LicenseValidator(activity, 10);
        licenceValidator.validateLicense(licence, onLicenceSucess);

    }
}
