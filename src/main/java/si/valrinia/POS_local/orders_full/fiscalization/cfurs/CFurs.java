/*
 * Client for the tax authority's cash-register service. It builds a signed SOAP envelope, posts it
 * over TLS with client authentication, and offers small XML helpers for the request and response
 * structs. A caller passes an already canonical request element to signedEnvelope, sends the
 * result with post, parses the reply with parse, and reads it with text, header and error. The
 * certificate given to the constructor supplies the signing key, the embedded X.509 certificate
 * and the TLS client key. Without it, signing fails, and so does any HTTPS post.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs;

import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_Header;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_Error;

/**
 * Connection to FURS (SOAP over HTTPS with the company's certificate). The request element is
 * written in canonical form (exclusive c14n) by the structs, so it can be signed as it is: an
 * enveloped XML signature, RSA-SHA256. The system property "furs.address" replaces the endpoint.
 */
public class CFurs {
    static final String TEST_URL = "https://blagajne-test.fu.gov.si:9002/v1/cash_registers";
    static final String PRODUCTION_URL = "https://blagajne.fu.gov.si:9003/v1/cash_registers";
    public static final String NS = "http://www.fu.gov.si/";
    static final String DS = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Selects the production or test endpoint when no furs.address property is set.
     */
    boolean isProduction;
    PersistedFiscallizationCertificate certificate;

    public CFurs(boolean isProduction, PersistedFiscallizationCertificate certificate) {
        this.isProduction = isProduction;
        this.certificate = certificate;
    }

    public String getUrl() {
        // A non-empty system property takes precedence over both built-in endpoints, even in
        // production mode.
        String address = System.getProperty("furs.address");
        if (address != null && !address.isEmpty())
            return address;
        return isProduction ? PRODUCTION_URL : TEST_URL;
    }

    public PersistedFiscallizationCertificate getCertificate() throws Exception {
        // The certificate is checked only when needed, so an instance can be built without one and
        // fail later, when signing or sending.
        if (certificate == null)
            throw new Exception("Certifikat za davčno potrjevanje ni shranjen. Registrirajte poslovni prostor s certifikatom.");
        return certificate;
    }

    /**
     * Signs the request element (its root carries Id="data") and wraps it in a SOAP envelope.
     */
    public String signedEnvelope(String element) throws Exception {
        PersistedFiscallizationCertificate cert = getCertificate();
        // The digest covers the element bytes exactly as given. This matches the exclusive-c14n
        // transform only because the element is already canonical and does not yet contain the
        // signature, which a verifier removes again through the enveloped-signature transform.
        String digest = b64(MessageDigest.getInstance("SHA-256").digest(element.getBytes(StandardCharsets.UTF_8)));
        String c14n = "http://www.w3.org/2001/10/xml-exc-c14n#";
        // SignedInfo carries its own ds namespace declaration because that is its canonical form
        // when it stands alone, and exactly these bytes are signed.
        String signedInfo = "<ds:SignedInfo xmlns:ds=\"" + DS + "\">"
                + "<ds:CanonicalizationMethod Algorithm=\"" + c14n + "\"></ds:CanonicalizationMethod>"
                + "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"></ds:SignatureMethod>"
                + "<ds:Reference URI=\"#data\"><ds:Transforms>"
                + "<ds:Transform Algorithm=\"" + DS + "enveloped-signature\"></ds:Transform>"
                + "<ds:Transform Algorithm=\"" + c14n + "\"></ds:Transform></ds:Transforms>"
                + "<ds:DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"></ds:DigestMethod>"
                + "<ds:DigestValue>" + digest + "</ds:DigestValue></ds:Reference></ds:SignedInfo>";
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(cert.getPrivateKey());
        rsa.update(signedInfo.getBytes(StandardCharsets.UTF_8));
        // Inside the Signature element the ds prefix is declared once, on Signature.
        String signature = "<ds:Signature xmlns:ds=\"" + DS + "\">" + signedInfo.replace(" xmlns:ds=\"" + DS + "\"", "")
                + "<ds:SignatureValue>" + b64(rsa.sign()) + "</ds:SignatureValue>"
                + "<ds:KeyInfo><ds:X509Data><ds:X509Certificate>" + b64(cert.getCertificate().getEncoded())
                + "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></ds:Signature>";
        // The signature goes just before the last closing tag, which makes it the last child of
        // the root; the element must end with its root's end tag.
        int end = element.lastIndexOf("</");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + element.substring(0, end) + signature + element.substring(end)
                + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Posts the envelope and returns the response text; an HTTP error status throws.
     */
    public String post(String soapAction, String envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl()).openConnection();
        // Client-certificate setup applies only to HTTPS, so a plain http address from the
        // property skips it.
        if (connection instanceof HttpsURLConnection) {
            // TLS client authentication with the same certificate
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The key store and its password come from the stored certificate; getCertificate
            // throws here if none is stored.
            kmf.init(getCertificate().getKeyStore(), getCertificate().getPassword());
            SSLContext ssl = SSLContext.getInstance("TLS");
            // Null trust managers keep the platform's default validation of the server
            // certificate.
            ssl.init(kmf.getKeyManagers(), null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
        }
        // Timeouts are in milliseconds: 15 s to connect and 30 s to read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            // Codes from 400 upwards are read from the error stream, which may be null, hence the
            // empty-body fallback.
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            // The body is included in the exception, so the server's error text reaches the user.
            if (code >= 400)
                throw new Exception("Strežnik FURS je vrnil napako " + code + ": " + body);
            return body;
        } finally {
            // disconnect runs after the body is read, on success and on failure alike.
            connection.disconnect();
        }
    }

    /**
     * Reads the stream to the end; try-with-resources closes it in every case.
     */
    public static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    static String b64(byte[] bytes) {
        // NO_WRAP keeps the Base64 text on one line, so no line breaks appear inside the XML
        // values.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /*************************** XML writing and reading, shared by the structs ***************************/

    /**
     * Appends {@code <fu:name>value</fu:name>}; a null or empty value is left out.
     */
    public static void el(StringBuilder sb, String name, String value) {
        // Skipping empty values means optional fields are left out of the request rather than sent
        // empty.
        if (value == null || value.isEmpty())
            return;
        // Escapes what canonical XML text escapes: &, <, > and carriage return as &#xD;. The &
        // comes first so the entities added later are not escaped again, and the result stays in
        // c14n form for the digest.
        sb.append("<fu:").append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#xD;"))
                .append("</fu:").append(name).append('>');
    }

    public static String amount(double value) {
        // Locale.ROOT forces a dot as the decimal separator: 12.5 becomes "12.50" whatever the
        // device locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    public static String dateTime(Date date) {
        // Formats in the device's default time zone, to the second, with no offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(date);
    }

    public static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getElementsByTagNameNS in text to find the FURS
        // elements.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /**
     * Text of the first FURS element with this name, or null.
     */
    public static String text(Element root, String name) {
        NodeList list = root.getElementsByTagNameNS(NS, name);
        // Searches the whole subtree and returns the first match in document order, trimmed.
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    public static SFurs_Header header(Element root) throws Exception {
        String dateTime = text(root, "DateTime");
        if (dateTime == null)
            throw new Exception("Odgovor FURS nima glave: " + root.getTextContent());
        return new SFurs_Header(text(root, "MessageID"),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(dateTime.substring(0, Math.min(19, dateTime.length()))));
    }

    public static SFurs_Error error(Element root) {
        String code = text(root, "ErrorCode");
        // Returns null when the reply has no ErrorCode, so callers can detect success with a null
        // check.
        return code == null ? null : new SFurs_Error(code, text(root, "ErrorMessage"));
    }
}
