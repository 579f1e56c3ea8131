/*
 * Holds the data of one business premise in immutable fields and writes it into a shared
 * StringBuilder as the fu:BusinessPremise element. SFurs_BusinessPremiseRequest.toXml calls it
 * after the header. toXml writes either a real-estate identifier (cadastral numbers and address)
 * or a single PremiseType element, depending on whether premiseType is empty. It then adds the
 * validity date, the software supplier and the notes.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

/**
 * A business premise: a real estate (cadastral data and address) or, when premiseType is set,
 * a movable premise of type A, B or C.
 */
public class SFurs_BusinessPremise {
    private final String taxNumber;
    private final String businessPremiseId;
    /**
     * Must not be null, because toXml calls isEmpty on it; an empty value selects the real-estate
     * branch.
     */
    private final String premiseType;
    /**
     * Written only when premiseType is empty, as are the building numbers and address fields;
     * otherwise they are ignored.
     */
    private final int cadastralNumber;
    private final int buildingNumber;
    private final int buildingSectionNumber;
    private final String street;
    private final String houseNumber;
    private final String community;
    private final String city;
    private final String postalCode;
    /**
     * Only the calendar day is sent; the time of day is dropped.
     */
    private final Date validityDate;
    /**
     * Written inside a nested SoftwareSupplier element, apart from the premise's own TaxNumber.
     */
    private final String softwareSupplierTaxNumber;
    private final String specialNotes;

    public SFurs_BusinessPremise(String taxNumber, String businessPremiseId, String premiseType,
                                 int cadastralNumber, int buildingNumber, int buildingSectionNumber,
                                 String street, String houseNumber, String community, String city, String postalCode,
                                 Date validityDate, String softwareSupplierTaxNumber, String specialNotes) {
        this.taxNumber = taxNumber;
        this.businessPremiseId = businessPremiseId;
        this.premiseType = premiseType;
        this.cadastralNumber = cadastralNumber;
        this.buildingNumber = buildingNumber;
        this.buildingSectionNumber = buildingSectionNumber;
        this.street = street;
        this.houseNumber = houseNumber;
        this.community = community;
        this.city = city;
        this.postalCode = postalCode;
        this.validityDate = validityDate;
        this.softwareSupplierTaxNumber = softwareSupplierTaxNumber;
        this.specialNotes = specialNotes;
    }

    public String getTaxNumber() {
        return taxNumber;
    }

    public String getBusinessPremiseId() {
        return businessPremiseId;
    }

    public void toXml(StringBuilder sb) {
        sb.append("<fu:BusinessPremise>");
        CFurs.el(sb, "TaxNumber", taxNumber);
        CFurs.el(sb, "BusinessPremiseID", businessPremiseId);
        sb.append("<fu:BPIdentifier>");
        // Example: premiseType "A" gives a BPIdentifier holding only PremiseType, and any
        // cadastral numbers or address set on the object are not written.
        if (premiseType.isEmpty()) {
            sb.append("<fu:RealEstateBP><fu:PropertyID>");
            // The int fields are written in decimal, so a value of 0 is sent as "0".
            CFurs.el(sb, "CadastralNumber", String.valueOf(cadastralNumber));
            CFurs.el(sb, "BuildingNumber", String.valueOf(buildingNumber));
            CFurs.el(sb, "BuildingSectionNumber", String.valueOf(buildingSectionNumber));
            sb.append("</fu:PropertyID><fu:Address>");
            CFurs.el(sb, "Street", street);
            CFurs.el(sb, "HouseNumber", houseNumber);
            CFurs.el(sb, "Community", community);
            CFurs.el(sb, "City", city);
            CFurs.el(sb, "PostalCode", postalCode);
            sb.append("</fu:Address></fu:RealEstateBP>");
        } else {
            CFurs.el(sb, "PremiseType", premiseType);
        }
        sb.append("</fu:BPIdentifier>");
        // A new SimpleDateFormat per call avoids sharing a formatter that is not thread-safe.
        // Locale.ROOT keeps ASCII digits, and the default time zone decides which day the Date
        // falls on.
        CFurs.el(sb, "ValidityDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(validityDate));
        sb.append("<fu:SoftwareSupplier>");
        CFurs.el(sb, "TaxNumber", softwareSupplierTaxNumber);
        sb.append("</fu:SoftwareSupplier>");
        CFurs.el(sb, "SpecialNotes", specialNotes);
        sb.append("</fu:BusinessPremise>");
    }
}
