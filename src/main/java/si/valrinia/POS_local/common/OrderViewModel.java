/*
 * Holds the fields of one issued order as strings, booleans, the original rows, header row and
 * partner, with setters that store values unchanged and getters that return them. Only two fields
 * are converted. The date is parsed from or formatted into DATE_FORMAT on every access. The
 * signature is transient, so Gson leaves it out of the stored JSON, and it can only be read as
 * text through getSignatureBase64().
 */
package si.valrinia.POS_local.common;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import si.valrinia.POS_local.orders_full.orders_activity.order_state.order_table_cursor.Partner;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

/**
 * One issued order (invoice or delivery note), stored whole as Gson JSON. The date is kept as text
 * "yyyy-MM-dd HH:mm:ss"; the signature bitmap is kept only in memory (the store keeps it apart).
 */
public class OrderViewModel {
    /**
     * The same pattern is used to parse and to format, so text written by setDate can always be
     * read back by getDate.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Boxed so that an order never given an id returns null from getId(); setId takes an int, so
     * once set the id cannot go back to null.
     */
    private Integer id;
    /**
     * The string fields start as "" so that a new object, or one read from JSON that lacks a
     * field, returns "" rather than null for it.
     */
    private String buyer = "";
    private String dateString = "";
    private String total = "";
    private boolean exported;
    private String invoiceNumber = "";
    private String paymentMethod = "";
    private boolean isStornoInvoice;
    private boolean isStornoed;
    private String businessPremiseId = "";
    private String electronicDeviceId = "";
    private String ellySlip = "";
    private String eor = "";
    private String zoi = "";
    private String qrCode = "";
    private String izstavljalecTaxnum = "";
    private String izstavljalecUsername = "";
    private String uvodniTekst = "";
    private String txtDavcnaSt = "";
    private boolean isSI;
    private String comment = "";
    private String content = "";
    /**
     * The setter keeps the list it is given and the getter returns that same list, so callers that
     * change the returned list change this order.
     */
    private ArrayList<Row> originalOrderList = new ArrayList<>();
    private Row originalHeaderRow;
    private Partner originalPartner;
    private String xmlFursRequest = "";
    private String xmlFursResponse = "";
    /**
     * Because Gson skips transient fields, an order read back from JSON has a null signature and
     * getSignatureBase64() returns "" until setSignature is called again.
     */
    private transient Bitmap signature;

    public OrderViewModel() {}

    public Integer getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getBuyer() { return buyer; }
    public void setBuyer(String buyer) { this.buyer = buyer; }

    /**
     * Returns null both when no date was set and when the stored text does not parse, so callers
     * must handle null rather than catch an exception.
     */
    public Date getDate() {
        try {
            return dateString.isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }
    /**
     * The pattern has no milliseconds, so a Date read back with getDate() after this call can
     * differ from the original by up to a second.
     */
    public void setDate(Date date) { this.dateString = new SimpleDateFormat(DATE_FORMAT).format(date); }

    public String getDateString() { return dateString; }
    /**
     * The input is parsed and then formatted again, which normalises it. A one-digit month such as
     * 3 comes back as 03. Because SimpleDateFormat is lenient by default, an out-of-range value
     * such as minute 75 rolls over into the next hour. If parsing throws, the old value is kept.
     */
    public void setDateString(String dateString) throws ParseException {
        this.dateString = new SimpleDateFormat(DATE_FORMAT).format(new SimpleDateFormat(DATE_FORMAT).parse(dateString));
    }

    public String getTotal() { return total; }
    public void setTotal(String total) { this.total = total; }

    public boolean getExported() { return exported; }
    public void setExported(boolean exported) { this.exported = exported; }

    public String getInvoiceNumber() { return invoiceNumber; }
    public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }

    public String getPaymentMethod() { return paymentMethod; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }

    public boolean getIsStornoInvoice() { return isStornoInvoice; }
    public void setIsStornoInvoice(boolean isStornoInvoice) { this.isStornoInvoice = isStornoInvoice; }

    public boolean getIsStornoed() { return isStornoed; }
    public void setIsStornoed(boolean isStornoed) { this.isStornoed = isStornoed; }

    public String getBusinessPremiseId() { return businessPremiseId; }
    public void setBusinessPremiseId(String businessPremiseId) { this.businessPremiseId = businessPremiseId; }

    public String getElectronicDeviceId() { return electronicDeviceId; }
    public void setElectronicDeviceId(String electronicDeviceId) { this.electronicDeviceId = electronicDeviceId; }

    public String getEllySlip() { return ellySlip; }
    public void setEllySlip(String ellySlip) { this.ellySlip = ellySlip; }

    public String getEor() { return eor; }
    public void setEor(String eor) { this.eor = eor; }

    public String getZoi() { return zoi; }
    public void setZoi(String zoi) { this.zoi = zoi; }

    public String getQrCode() { return qrCode; }
    public void setQrCode(String qrCode) { this.qrCode = qrCode; }

    public String getIzstavljalecTaxnum() { return izstavljalecTaxnum; }
    public void setIzstavljalecTaxnum(String izstavljalecTaxnum) { this.izstavljalecTaxnum = izstavljalecTaxnum; }

    public String getIzstavljalecUsername() { return izstavljalecUsername; }
    public void setIzstavljalecUsername(String izstavljalecUsername) { this.izstavljalecUsername = izstavljalecUsername; }

    public String getUvodniTekst() { return uvodniTekst; }
    public void setUvodniTekst(String uvodniTekst) { this.uvodniTekst = uvodniTekst; }

    public String getTxtDavcnaSt() { return txtDavcnaSt; }
    public void setTxtDavcnaSt(String txtDavcnaSt) { this.txtDavcnaSt = txtDavcnaSt; }

    public boolean getIsSI() { return isSI; }
    public void setIsSI(boolean isSI) { this.isSI = isSI; }

    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    public ArrayList<Row> getOriginalOrderList() { return originalOrderList; }
    public void setOriginalOrderList(ArrayList<Row> originalOrderList) { this.originalOrderList = originalOrderList; }

    public Row getOriginalHeaderRow() { return originalHeaderRow; }
    public void setOriginalHeaderRow(Row originalHeaderRow) { this.originalHeaderRow = originalHeaderRow; }

    public Partner getOriginalPartner() { return originalPartner; }
    public void setOriginalPartner(Partner originalPartner) { this.originalPartner = originalPartner; }

    public String getXmlFursRequest() { return xmlFursRequest; }
    public void setXmlFursRequest(String xmlFursRequest) { this.xmlFursRequest = xmlFursRequest; }

    public String getXmlFursResponse() { return xmlFursResponse; }
    public void setXmlFursResponse(String xmlFursResponse) { this.xmlFursResponse = xmlFursResponse; }

    public void setSignature(Bitmap signature) { this.signature = signature; }

    /**
     * The signature as base64 PNG; "" when there is none.
     */
    public String getSignatureBase64() {
        if (signature == null)
            return "";
        // The bitmap is compressed to PNG, which is lossless, so the quality argument of 100 has
        // no effect. NO_WRAP gives one line with no line breaks, which lets the text sit inside
        // JSON or XML as it is.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
