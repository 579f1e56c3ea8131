/*
 * Holds the record that persistFiscalData stores: tax number, premise ID, electronic device ID and
 * the davcniZavezanec flag. It is filled through its setters and serialized with Gson, where each
 * @SerializedName fixes the JSON key regardless of the Java field name. The no-argument
 * constructor lets Gson create instances.
 */
package si.valrinia.POS_local.orders_full.fiscalization;

import com.google.gson.annotations.SerializedName;

public class FursFiscalData {

    @SerializedName("taxnum")
    private String taxnum;

    @SerializedName("business_premise_id")
    private String businessPremiseId;

    @SerializedName("electronic_device_id")
    private String electronicDeviceId;

    /**
     * A primitive, so it is false unless set, and Gson writes it even when false.
     */
    @SerializedName("davcni_zavezanec")
    private boolean davcniZavezanec;

    public FursFiscalData() {
    }

    public boolean isDavcniZavezanec() {
        return davcniZavezanec;
    }

    public void setDavcniZavezanec(boolean davcniZavezanec) {
        this.davcniZavezanec = davcniZavezanec;
    }

    public String getTaxnum() {
        return taxnum;
    }

    public void setTaxnum(String taxnum) {
        this.taxnum = taxnum;
    }

    public String getBusinessPremiseId() {
        return businessPremiseId;
    }

    public void setBusinessPremiseId(String businessPremiseId) {
        this.businessPremiseId = businessPremiseId;
    }

    public String getElectronicDeviceId() {
        return electronicDeviceId;
    }

    public void setElectronicDeviceId(String electronicDeviceId) {
        this.electronicDeviceId = electronicDeviceId;
    }

}
