package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise;

import java.util.Date;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremise;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_Header;

/**
 * Builds the premise request from the form. An empty premise type means a real estate; with type
 * A, B or C the real-estate fields are not sent.
 */
public class BusinessPremiseRequestAdapter {
    /**
     * The software supplier is required by FURS but not on the form: the owner sets its tax number here.
     */
    static final String SOFTWARE_SUPPLIER_TAX_NUMBER = "12345678";
    static final String SPECIAL_NOTES = "Prijava poslovnega prostora";

    private final String premiseType;

    public BusinessPremiseRequestAdapter(String premiseType) {
        this.premiseType = premiseType;
    }

    public SFurs_BusinessPremiseRequest go(String taxNumber, String businessPremiseId, String cadastralNumber,
                                           String buildingNumber, String buildingSectionNumber, String street,
                                           String houseNumber, String community, String city, String postalCode,
                                           long validityDateMillis) throws Exception {
        int cadastral = 0, building = 0, section = 0;
        if (premiseType.isEmpty()) {
            try {
                cadastral = Integer.parseInt(cadastralNumber.trim());
                building = Integer.parseInt(buildingNumber.trim());
                section = Integer.parseInt(buildingSectionNumber.trim());
            } catch (NumberFormatException e) {
                throw new Exception("Katastrska številka, številka stavbe in številka dela stavbe morajo biti števila.");
            }
        }
        SFurs_BusinessPremise premise = new SFurs_BusinessPremise(taxNumber.trim(), businessPremiseId.trim(), premiseType,
                cadastral, building, section, street.trim(), houseNumber.trim(), community.trim(), city.trim(), postalCode.trim(),
                new Date(validityDateMillis), SOFTWARE_SUPPLIER_TAX_NUMBER, SPECIAL_NOTES);
        return new SFurs_BusinessPremiseRequest(new SFurs_Header(), premise);
    }
}
