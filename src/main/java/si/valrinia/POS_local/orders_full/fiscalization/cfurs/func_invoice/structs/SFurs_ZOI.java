/*
 * Carries the six invoice values named below for the protective mark, unchanged. It only stores
 * them and hands them back through getters, with no checks, formatting or calculation.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs;

import java.util.Date;

/**
 * The invoice data that the protective mark (ZOI) is computed from.
 */
public class SFurs_ZOI {
    private final String taxNumber;
    /**
     * The Date passed in is kept and returned as the same object, so changing it after
     * construction also changes what getInvoice_date returns.
     */
    private final Date invoiceDate;
    private final String invoiceNumber;
    private final String businessPremiseId;
    private final String electronicDeviceId;
    /**
     * A plain double, so the amount has no fixed decimal scale here.
     */
    private final double invoiceAmount;

    public SFurs_ZOI(String taxNumber, Date invoiceDate, String invoiceNumber, String businessPremiseId, String electronicDeviceId, double invoiceAmount) {
        this.taxNumber = taxNumber;
        this.invoiceDate = invoiceDate;
        this.invoiceNumber = invoiceNumber;
        this.businessPremiseId = businessPremiseId;
        this.electronicDeviceId = electronicDeviceId;
        this.invoiceAmount = invoiceAmount;
    }

    public String getTax_number() {
        return taxNumber;
    }

    public Date getInvoice_date() {
        return invoiceDate;
    }

    public String getInvoice_number() {
        return invoiceNumber;
    }

    public String getBusiness_premise_id() {
        return businessPremiseId;
    }

    public String getElectronic_device_id() {
        return electronicDeviceId;
    }

    public double getInvoice_amount() {
        return invoiceAmount;
    }
}
