/*
 * Fiscalizes one order with FURS and records the outcome on its OrderViewModel. doIt first
 * validates the model, then gets a tax breakdown from TotalPrice_ByTaxClass_OrderViewModel and
 * computes the ZOI from the invoice data. It either stores that ZOI and a QR code on the model or
 * checks it against the ZOI already stored there. It then builds the request in createRequest and
 * sends it through CFurs_Invoice. If a response arrives, the request XML, the response XML and the
 * EOR are written back to the model. regular and doWithReference differ only in the
 * reference-invoice list they hand to doIt.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_Header;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_Invoice;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceIdentifier;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceResponse;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_QRCode;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_ReferenceInvoice;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_ReferenceInvoiceIdentifier;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_ZOI;

public class InvoiceFoReal {
    private String companyTaxnum;
    private String businessPremiseId;
    private String electronicDeviceId;
    /**
     * Called only on the first fiscalization of a model, after the new ZOI and QR code are stored
     * and before anything is sent.
     */
    Consumer<String> onZOICalculated;

    boolean isProduction = false;
    /**
     * Overwritten by every doIt call that reaches the send step; setResultToOrderViewModel reads
     * the raw XML from here.
     */
    public SFurs_Invoice_Context result;

    public InvoiceFoReal(boolean isProduction, String companyTaxnum, String businessPremiseId, String electronicDeviceId, Consumer<String> onZOICalculated) {
        this.isProduction = isProduction;
        this.companyTaxnum = companyTaxnum;
        this.businessPremiseId = businessPremiseId;
        this.electronicDeviceId = electronicDeviceId;
        this.onZOICalculated = onZOICalculated;
    }

    public void regular(Context context, OrderViewModel model) throws Exception {
        // A callable returning null leaves the invoice's reference list null.
        doIt(context, model, () -> null);
    }

    /**
     * notaModel is the invoice that gets fiscalized; ogModel is only read for its invoice number
     * and date.
     */
    public void doWithReference(Context context, OrderViewModel notaModel, OrderViewModel ogModel) throws Exception {
        doIt(context, notaModel, () -> {
            List<SFurs_ReferenceInvoice> ref = new ArrayList<>();
            // The referenced invoice reuses this instance's premise and device IDs, takes
            // ogModel's invoice number and its issue date.
            ref.add(new SFurs_ReferenceInvoice(new SFurs_ReferenceInvoiceIdentifier(businessPremiseId, electronicDeviceId, ogModel.getInvoiceNumber()), ogModel.getDate()));
            return ref;
        });

    }

    /**
     * Rejects a model that already has a non-empty EOR, or that lacks a date, an invoice number or
     * an operator tax number. Because the EOR is set only after a successful response, a model
     * whose send got no response can pass this check again.
     */
    public void checkValid(OrderViewModel model) throws Exception {
        if (model.getEor() != null && !model.getEor().equals(""))
            throw new Exception("Ne morem fiskalizirati računa, ki je bil že fiskaliziran");
        if (model.getDate() == null)
            throw new Exception("Ne morem fiskalizirati računa, ki je brez datuma.");
        if (model.getInvoiceNumber() == null || model.getInvoiceNumber().equals(""))
            throw new Exception("Ne morem fiskalizirati računa, ki nima številke.");
        if (model.getIzstavljalecTaxnum() == null || model.getIzstavljalecTaxnum().equals(""))
            throw new Exception("Ne morem fiskalizirati računa, ki nima izstavljalca");
    }

    public void doIt(Context context, OrderViewModel model, Callable<List<SFurs_ReferenceInvoice>> ref) throws Exception {

        // Runs before any ZOI work, so an invalid model never reaches the callback or the send.
        checkValid(model);

        //Basic Variables
        CFurs cFurs = new CFurs(isProduction, PersistedFiscallizationCertificate.getInstance());
        CFurs_Invoice cFurs_invoice = new CFurs_Invoice(cFurs, context);

        //Get Taxes and Amounts
        SFurs_TaxesPerSeller sFurs_taxesPerSeller = new TotalPrice_ByTaxClass_OrderViewModel().Execute(model);
        // This total feeds the ZOI and becomes both total_amount and payment_amount in
        // createRequest.
        double invoiceAmount = TotalPrice_ByTaxClass_OrderViewModel.getTotalDdv(sFurs_taxesPerSeller) + TotalPrice_ByTaxClass_OrderViewModel.getTotalNoDdv(sFurs_taxesPerSeller);

        //<Taxes per Seller>
        ArrayList<SFurs_TaxesPerSeller> sFurs_TaxesPerSellers = new ArrayList<>(Collections.singletonList(sFurs_taxesPerSeller));
        // When isDavcniZavezanec() is false, an empty SFurs_TaxesPerSeller is sent instead, but
        // invoiceAmount still comes from the computed breakdown.
        boolean davcniZavezanec = GPersistentFursData.Get("fiscalization").isDavcniZavezanec();
        if (!davcniZavezanec) {
            sFurs_TaxesPerSellers = new ArrayList<SFurs_TaxesPerSeller>(Collections.singletonList(new SFurs_TaxesPerSeller()));
        }

        //Calculate or use existing ZOI
        SFurs_ZOI zoi = new SFurs_ZOI(companyTaxnum, model.getDate(), model.getInvoiceNumber(), this.businessPremiseId, this.electronicDeviceId, invoiceAmount);
        // The ZOI is recomputed on every call from the tax number, date, invoice number, premise,
        // device and amount. A retry therefore matches the stored ZOI only if none of these inputs
        // changed.
        String zoi_String = cFurs_invoice.calculateZOI(zoi);
        if (model.getZoi()==null || model.getZoi().equals("")) {
            SFurs_QRCode qrCode = new SFurs_QRCode(zoi_String, this.companyTaxnum, zoi.getInvoice_date());
            model.setQrCode(qrCode.getQRCodeText());
            model.setZoi(zoi_String);
            onZOICalculated.accept(zoi_String);
        } else {
            // A mismatch stops fiscalization before anything is sent, so the QR code already on
            // the model stays consistent with its ZOI.
            if (!model.getZoi().equals(zoi_String)) throw new Exception("Kritična napaka! Postavke računa so se spremenile po tem ko je bil kreiran! (ZOI ni isti kot prej)");
        }

        //Create Request XML
        SFurs_InvoiceRequest invoiceRequest = createRequest(model, zoi, zoi_String, sFurs_TaxesPerSellers, ref);
        result = cFurs_invoice.fursInvoice(invoiceRequest); //Send & Get response
        SFurs_InvoiceResponse response = result.getResponse();

        //Print confirmation data
        if (printOut(context, response))
            return;
        setResultToOrderViewModel(model, zoi, zoi_String, response);
    }

    private void setResultToOrderViewModel(OrderViewModel model, SFurs_ZOI zoi, String zoi_String, SFurs_InvoiceResponse response) {
        model.setXmlFursRequest(result.getOriginalXmlRequest());
        model.setXmlFursResponse(result.getOriginalXmlResponse());
        model.setEor(response.getUniqueInvoiceId());
    }

    private boolean printOut(Context context, SFurs_InvoiceResponse response) {
        StringBuilder invoiceData = new StringBuilder();
        if (response != null) {
            invoiceData.append("ID: ").append(response.getHeader().getMessageId()).append("\n");
            // Formats the response header time as yyyy-MM-dd'T'HH:mm:ss in the device's default
            // time zone.
            invoiceData.append("DATE: ").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(response.getHeader().getDateTime())).append("\n");
            invoiceData.append("UNIQUEINVOICEID (ROI): ").append(response.getUniqueInvoiceId()).append("\n");
            if (response.getError() != null) {
                invoiceData.append("ERROR CODE: ").append(response.getError().getError_code()).append("\n");
                invoiceData.append("ERROR MESSAGE: ").append(response.getError().getError_message());
            } else invoiceData.append("ERROR: NONE");
        } else {
            invoiceData.append("INVOICE: NO RESPONSE");
            Toast.makeText(context, invoiceData.toString(), Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    private SFurs_InvoiceRequest createRequest(OrderViewModel model, SFurs_ZOI zoi, String zoi_String, ArrayList<SFurs_TaxesPerSeller> sFurs_TaxesPerSellers, Callable<List<SFurs_ReferenceInvoice>> ref) throws Exception {
        //<Header>
        SFurs_Header header = new SFurs_Header();

        //<Invoice>
        String tax_number = this.companyTaxnum;
        Date issue_date = zoi.getInvoice_date();
        // Fixed value, used for every invoice.
        String numbering_structure = "B";
        SFurs_InvoiceIdentifier invoice_identifier = new SFurs_InvoiceIdentifier(zoi.getBusiness_premise_id(), zoi.getElectronic_device_id(), zoi.getInvoice_number());
        // The customer tax number is copied as is; an empty or null value is passed through
        // unchanged.
        String other_tax_number_nonresident_customer = model.getTxtDavcnaSt();
        double total_amount = zoi.getInvoice_amount();
        // Returns are always reported as zero, so payment_amount equals total_amount.
        double returns_amount = 0;
        double payment_amount = zoi.getInvoice_amount();
        String operator_tax_number = model.getIzstavljalecTaxnum();
        boolean foreign_operator = false;
        boolean subsequent_submit = false;

        // ref.call() runs here while the request is being built. Any exception it throws
        // propagates out of doIt before anything is sent.
        SFurs_Invoice invoice = new SFurs_Invoice(
                tax_number,
                issue_date,
                numbering_structure,
                invoice_identifier,
                other_tax_number_nonresident_customer,
                total_amount,
                returns_amount,
                payment_amount,
                sFurs_TaxesPerSellers,
                operator_tax_number,
                foreign_operator,
                zoi_String,
                subsequent_submit,
                ref.call(),
                null,
                ""
        );

        //Populating
        return new SFurs_InvoiceRequest(header, invoice);
    }

}
