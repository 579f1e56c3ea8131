/*
 * Builds the behaviour of the MojBirobox screen: a tappable file list whose selection is kept in
 * selectedItemIndices, plus buttons that wipe data, delete groups of files, back up and restore.
 * getFilesAndRenderListView has to run before the delete-selected button is used, because it
 * creates the selection list that button hands to the activity. Each delete goes through
 * aliStePrepricaniDaZeliteIzbrisati, which asks for confirmation, opens a progress dialog and runs
 * the delete on a new thread. Backup and restore are handed to the callbacks given to the
 * constructor, and filterAndModify turns the file names passed to renderButtons into the restore
 * choices.
 */
package si.valrinia.POS_local;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import si.valrinia.POS_local.common.ApplicationStatusDisplayer;
import si.valrinia.POS_local.common.MySimplePositiveDropdownDialog;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.error_handling.Utility;

public class MojBirobox_View {

    // View logic and render
    ArrayList<Integer> selectedItemIndices;
    /**
     * Owning screen: supplies the views looked up here and the delete handlers
     * onDeleteAllButtonPress and onDeleteSelectedButtonPress.
     */
    MojBirobox activity;
    /**
     * Run directly on the UI thread when the backup button is tapped, with no confirmation or
     * progress dialog.
     */
    Runnable onBackup;
    /**
     * Receives the name picked in the restore dropdown, which is a .bak name with its trailing
     * "part" suffix removed by filterAndModify.
     */
    Consumer<String> onRestore;

    /**
     * Only stores its arguments and looks up no views, so both render methods can be called later
     * once the activity's layout exists.
     */
    public MojBirobox_View(MojBirobox activity, Runnable onBackup,Consumer<String> onRestore) {
        this.activity = activity;
        this.onBackup = onBackup;
        this.onRestore = onRestore;
    }


    /**
     * Posts the rendering to the UI thread, so it may be called from a worker thread; data becomes
     * the adapter's backing list as is. The outer try only covers the posting, while failures
     * during rendering are caught inside run and only logged.
     */
    public void getFilesAndRenderListView(ArrayList<String> data) {
        try {
            Log.d("", "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            renderListView();
                        } catch (Exception e) {
                            Log.d("", "");
                        }
                    }

                    private void renderListView() {
                        ListView lv = activity.findViewById(R.id.listViewMojBirobox);

                        // A new, empty selection on every render, so indices from an earlier list
                        // never point into the new one; earlier selections are dropped.
                        selectedItemIndices = new ArrayList<>();

                        // Resource id 0 works here because getView is overridden and builds its
                        // own TextView, so the adapter never inflates a layout.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 0, data) {
                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                TextView textView;
                                View rowView;
                                // Recycled rows can be cast to TextView because this adapter only
                                // ever creates TextViews.
                                if (convertView == null) {
                                    textView = new TextView(activity);
                                    textView.setPadding(10, 10, 10, 10);
                                    rowView = textView;
                                } else {
                                    textView = (TextView) convertView;
                                    rowView = convertView;
                                }
                                textView.setText(getItem(position));
                                // The listener is set again on every bind because a recycled view
                                // would otherwise keep the listener of its previous position.
                                // Example: tapping row 3 when it is unselected turns it gray and
                                // adds 3; tapping it again clears the color and removes 3.
                                textView.setOnClickListener(v -> {
                                    if (selectedItemIndices.contains(position)) {
                                        v.setBackgroundColor(Color.TRANSPARENT);
                                        // Integer.valueOf makes this call remove(Object), removing
                                        // the value 3 rather than the element at list index 3.
                                        selectedItemIndices.remove(Integer.valueOf(position));
                                    } else {
                                        v.setBackgroundColor(Color.LTGRAY);
                                        selectedItemIndices.add(position);
                                    }
                                });

                                // Set background color for selected items
                                if (selectedItemIndices.contains(position)) {
                                    // Both branches set the color explicitly, because a recycled
                                    // view may still carry the highlight of another row.
                                    textView.setBackgroundColor(Color.LTGRAY);
                                } else {
                                    textView.setBackgroundColor(Color.TRANSPARENT);
                                }

                                return rowView;
                            }
                        };

                        lv.setAdapter(adapter);
                    }
                });
        } catch (Exception e) {
            Log.d("", "");
            // Only reached if posting to the UI thread itself throws, since rendering errors are
            // caught inside run.
            Utility.showErrorDialog(activity, "Prišlo je do napake pri povezavi s strežnikom", e);
        }
    }

    /**
     * Wires every button on the screen. data is held by reference in the restore listener, so each
     * restore tap reads the list as it is at that moment.
     */
    public void renderButtons(ArrayList<String> data) {
        Button wipeAllData = activity.findViewById(R.id.btn_wipeCleanAllDataInApplication);

        wipeAllData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full wipe uses its own dialog instead of aliStePrepricaniDaZeliteIzbrisati,
                // so it runs on the UI thread and shows no progress dialog.
                showConfirmationDialog();
            }

            private void showConfirmationDialog() {
                // Create and show a confirmation dialog
                new AlertDialog.Builder(activity)
                        .setTitle("Potrdite izbris vseh podatkov")
                        .setMessage("Ali ste prepričani da želite izbrisati popolnoma vse podatke?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Proceed to delete data
                                deleteDataBirobox(activity);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }


            private void deleteDataBirobox(Activity activity) {
                // The predicate is always false, so every preferences file is cleared; the orders
                // in OrderStore are deleted afterwards.
                deleteAllSharedPrefs(activity, s -> false);
                OrderStore.Factory.getStore(activity.getApplicationContext()).deleteAllOrders();
            }

            private void deleteAllSharedPrefs(Activity activity, Function<String, Boolean> preferenceIsExcluded) {
                try {
                    // shared_prefs is found as a sibling of the files directory. Each file name
                    // loses ".xml" to give the name getSharedPreferences expects, e.g.
                    // "settings.xml" becomes "settings", and commit writes the cleared file
                    // synchronously.
                    File sharedPreferencesDir = new File(activity.getApplicationContext().getFilesDir().getParent() + "/shared_prefs/");
                    String[] allSharedPrefs = sharedPreferencesDir.list();
                    // list() returns null when the directory is missing or unreadable, and in that
                    // case nothing is cleared.
                    if (allSharedPrefs != null) {
                        for (String eachSharedPrefFilenameXML : allSharedPrefs) {
                            if (!preferenceIsExcluded.apply(eachSharedPrefFilenameXML))
                                activity.getApplicationContext().getSharedPreferences(eachSharedPrefFilenameXML.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop, and files cleared before it stay cleared;
                    // because it is caught here, the order deletion that follows still runs.
                    e.printStackTrace();
                }
            }
        });

        Button deleteArtikli = activity.findViewById(R.id.btn_deleteartikli);
        deleteArtikli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each delete button passes a filter string to onDeleteAllButtonPress, here
                // "Art_". call() runs on a background thread, so the activity's handler is invoked
                // off the UI thread; the null result is ignored.
                aliStePrepricaniDaZeliteIzbrisati
                        (activity, "Ali ste prepričani da želite izbrisati artikle?", "Brišem", "Brisanje poteka.", "Brisanje ni bilo uspešno!",
                                new Callable<Integer>() {
                                    @Override
                                    public Integer call() throws Exception {
                                        activity.onDeleteAllButtonPress("Art_");
                                        return null;
                                    }
                                });
            }
        });

        Button deletePartnerji = activity.findViewById(R.id.btn_deletepartnerji);
        deletePartnerji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliStePrepricaniDaZeliteIzbrisati(activity, "Ali ste prepričani da želite izbrisati partnerje?", "Brišem", "Brisanje poteka.", "Brisanje ni bilo uspešno!",
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                activity.onDeleteAllButtonPress("Par_");
                                return null;
                            }
                        });
            }
        });

        Button deleteTouchscreen = activity.findViewById(R.id.btn_deletetouchscreen);
        deleteTouchscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliStePrepricaniDaZeliteIzbrisati(activity, "Ali ste prepričani da želite izbrisati touchscreen?", "Brišem", "Brisanje poteka.", "Brisanje ni bilo uspešno!",
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                activity.onDeleteAllButtonPress("TouchScreen");
                                return null;
                            }
                        });
            }
        });

        Button deleteLists = activity.findViewById(R.id.btn_deletelists);
        deleteLists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliStePrepricaniDaZeliteIzbrisati(activity, "Ali ste prepričani da želite izbrisati vse izvožene sezname?", "Brišem", "Brisanje poteka.", "Brisanje ni bilo uspešno!",
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                // Same flow as the other delete buttons, with ".txt" as the
                                // filter.
                                activity.onDeleteAllButtonPress(".txt");
                                return null;
                            }
                        });
            }
        });

        Button deleteSelected = activity.findViewById(R.id.btn_deleteselected);
        deleteSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aliStePrepricaniDaZeliteIzbrisati(activity, "Ali ste prepričani da želite izbrisati izbrane datoteke?", "Brišem", "Brisanje poteka.", "Brisanje ni bilo uspešno!",
                        new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                // Passes the live selection list rather than a copy; it is null if
                                // getFilesAndRenderListView has never run.
                                activity.onDeleteSelectedButtonPress(selectedItemIndices);
                                return null;
                            }
                        });
            }
        });

        Button backupDatabase = activity.findViewById(R.id.btn_backupDatabase);
        backupDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackup.run();
            }
        });

        Button restoreDatabase = activity.findViewById(R.id.btn_restoreDatabase);
        restoreDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore choices are rebuilt from data on each tap, and their order is arbitrary
                // because filterAndModify collects them in a HashSet.
                ArrayList<String> uniqueNames = filterAndModify(data);
                new MySimplePositiveDropdownDialog(activity,
                        "Izberite datum za restavriranje arhiva", uniqueNames.toArray(new String[0]), new MySimplePositiveDropdownDialog.OnPositiveButtonClickListener() {

                            @Override
                            public void onClick(String selectedFileName) {
                                try {
                                    // Only exceptions thrown synchronously by onRestore reach this
                                    // dialog; work it starts on other threads is not covered.
                                    onRestore.accept(selectedFileName);
                                } catch (Exception e) {
                                    Utility.showErrorDialog(activity, "Neuspešno restavriranje baze", e);
                                }
                            }
                        }).show();
            }
        });


    }

    /**
     * Parses an eight-digit year-month-day string. Non-lenient parsing throws ParseException for
     * an out-of-range month or day instead of rolling it over into the next month.
     */
    public static Date parseDate(String dateStr) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        return sdf.parse(dateStr);
    }

    /**
     * Keeps only .bak names and cuts each one at its last "part". Example: "backup_part1.bak" and
     * "backup_part2.bak" both become "backup_" and appear once, "full.bak" stays "full.bak", and
     * "notes.txt" is dropped. Because the last occurrence is used, "partner_part2.bak" becomes
     * "partner_".
     */
    public static ArrayList<String> filterAndModify(ArrayList<String> files) {
        // Use a set to avoid duplicates
        Set<String> uniqueFiles = new HashSet<>();

        for (String file : files) {
            // Check if the file ends with .bak
            if (file.endsWith(".bak")) {
                // Find the index of the last "part" keyword (the one before the part number)
                int partIndex = file.lastIndexOf("part");
                // If "part" is found, remove it and everything after it
                if (partIndex != -1) {
                    // The cut keeps any separator written before "part", such as the trailing
                    // underscore in "backup_".
                    file = file.substring(0, partIndex); // Keep only the text before "part"
                }
                // Add the modified file name to the set (no duplicates)
                uniqueFiles.add(file);
            }
        }

        // Convert the set back to ArrayList
        return new ArrayList<>(uniqueFiles);
    }

    /**
     * Confirm-then-run helper: text is the question, loadingPromptTitle and loadingPrompt fill the
     * progress dialog, and failPrompt is put in front of the exception message if onYes throws.
     */
    void aliStePrepricaniDaZeliteIzbrisati(Activity activity, String text, String loadingPromptTitle, String loadingPrompt, String failPrompt, Callable<Integer> onYes) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Closes any progress dialog still open before opening a new one, so two
                        // are never stacked.
                        ApplicationStatusDisplayer.progressCloseOnUiThread(activity);
                        ApplicationStatusDisplayer.progressOpenOnUiThread(activity, loadingPromptTitle, loadingPrompt);
                        // onYes runs on a new thread so long deletes don't block the UI, which is
                        // why the plain progressClose is called from that thread.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    onYes.call();
                                    ApplicationStatusDisplayer.progressClose();
                                } catch (Exception ex) {
                                    // The progress dialog is closed before the error is shown; the
                                    // text is failPrompt joined directly to ex.getMessage(), which
                                    // reads "null" when the exception has no message.
                                    ApplicationStatusDisplayer.progressClose();
                                    ApplicationStatusDisplayer.displayError(activity, failPrompt + ex.getMessage());
                                }
                            }
                        }).start();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // The negative answer also closes any open progress dialog.
                        ApplicationStatusDisplayer.progressClose();
                        break;
                }
            }
        };


        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton("DA", dialogClickListener)
                .setNegativeButton("NE", dialogClickListener)
                .create();

        // Button colors are set in the show listener because the dialog's buttons can only be
        // fetched once it is being shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(GGlobals.BLUE);
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(GGlobals.RED);
            }
        });

        alertDialog.show();

    }
}
