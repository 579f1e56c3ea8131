/*
 * Builds and drives the premise-registration form. render inflates the layout, wires the
 * certificate and confirm buttons, and fills the fields from SharedPreferences or from fixed
 * values. It then either locks the form when registration is already confirmed, or keeps the form
 * editable and saves every text change back to the settings. The spinner's choice between an empty
 * type and A, B or C decides which real-estate fields are shown and which fields validateFields
 * requires. adaptViewToBusinessPremiseRequest reads the current field values into a request.
 */
package si.valrinia.POS_local.orders_full.fiscalization;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import si.valrinia.POS_local.R;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.BusinessPremiseRequestAdapter;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseRequest;

public class FiscalizationActivity_View {
    FiscalizationActivity activity;
    Button certifikatButton;
    public EditText certifikatGeslo;
    EditText taxNumber;
    EditText businessPremiseID;
    Spinner businessPremiseType;
    private EditText cadastralNumber;
    private EditText buildingNumber;
    private EditText buildingSectionNumber;
    private EditText street;
    private EditText houseNumber;
    private EditText community;
    private EditText city;
    private EditText postalCode;
    private DatePicker validityDate;
    public EditText electronicDeviceId;
    public CheckBox davcniZavezanec;

    /**
     * Run on each certificate button click; this class does not pick the certificate itself.
     */
    Runnable onCertificateButtonClicked;

    public FiscalizationActivity_View(FiscalizationActivity activity, Runnable onCertificateButtonClicked) {
        this.activity = activity;
        this.onCertificateButtonClicked = onCertificateButtonClicked;
    }

    /**
     * The order matters. References can only be found after setContentView. The spinner needs its
     * adapter before loadSettingsDataModel selects a saved position. vpisiPoljaOdKonkretneStranke
     * fills the form only while no settings are saved.
     */
    public void render(SharedPreferences settings, boolean certWithAutoData) {
        activity.setContentView(R.layout.activity_fiscalization);
        loadAllReferences();

        certifikatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCertificateButtonClicked.run();
            }
        });

        setBusinessPremiseSpinnerAdapter();
        loadSettingsDataModel(settings);
        // Only tax_number is checked, and saveSettingsDataModel writes empty strings too, so once
        // any save has happened the prefill is skipped even if the tax number is empty.
        if (!settings.contains("tax_number"))
            vpisiPoljaOdKonkretneStranke(certWithAutoData);
        // When confirmed, neither the confirm listener nor the text watchers are attached, so the
        // locked form cannot edit or re-save the settings.
        boolean confirmed = settings.getBoolean(FiscalizationActivity.CONFIRMED_KEY, false);
        if (confirmed) {
            ableFields(false);
        } else {
            Button confirmButton = activity.findViewById(R.id.business_premise_confirm_button);
            // The form is saved before onRegisterStart_ButtonClick runs and locked afterwards. On
            // invalid input this click saves nothing and the form stays editable.
            confirmButton.setOnClickListener(x->{
                        if (validateFields()) {
                            saveSettingsDataModel(settings);
                            activity.onRegisterStart_ButtonClick();
                            ableFields(false);
                        }else{
                            Toast.makeText(activity.getApplicationContext(), "Podatki niso pravilno izpoljeni. Ne morem registrirati.", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
            // Attached last, after loadSettingsDataModel and the prefill, so their setText calls
            // do not trigger saves. From here on, every keystroke in these fields rewrites all
            // settings.
            addTextChangedListenersToAllFields(settings);
        }
    }

    private void setBusinessPremiseSpinnerAdapter() {
        // The saved spinner value is an index into this list, and position 0 is the empty entry,
        // which is also the default when none is saved. Reordering the list would change what old
        // settings select.
        List<String> businessPremiseTypes = new ArrayList<>();
        businessPremiseTypes.add("");
        businessPremiseTypes.add("A");
        businessPremiseTypes.add("B");
        businessPremiseTypes.add("C");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, businessPremiseTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        businessPremiseType.setAdapter(adapter);

        businessPremiseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = businessPremiseTypes.get(position);
                // Any non-empty type hides the real-estate fields and their labels, while the
                // empty entry shows them. This matches the fields validateFields requires for each
                // case.
                if (!selectedItem.equals(""))
                    setRealEstateFieldsVisibility(false);
                else
                    setRealEstateFieldsVisibility(true);
                Toast.makeText(parent.getContext(), "Selected: " + selectedItem, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setRealEstateFieldsVisibility(boolean visible) {
        // GONE, not INVISIBLE, so hidden fields take no space in the layout.
        int newVisibility = visible ? View.VISIBLE : View.GONE;
        cadastralNumber.setVisibility(newVisibility);
        buildingNumber.setVisibility(newVisibility);
        buildingSectionNumber.setVisibility(newVisibility);
        street.setVisibility(newVisibility);
        houseNumber.setVisibility(newVisibility);
        community.setVisibility(newVisibility);
        city.setVisibility(newVisibility);
        postalCode.setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_cadastral_number).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_building_number).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_section_number).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_street).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_house_number).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_community).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_city).setVisibility(newVisibility);
        activity.findViewById(R.id.lbl_postal_code).setVisibility(newVisibility);
    }

    /**
     * Must run after setContentView; before that, findViewById finds none of these IDs and returns
     * null.
     */
    public void loadAllReferences() {
        certifikatButton = activity.findViewById(R.id.certifikat_button);
        certifikatGeslo = activity.findViewById(R.id.certifikat_geslo);
        taxNumber = activity.findViewById(R.id.tax_number);
        businessPremiseID = activity.findViewById(R.id.business_premise_id);
        businessPremiseType = activity.findViewById(R.id.business_premise_type);
        cadastralNumber = activity.findViewById(R.id.cadastral_number);
        buildingNumber = activity.findViewById(R.id.building_number);
        buildingSectionNumber = activity.findViewById(R.id.building_section_number);
        street = activity.findViewById(R.id.street);
        houseNumber = activity.findViewById(R.id.house_number);
        community = activity.findViewById(R.id.community);
        city = activity.findViewById(R.id.city);
        postalCode = activity.findViewById(R.id.postal_code);
        validityDate = activity.findViewById(R.id.validity_date);
        electronicDeviceId =activity.findViewById(R.id.electronic_device_id);
        davcniZavezanec =activity.findViewById(R.id.davcni_zavezanec);
    }

    /**
     * The password, tax number, premise ID and device ID are always required. A value of only
     * spaces counts as empty because of trim.
     */
    public boolean validateFields() {
        if (certifikatGeslo.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (taxNumber.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (businessPremiseID.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (electronicDeviceId.getText().toString().trim().isEmpty()) {
            return false;
        }
        // For example, type A with an empty street returns true here, but the empty type with the
        // same empty street reaches the street check and returns false.
        String selectedType = (String) businessPremiseType.getSelectedItem();
        if (!selectedType.equals(""))
            // In NE rabis izpulnit drugih polj
            return true;
        if (cadastralNumber.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (buildingNumber.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (buildingSectionNumber.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (street.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (houseNumber.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (community.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (city.getText().toString().trim().isEmpty()) {
            return false;
        }
        if (postalCode.getText().toString().trim().isEmpty()) {
            return false;
        }
        return true;
    }

    // Prefills the form with fixed data, used while no settings are saved
    private void vpisiPoljaOdKonkretneStranke(boolean certWithAutoData) {
        if (certWithAutoData) {
            certifikatGeslo.setText("CERTIFICATE_PASSWORD_1");
            taxNumber.setText("12345678");
            businessPremiseID.setText("KR1");
            businessPremiseType.setSelection(0);
            cadastralNumber.setText("");
            buildingNumber.setText("12");
            buildingSectionNumber.setText("12");
            street.setText("Lipova ulica");
            houseNumber.setText("12");
            community.setText("Testno mesto");
            city.setText("Testno mesto");
            postalCode.setText("9999");
        } else {
            certifikatGeslo.setText("CERTIFICATE_PASSWORD_2");
            taxNumber.setText("87654321");
            businessPremiseID.setText("T3");
            businessPremiseType.setSelection(0);
            cadastralNumber.setText("5678");
            buildingNumber.setText("34");
            buildingSectionNumber.setText("5");
            street.setText("Lipova ulica");
            houseNumber.setText("12");
            community.setText("Testno mesto");
            city.setText("Testno mesto");
            postalCode.setText("9999");
        }
    }

    /**
     * Both calls in this class pass false, to lock the form after confirmation or after a valid
     * confirm click.
     */
    public void ableFields(boolean able) {
        certifikatButton.setEnabled(able);
        certifikatGeslo.setEnabled(able);
        taxNumber.setEnabled(able);
        businessPremiseID.setEnabled(able);
        businessPremiseType.setEnabled(able);
        cadastralNumber.setEnabled(able);
        buildingNumber.setEnabled(able);
        buildingSectionNumber.setEnabled(able);
        street.setEnabled(able);
        houseNumber.setEnabled(able);
        community.setEnabled(able);
        city.setEnabled(able);
        postalCode.setEnabled(able);
        validityDate.setEnabled(able);
    }

    public void loadSettingsDataModel(SharedPreferences settings) {
        // Reading
        certifikatGeslo.setText(settings.getString("certifikat_geslo", ""));
        taxNumber.setText(settings.getString("tax_number", ""));
        businessPremiseID.setText(settings.getString("business_premise_id", ""));
        // Restores the list index, not the type text, so the adapter must already be set.
        businessPremiseType.setSelection(settings.getInt("business_premise_type_spinner_position", 0));
        cadastralNumber.setText(settings.getString("cadastral_number", ""));
        buildingNumber.setText(settings.getString("building_number", ""));
        buildingSectionNumber.setText(settings.getString("building_section_number", ""));
        street.setText(settings.getString("street", ""));
        houseNumber.setText(settings.getString("house_number", ""));
        community.setText(settings.getString("community", ""));
        city.setText(settings.getString("city", ""));
        postalCode.setText(settings.getString("postal_code", ""));
        // Without a saved date, the picker shows today, taken from the current time.
        long millis = settings.getLong("validity_date", System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH and DatePicker months are both 0-based, so the month passes through
        // unchanged; for example, 0 stays 0 for January.
        validityDate.updateDate(year, month, day);
    }

    private void saveSettingsDataModel(SharedPreferences settings) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance() starts at the current time and only year, month and day are
        // replaced, so the stored millis keep the time of day of the save. Loading reads back only
        // the date part.
        calendar.set(validityDate.getYear(), validityDate.getMonth(), validityDate.getDayOfMonth());
        long validityDateMillis = calendar.getTimeInMillis();

        // Writing
        settings.edit()
                .putString("certifikat_geslo", certifikatGeslo.getText().toString())
                .putString("tax_number", taxNumber.getText().toString())
                .putString("business_premise_id", businessPremiseID.getText().toString())
                .putInt("business_premise_type_spinner_position", businessPremiseType.getSelectedItemPosition())
                .putString("cadastral_number", cadastralNumber.getText().toString())
                .putString("building_number", buildingNumber.getText().toString())
                .putString("building_section_number", buildingSectionNumber.getText().toString())
                .putString("street", street.getText().toString())
                .putString("house_number", houseNumber.getText().toString())
                .putString("community", community.getText().toString())
                .putString("city", city.getText().toString())
                .putString("postal_code", postalCode.getText().toString())
                .putLong("validity_date", validityDateMillis)
                .apply();
    }

    /**
     * Only these eleven text fields get a watcher, so spinner and date changes are saved only when
     * one of them changes or on a valid confirm.
     */
    private void addTextChangedListenersToAllFields(SharedPreferences settings) {
        certifikatGeslo.addTextChangedListener(createTextWatcher(certifikatGeslo, settings));
        taxNumber.addTextChangedListener(createTextWatcher(taxNumber, settings));
        businessPremiseID.addTextChangedListener(createTextWatcher(businessPremiseID, settings));
        cadastralNumber.addTextChangedListener(createTextWatcher(cadastralNumber, settings));
        buildingNumber.addTextChangedListener(createTextWatcher(buildingNumber, settings));
        buildingSectionNumber.addTextChangedListener(createTextWatcher(buildingSectionNumber, settings));
        street.addTextChangedListener(createTextWatcher(street, settings));
        houseNumber.addTextChangedListener(createTextWatcher(houseNumber, settings));
        community.addTextChangedListener(createTextWatcher(community, settings));
        city.addTextChangedListener(createTextWatcher(city, settings));
        postalCode.addTextChangedListener(createTextWatcher(postalCode, settings));
    }

    /**
     * Each watcher saves the whole form on every change, not just the field it is attached to.
     */
    private TextWatcher createTextWatcher(View view, SharedPreferences settings) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveSettingsDataModel(settings);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    /**
     * The selected spinner text, which may be the empty string, chooses the adapter's type. The
     * validity date is built the same way as in saveSettingsDataModel, and field text is passed
     * untrimmed.
     */
    public SFurs_BusinessPremiseRequest adaptViewToBusinessPremiseRequest() throws Exception {
        BusinessPremiseRequestAdapter adapter = new BusinessPremiseRequestAdapter(businessPremiseType.getSelectedItem().toString());

        Calendar calendar = Calendar.getInstance();
        calendar.set(validityDate.getYear(), validityDate.getMonth(), validityDate.getDayOfMonth());
        long validityDateMillis = calendar.getTimeInMillis();

        return adapter.go(
                taxNumber.getText().toString(),
                businessPremiseID.getText().toString(),
                cadastralNumber.getText().toString(),
                buildingNumber.getText().toString(),
                buildingSectionNumber.getText().toString(),
                street.getText().toString(),
                houseNumber.getText().toString(),
                community.getText().toString(),
                city.getText().toString(),
                postalCode.getText().toString(),
                validityDateMillis
        );

    }
}
