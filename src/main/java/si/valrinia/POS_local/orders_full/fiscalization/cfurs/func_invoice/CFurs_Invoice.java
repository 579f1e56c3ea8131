/*
 * Computes the invoice protective mark with the stored certificate's private key and sends invoice
 * requests to FURS. calculateZOI joins six invoice fields without separators, signs them with
 * SHA256withRSA and hashes the signature with MD5. fursInvoice wraps the request XML in a signed
 * envelope and posts it. It then parses the header, UniqueInvoiceID and Error and returns them
 * together with both raw XML strings.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice;

import android.content.Context;

import org.w3c.dom.Element;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Locale;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_InvoiceResponse;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_ZOI;

/**
 * Invoice confirmation: the protective mark (ZOI) and the signed request that gets the EOR.
 */
public class CFurs_Invoice {
    private final CFurs cFurs;

    public CFurs_Invoice(CFurs cFurs, Context context) {
        this.cFurs = cFurs;
    }

    /**
     * MD5 of the RSA-SHA256 signature of tax number, issue time (dd.MM.yyyy HH:mm:ss), invoice
     * number, premise, device and amount, as 32 lower-case hex digits.
     */
    public String calculateZOI(SFurs_ZOI zoi) throws Exception {
        // The pieces are joined as they are, so any change to a format, such as the amount text
        // from CFurs.amount, changes the mark.
        String data = zoi.getTax_number()
                + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ROOT).format(zoi.getInvoice_date())
                + zoi.getInvoice_number()
                + zoi.getBusiness_premise_id()
                + zoi.getElectronic_device_id()
                + CFurs.amount(zoi.getInvoice_amount());
        Signature rsa = Signature.getInstance("SHA256withRSA");
        // cFurs.getCertificate() must hold a loaded certificate whose key can sign. Only the MD5
        // of the signature is returned, not the signature itself.
        rsa.initSign(cFurs.getCertificate().getPrivateKey());
        rsa.update(data.getBytes(StandardCharsets.UTF_8));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(rsa.sign());
        // Signum 1 reads the 16 digest bytes as unsigned. %032x pads with leading zeros, so a
        // digest starting with a zero byte still gives 32 digits.
        return String.format("%032x", new BigInteger(1, md5));
    }

    /**
     * Sends the invoice; an Error answer from FURS throws.
     */
    public SFurs_Invoice_Context fursInvoice(SFurs_InvoiceRequest request) throws Exception {
        String xmlRequest = cFurs.signedEnvelope(request.toXml());
        // The signed text is kept in xmlRequest, so the returned context holds exactly what was
        // posted.
        String xmlResponse = cFurs.post("/invoices", xmlRequest);
        Element root = CFurs.parse(xmlResponse);
        SFurs_InvoiceResponse response = new SFurs_InvoiceResponse(CFurs.header(root), CFurs.text(root, "UniqueInvoiceID"), CFurs.error(root));
        if (response.getError() != null)
            throw new Exception("FURS je zavrnil račun: " + response.getError().getError_code() + " " + response.getError().getError_message());
        return new SFurs_Invoice_Context(xmlRequest, response, xmlResponse);
    }
}
