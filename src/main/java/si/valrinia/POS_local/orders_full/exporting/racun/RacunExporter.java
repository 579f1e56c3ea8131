/*
 * Turns a finished order into a JSON payload and uploads it, with its companion files, through the
 * IDataAccessor, using file names built from premise id, device id and invoice number. Export
 * calls create, which fills HrvoslogParameters with the operator, buyer tax number, issue date, a
 * payment code and one item per original order row. When isDobavnica is false, Export also uploads
 * the FURS request and response XML and an optional slip. When it is true, Export uploads the
 * order's Base64 signature instead.
 */
package si.valrinia.POS_local.orders_full.exporting.racun;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import si.valrinia.POS_local.GGlobals;
import si.valrinia.POS_local.common.OrderViewModel;
import si.valrinia.POS_local.data.IDataAccessor;
import si.valrinia.POS_local.data.persistent.GPersistentString;
import si.valrinia.POS_local.data.sqlite.OrderStore;
import si.valrinia.POS_local.orders_full.orders_activity.order_state.OrderListHelper;
import si.valrinia.POS_local.sifranti.sifrantArtiklov.Row;

public class RacunExporter {
    /**
     * Set once by the constructor; isDobavnica chooses which companion files Export uploads and
     * which payment method name create writes.
     */
    IDataAccessor da; boolean isDobavnica; Activity activity;


    public RacunExporter(Activity activity, IDataAccessor da, boolean isDobavnica){
        this.da = da;
        this.isDobavnica = isDobavnica;
        this.activity = activity;
    }

    /**
     * create runs before any upload, so an unrecognised payment method throws with nothing
     * uploaded; a failure in a later upload leaves the earlier files in place.
     */
    public void Export(OrderViewModel order) throws Exception {
        Gson gson = new Gson();
        String entry = gson.toJson(this.create(order));
        // With premise "P1", device "D2" and invoice "15", the main file is "P1-D2-15-eslog.xml"
        // and the FURS files are "furs_P1-D2-15-request.xml" and "furs_P1-D2-15-response.xml".
        da.UploadWithoutOverwriteHrvoslog(getPath(order) + "-eslog.xml", entry);
        if (!isDobavnica) {
            da.UploadWithOverwrite("furs_" + getPath(order) + "-request.xml", order.getXmlFursRequest());
            da.UploadWithOverwrite("furs_" + getPath(order) + "-response.xml", order.getXmlFursResponse());

            if (order.getEllySlip() != null && !order.getEllySlip().equals(""))
                da.UploadWithOverwrite(getPath(order) + "-ellyslip.txt", order.getEllySlip());

        } else {

            // Non-storno orders get their signature reloaded from OrderStore by order id before
            // upload; storno orders upload whatever signature the order object already holds.
            if(!order.getIsStornoInvoice()) //Not for storno invoices
                order.setSignature(OrderStore.Factory.getStore(activity.getApplicationContext()).getSignature(order.getId()));
            da.UploadWithOverwrite(getPath(order) + "-signature.txt", order.getSignatureBase64());
        }

    }


    public String getPath(OrderViewModel order) {
        //business premise id, electronic device id and invoice number
        return String.format("%s-%s-%s", order.getBusinessPremiseId(), order.getElectronicDeviceId(), order.getInvoiceNumber());
    }


    /**
     * Reads every value from the order and its original rows, so it can be called more than once,
     * but each call yields a new external id.
     */
    public HrvoslogParameters create(OrderViewModel order) throws Exception {
        //Prepare
        ValriniaOperater user = new ValriniaOperater();
        // With no operator logged in, falls back to the username and tax number persisted from the
        // last login.
        if (GGlobals.vpisaniOperater == null) {
            user.setUsername(GPersistentString.Get("last_login_user", "last_login_user"));
            user.setTaxnum(GPersistentString.Get("last_login_user", "last_login_user_taxnum"));
        } else {
            user.setUsername(GGlobals.vpisaniOperater.username);
            user.setTaxnum(GGlobals.vpisaniOperater.taxnum);
        }
        //Build up
        HrvoslogParameters hrvoslogParameters = new HrvoslogParameters();

        hrvoslogParameters.setExternalId(UUID.randomUUID().toString());
        hrvoslogParameters.setInvoiceId(order.getInvoiceNumber());
        String buyer_taxnum = "";
        // An empty tax number field falls back to the buyer value.
        if (!order.getTxtDavcnaSt().equals("")) {
            buyer_taxnum = order.getTxtDavcnaSt();
        } else {
            buyer_taxnum = order.getBuyer();
        }

        hrvoslogParameters.setBuyerTaxnum(buyer_taxnum);
        // The space between date and time becomes "T", and ".000" adds zero milliseconds.
        hrvoslogParameters.setDateOfIssue(order.getDateString().replace(" ", "T") + ".000");
        hrvoslogParameters.setValriniaUser(user);
        NacinPlacila nac = new NacinPlacila();
        nac.setExternalId("");
        String nacinPlacila = order.getPaymentMethod();
        // Only these three method strings are accepted; anything else throws, which aborts create
        // and therefore Export.
        if (nacinPlacila.equals("Dobavnica")) {
            nac.setExternalId("T");
        } else if (nacinPlacila.equals("Kartica")) {
            nac.setExternalId("K");
        } else if (nacinPlacila.equals("Gotovina")) {
            nac.setExternalId("G");
        } else {
            throw new Exception("Nacin placila ni bil razpoznan");
        }
        // Delivery notes are always named "Dobavnica", whatever payment method they carry.
        if (isDobavnica) {
            nac.setName("Dobavnica");
        } else {
            nac.setName(order.getPaymentMethod());
        }
        hrvoslogParameters.setPaymentMethod(nac);
        ArrayList<MaloprodajnaValriniaPostavka> postavke = new ArrayList<>();
        Row header = order.getOriginalHeaderRow();
        for (Row p : order.getOriginalOrderList()) {
            // Columns are found through the header row by full name, suffix or prefix; price and
            // quantity use decimal commas, which become dots before parsing.
            String articleCode = OrderListHelper.GetValue_ByColumnNamePostfix(p, header, "ifra artikla");
            String totalStr = OrderListHelper.GetValue_ByColumnName(p, header, "Cena z davkom").replace(",", ".");
            String quantityStr = OrderListHelper.GetValue_ByColumnNamePrefix(p, header, "Koli").replace(",", ".");
            // Total in cents, rounded: 2.50 * 3 * 100 = "750".
            String total = String.format("%d", Math.round(Double.parseDouble(totalStr) * Double.parseDouble(quantityStr) * 100));
            String discount = OrderListHelper.GetValue_ByColumnName(p, header, "Popust");
            MaloprodajnaValriniaPostavka maloprodajnaValriniaPostavka = new MaloprodajnaValriniaPostavka(articleCode, total, discount);

            // Quantity is sent in hundredths: "1,5" becomes 1.5 and then 150. A storno invoice
            // sends -150, while the total stays positive.
            int quantity = (int)Math.round(100 * Double.parseDouble(quantityStr ));
            if (order.getIsStornoInvoice())
                quantity = -quantity;

            maloprodajnaValriniaPostavka.setQuantity( quantity + "");

            String comment = "";
            // The comment column is optional; a failed lookup leaves the comment empty instead of
            // aborting the export.
            try {
                comment = OrderListHelper.GetValue_ByColumnName(p, header, "Komentar");
            } catch (Exception ignored) {

            }


            maloprodajnaValriniaPostavka.setComment(comment);

            postavke.add(maloprodajnaValriniaPostavka);
        }
        hrvoslogParameters.setSpecifications(postavke);

        return hrvoslogParameters;
    }
}
