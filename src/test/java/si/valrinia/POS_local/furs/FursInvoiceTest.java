/*
 * Fiscalizes orders kept in the app's OrderStore through InvoiceFoReal against FursServer, and
 * checks how TotalPrice_ByTaxClass_OrderViewModel splits taxes by rate. setUp stores a certificate
 * and the registration of premise PP1 with device B1, then resets the store. Orders come from
 * order(), which builds string rows laid out like its header row and fixes the issue time, so the
 * signed data and the ZOI repeat from run to run. Each InvoiceFoReal gets a callback that writes
 * the order back to the store when handed a ZOI. That callback is why a ZOI is found stored even
 * after FURS refuses the invoice.
 */
package si.valrinia.POS_local.furs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.persistent.GPersistentFursData;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate.PersistedFiscallizationCertificate;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.InvoiceFoReal;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.TotalPrice_ByTaxClass_OrderViewModel;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_TaxesPerSeller;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_VAT;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Column;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;
import si.valrinia.stubs.FursServer;

/** Fiscalizing invoices saved in the app's order store, against the FURS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FursInvoiceTest {
    /**
     * Robolectric gives each test its own application, so the certificate, the FURS data and the
     * store are set up again in setUp for every test.
     */
    Application app = RuntimeEnvironment.getApplication();
    OrderStore store;

    @Before
    public void setUp() throws Exception {
        FursServer.start();
        // The certificate bytes are Base64-encoded with flag 0, the default alphabet with line
        // breaks, and stored with the password the file was made with.
        try (InputStream in = getClass().getResourceAsStream("/furs/certifikat_geslo123.p12")) {
            PersistedFiscallizationCertificate.storeCertificate(app, android.util.Base64.encodeToString(CFurs.readAll(in), 0), "geslo123");
        }
        // What a registration of premise PP1, device B1 stores
        GPersistentFursData.Set("{\"taxnum\":\"12345678\",\"business_premise_id\":\"PP1\",\"electronic_device_id\":\"B1\",\"davcni_zavezanec\":true}");
        // Without the reset the factory could hand back a store bound to an earlier test's
        // application.
        OrderStore.Factory.resetInstance();
        store = OrderStore.Factory.getStore(app);
    }

    /**
     * Each value becomes one left-aligned normal column, so the number and order of values must
     * match the header row.
     */
    static Row row(String... values) {
        Row r = new Row();
        for (String v : values)
            r.columns.add(Column.normal(v, "left"));
        return r;
    }

    /** An order as the orders screen makes it: article columns + Količina, Komentar, Popust. */
    static OrderViewModel order(String number, String[]... lines) {
        OrderViewModel o = new OrderViewModel();
        // Columns are the article code, name, barcode, price with tax, VAT rate, quantity, comment
        // and discount percent. Quantity is column 5, which the refusal test changes.
        o.setOriginalHeaderRow(row("Šifra artikla", "Naziv artikla", "Barkoda", "Cena z davkom", "DDV", "Količina", "Komentar", "Popust"));
        ArrayList<Row> rows = new ArrayList<>();
        for (String[] l : lines)
            rows.add(row(l));
        o.setOriginalOrderList(rows);
        // The issue time is fixed so the signed data, and with it the ZOI and the QR code, are the
        // same on every run.
        o.setDate(new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTime());
        o.setInvoiceNumber(number);
        // The issuer's tax number differs from the registered one (12345678), which is the number
        // that appears in the EOR key and the QR code.
        o.setIzstavljalecTaxnum("87654321");
        o.setPaymentMethod("Gotovina");
        return o;
    }

    /**
     * Prices and rates use comma decimals as imported. Two coffees at 1,80 with 22 % VAT and no
     * discount give 3.60.
     */
    static final String[] KAVA = {"1001", "Kava", "3830000000017", "1,80", "22", "2", "", "0"};
    /**
     * 4,50 less 10 % is 4.05 gross at 9.5 %, which is 3.70 taxable plus 0.35 tax.
     */
    static final String[] SENDVIC = {"2001", "Sendvič", "3830000000048", "4,50", "9,5", "1", "", "10"};
    /**
     * A separator row has zero price and quantity. The expected totals leave it out.
     */
    static final String[] SEPARATION = {"SEPARATION", "", "", "0", "", "0", "", "0"};

    InvoiceFoReal invoiceFoReal(OrderViewModel o, String taxnum) {
        // The callback saves the order when given a ZOI, so the ZOI is in the store before FURS
        // answers.
        return new InvoiceFoReal(true, taxnum, "PP1", "B1", zoi -> store.updateOrder(o));
    }

    @Test
    public void fiscalizesSavedInvoiceAndItsStorno() throws Exception {
        OrderViewModel saved = order("1", KAVA, SEPARATION, SENDVIC);
        store.saveOrder(saved);
        // The invoice is fiscalized from the order as read back from the store, not from the
        // object that was saved.
        OrderViewModel o = store.getOrderById(saved.getId());
        invoiceFoReal(o, "12345678").regular(app, o);
        // Writes the EOR, QR code and XML set by regular() back to the store, so the reload below
        // sees them.
        store.updateOrder(o);

        o = store.getOrderById(saved.getId());
        // FursServer records each accepted invoice under its EOR as tax
        // number/premise-device-invoice number.
        assertEquals("12345678/PP1-B1-1", FursServer.invoices.get(o.getEor()));
        // The ZOI of known input stays the same; the QR code is the ZOI in decimal, tax number, issue time, check digit
        assertEquals("32a9d090dd9dc69547bb0f05b8da45f0", o.getZoi());
        String qr = o.getQrCode();
        // The 60 digits are the ZOI in decimal (39 digits), then the tax number (8) and the issue
        // time as yyMMddHHmmss (12), then one check digit.
        assertTrue(qr.matches("[0-9]{60}"));
        assertEquals(new BigInteger(o.getZoi(), 16), new BigInteger(qr.substring(0, 39)));
        // 12345678 followed by 240305143015, the fixed 5 March 2024 14:30:15.
        assertEquals("12345678240305143015", qr.substring(39, 59));
        int sum = 0;
        for (char c : qr.substring(0, 59).toCharArray())
            sum += c - '0';
        // The check digit is the sum of the first 59 digits mod 10. For example, digits summing to
        // 263 give 3.
        assertEquals(sum % 10, qr.charAt(59) - '0');
        // 2 x 1.80 at 22 %, 4.50 less 10 % at 9.5 %
        assertTrue(o.getXmlFursRequest().contains("<fu:InvoiceAmount>7.65</fu:InvoiceAmount>"));
        // The 9.5 % part is the sandwich alone: 4.05 gross gives 3.70 taxable and 0.35 tax, with
        // the rate written with two decimals.
        assertTrue(o.getXmlFursRequest().contains("<fu:VAT><fu:TaxRate>9.50</fu:TaxRate><fu:TaxableAmount>3.70</fu:TaxableAmount><fu:TaxAmount>0.35</fu:TaxAmount></fu:VAT>"));
        assertTrue(o.getXmlFursResponse().contains(o.getEor()));

        OrderViewModel storno = order("2", KAVA, SEPARATION, SENDVIC);
        // With the storno flag set, the same lines are sent with negated amounts, so 7.65 becomes
        // -7.65.
        storno.setIsStornoInvoice(true);
        store.saveOrder(storno);
        // doWithReference ties the storno to invoice 1, whose premise, device, number and issue
        // time appear in the request.
        invoiceFoReal(storno, "12345678").doWithReference(app, storno, o);
        assertEquals("12345678/PP1-B1-2", FursServer.invoices.get(storno.getEor()));
        assertTrue(storno.getXmlFursRequest().contains("<fu:InvoiceAmount>-7.65</fu:InvoiceAmount>"));
        assertTrue(storno.getXmlFursRequest().contains("<fu:ReferenceInvoiceIdentifier><fu:BusinessPremiseID>PP1</fu:BusinessPremiseID><fu:ElectronicDeviceID>B1</fu:ElectronicDeviceID><fu:InvoiceNumber>1</fu:InvoiceNumber>"
                + "</fu:ReferenceInvoiceIdentifier><fu:ReferenceInvoiceIssueDateTime>2024-03-05T14:30:15<"));   // the original's issue date

        // Sent once only
        try {
            // o now has an EOR, so a second regular() call must throw before anything is sent.
            invoiceFoReal(o, "12345678").regular(app, o);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("že fiskaliziran"));
        }
    }

    @Test
    public void changedOrderAndFursErrorAreRefused() throws Exception {
        // FURS refuses an invalid tax number; the error reaches the caller and no EOR is stored
        OrderViewModel o = order("3", KAVA);
        store.saveOrder(o);
        try {
            // FursServer rejects the four-digit tax number with error S004, and the message
            // reaches the caller.
            invoiceFoReal(o, "1234").regular(app, o);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("S004"));
        }
        OrderViewModel stored = store.getOrderById(o.getId());
        // The failed send stores no EOR, only the ZOI handed to the callback before sending.
        assertEquals("", stored.getEor());
        assertTrue(stored.getZoi().matches("[0-9a-f]{32}"));

        // A retry must sign the same data: an order changed since gives another ZOI
        stored.getOriginalOrderList().get(0).columns.get(5).setValue("3");
        try {
            invoiceFoReal(stored, "1234").regular(app, stored);
            fail();
        } catch (Exception e) {
            // The retry is refused by comparing ZOIs, so a changed order is never sent as a retry
            // of the old one.
            assertTrue(e.getMessage(), e.getMessage().contains("ZOI ni isti"));
        }
    }

    @Test
    public void taxesAreSplitByRate() throws Exception {
        String[] sok = {"1003", "Sok", "3830000000031", "2,50", "22", "1", "", "0"};
        // An empty VAT rate makes the line nontaxable. Here it adds 5.00 to the nontaxable amount
        // and to neither rate.
        String[] vstopnina = {"3001", "Vstopnina", "", "5,00", "", "1", "", "0"};
        // KAVA 3.60 plus sok 2.50 give 6.10 gross at 22 %, which is 5.00 taxable and 1.10 tax.
        // SENDVIC gives 4.05 gross at 9.5 %.
        SFurs_TaxesPerSeller t = new TotalPrice_ByTaxClass_OrderViewModel().Execute(order("4", KAVA, SENDVIC, sok, vstopnina));
        assertEquals(2, t.getVat().size());
        // The 22 % entry comes first and the 9.5 % entry second.
        SFurs_VAT v22 = t.getVat().get(0), v95 = t.getVat().get(1);
        assertEquals(22, v22.getTax_rate(), 0);
        assertEquals(5.00, v22.getTaxable_amount(), 0.001);
        assertEquals(1.10, v22.getTax_amount(), 0.001);
        assertEquals(9.5, v95.getTax_rate(), 0);
        assertEquals(3.70, v95.getTaxable_amount(), 0.001);
        assertEquals(0.35, v95.getTax_amount(), 0.001);
        assertEquals(5.00, t.getNontaxable_amount(), 0.001);
        // getTotalDdv sums the gross amount of the taxed lines, 6.10 + 4.05 = 10.15. getTotalNoDdv
        // is the nontaxable 5.00.
        assertEquals(10.15, TotalPrice_ByTaxClass_OrderViewModel.getTotalDdv(t), 0.001);
        assertEquals(5.00, TotalPrice_ByTaxClass_OrderViewModel.getTotalNoDdv(t), 0.001);

        try {
            // An 8 % rate is not accepted, and Execute throws instead of returning a split.
            new TotalPrice_ByTaxClass_OrderViewModel().Execute(order("5", new String[]{"9", "X", "", "1,00", "8", "1", "", "0"}));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("'927'"));
        }
    }
}
