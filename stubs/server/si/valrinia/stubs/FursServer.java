// Stand-in for the FURS fiscal verification service (SOAP, reached by orders_full/fiscalization/cfurs/CFurs):
// business-premise registration and invoice confirmation over plain HTTP on loopback. It checks the XML
// signature with the certificate in the request, the ZOI's form and the sums, and answers with a new EOR
// (UUID) or an Error. Usage: FursServer [port]; tests call FursServer.start().
package si.valrinia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Starts one loopback HTTP context whose handler parses each posted SOAP envelope, checks the body
 * element's enveloped signature against the certificate embedded in that signature, and then
 * dispatches on the element's name to premise registration or invoice confirmation. Both paths
 * check fields through shared helpers that read only children in the FU namespace and throw
 * Refused with an error code. The handler turns any Refused, or any other exception, into an
 * fu:Error inside the same response wrapper. Accepted calls are recorded in the public premises
 * and invoices maps, which tests can read afterwards.
 */
public class FursServer {
    static final String FU = "http://www.fu.gov.si/";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    private static HttpServer server;
    /** Registered premises: "taxnumber/premise" -> premise request element. */
    public static final Map<String, String> premises = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Confirmed invoices: EOR -> "taxnumber/premise-device-number". */
    public static final Map<String, String> invoices = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Starts the stand-in once (a free loopback port), sets furs.address and returns that address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/v1/cash_registers", FursServer::handle);
            server.start();
        }
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/cash_registers";
        System.setProperty("furs.address", address);
        return address;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("FURS stand-in at " + start());
    }

    static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String name = "InvoiceResponse";
        String answer;
        try {
            Element request = request(ex.getRequestBody().readAllBytes());
            if (request.getLocalName().equals("BusinessPremiseRequest")) {
                name = "BusinessPremiseResponse";
                answer = registerPremise(request);
            } else if (request.getLocalName().equals("InvoiceRequest")) {
                answer = confirmInvoice(request);
            } else {
                throw new Refused("S001", "Neznano sporočilo " + request.getLocalName());
            }
        } catch (Refused e) {
            answer = "<fu:Error><fu:ErrorCode>" + e.code + "</fu:ErrorCode><fu:ErrorMessage>" + e.getMessage()
                    .replace("&", "&amp;").replace("<", "&lt;") + "</fu:ErrorMessage></fu:Error>";
        } catch (Exception e) {
            answer = "<fu:Error><fu:ErrorCode>S001</fu:ErrorCode><fu:ErrorMessage>Sporočilo ni pravilno: "
                    + String.valueOf(e).replace("&", "&amp;").replace("<", "&lt;") + "</fu:ErrorMessage></fu:Error>";
        }
        String header = "<fu:Header><fu:MessageID>" + UUID.randomUUID() + "</fu:MessageID><fu:DateTime>"
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + "</fu:DateTime></fu:Header>";
        byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Body>"
                + "<fu:" + name + " xmlns:fu=\"" + FU + "\" Id=\"data\">" + header + answer + "</fu:" + name + ">"
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The signed request element of the SOAP body, after checking its enveloped signature. */
    private static Element request(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element request = first((Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0));
        if (!"data".equals(request.getAttribute("Id")))
            throw new Refused("S001", "Zahtevek nima Id=\"data\"");
        request.setIdAttributeNS(null, "Id", true);
        Element signature = null;
        for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
            if (XMLSignature.XMLNS.equals(n.getNamespaceURI()) && "Signature".equals(n.getLocalName()))
                signature = (Element) n;
        if (signature == null)
            throw new Refused("S002", "Sporočilo ni podpisano");
        String certText = signature.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate").item(0).getTextContent();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certText)));
        cert.checkValidity();
        DOMValidateContext context = new DOMValidateContext(cert.getPublicKey(), signature);
        XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
        if (!"#data".equals(((javax.xml.crypto.dsig.Reference) xmlSignature.getSignedInfo().getReferences().get(0)).getURI())
                || !xmlSignature.validate(context))
            throw new Refused("S002", "Podpis sporočila ni veljaven");
        return request;
    }

    private static String registerPremise(Element request) throws Exception {
        Element premise = child(request, "BusinessPremise");
        String taxNumber = taxNumber(premise);
        String id = text(premise, "BusinessPremiseID");
        if (!id.matches("[0-9A-Za-z]{1,20}"))
            throw new Refused("S004", "Oznaka poslovnega prostora ni pravilna: " + id);
        Element bp = child(premise, "BPIdentifier");
        Element realEstate = optChild(bp, "RealEstateBP");
        if (realEstate != null) {
            for (String n : new String[]{"CadastralNumber", "BuildingNumber", "BuildingSectionNumber"})
                if (!text(child(realEstate, "PropertyID"), n).matches("[0-9]{1,5}"))
                    throw new Refused("S004", n + " ni število");
            for (String n : new String[]{"Street", "HouseNumber", "Community", "City", "PostalCode"})
                text(child(realEstate, "Address"), n);
        } else if (!text(bp, "PremiseType").matches("[ABC]")) {
            throw new Refused("S004", "Vrsta poslovnega prostora ni A, B ali C");
        }
        new SimpleDateFormat("yyyy-MM-dd").parse(text(premise, "ValidityDate"));
        child(premise, "SoftwareSupplier");
        premises.put(taxNumber + "/" + id, premise.getTextContent());
        return "";
    }

    private static String confirmInvoice(Element request) throws Exception {
        Element invoice = child(request, "Invoice");
        String taxNumber = taxNumber(invoice);
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text(invoice, "IssueDateTime"));
        if (!text(invoice, "NumberingStructure").matches("[BC]"))
            throw new Refused("S004", "Način dodeljevanja številk ni B ali C");
        Element id = child(invoice, "InvoiceIdentifier");
        String number = text(id, "BusinessPremiseID") + "-" + text(id, "ElectronicDeviceID") + "-" + text(id, "InvoiceNumber");
        if (!text(invoice, "ProtectedID").matches("[0-9a-f]{32}"))
            throw new Refused("S005", "ZOI ni 32 šestnajstiških znakov");
        double amount = amount(invoice, "InvoiceAmount");
        amount(invoice, "PaymentAmount");
        double sum = 0;
        boolean any = false;
        for (Element taxes : children(invoice, "TaxesPerSeller")) {
            for (Element vat : children(taxes, "VAT")) {
                double rate = amount(vat, "TaxRate"), base = amount(vat, "TaxableAmount"), tax = amount(vat, "TaxAmount");
                if (Math.abs(base * rate / 100 - tax) > 0.02)
                    throw new Refused("S006", "Znesek DDV po stopnji " + rate + " ni pravilen");
                sum += base + tax;
                any = true;
            }
            for (String n : new String[]{"OtherTaxesAmount", "ExemptVATTaxableAmount", "ReverseVATTaxableAmount", "NontaxableAmount", "SpecialTaxRulesAmount"})
                if (optChild(taxes, n) != null) {
                    sum += amount(taxes, n);
                    any = true;
                }
        }
        // A seller outside the VAT system sends an empty TaxesPerSeller.
        if (any && Math.abs(sum - amount) > 0.005)
            throw new Refused("S006", "Vsota zneskov po davkih (" + sum + ") ni enaka znesku računa (" + amount + ")");
        for (Element ref : children(invoice, "ReferenceInvoice")) {
            text(child(ref, "ReferenceInvoiceIdentifier"), "InvoiceNumber");
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text(ref, "ReferenceInvoiceIssueDateTime"));
        }
        String eor = UUID.randomUUID().toString();
        invoices.put(eor, taxNumber + "/" + number);
        return "<fu:UniqueInvoiceID>" + eor + "</fu:UniqueInvoiceID>";
    }

    private static String taxNumber(Element parent) throws Refused {
        String taxNumber = text(parent, "TaxNumber");
        if (!taxNumber.matches("[1-9][0-9]{7}"))
            throw new Refused("S004", "Davčna številka ni veljavna: " + taxNumber);
        return taxNumber;
    }

    private static double amount(Element parent, String name) throws Refused {
        String value = text(parent, name);
        if (!value.matches("-?[0-9]{1,12}\\.[0-9]{2}"))
            throw new Refused("S001", name + " ni znesek z dvema decimalkama: " + value);
        return Double.parseDouble(value);
    }

    private static String text(Element parent, String name) throws Refused {
        return child(parent, name).getTextContent().trim();
    }

    private static Element child(Element parent, String name) throws Refused {
        Element e = optChild(parent, name);
        if (e == null)
            throw new Refused("S001", "Manjka element " + name);
        return e;
    }

    private static Element optChild(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (FU.equals(n.getNamespaceURI()) && name.equals(n.getLocalName()))
                list.add((Element) n);
        return list;
    }

    private static Element first(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }
}
