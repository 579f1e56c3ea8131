/*
 * Pairs a header with one premise and serializes both into the fu:BusinessPremiseRequest root
 * element, carrying Id="data", which CFurs_BusinessPremise passes to CFurs.signedEnvelope.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

public class SFurs_BusinessPremiseRequest {
    private final SFurs_Header header;
    private final SFurs_BusinessPremise businessPremise;

    public SFurs_BusinessPremiseRequest(SFurs_Header header, SFurs_BusinessPremise businessPremise) {
        this.header = header;
        this.businessPremise = businessPremise;
    }

    public SFurs_BusinessPremise getBusinessPremise() {
        return businessPremise;
    }

    /**
     * The request element in canonical form, ready to be signed.
     */
    public String toXml() {
        // The fu namespace is declared only on this root, and the header and premise elements rely
        // on that prefix. The header must be written before the premise.
        StringBuilder sb = new StringBuilder("<fu:BusinessPremiseRequest xmlns:fu=\"" + CFurs.NS + "\" Id=\"data\">");
        header.toXml(sb);
        businessPremise.toXml(sb);
        return sb.append("</fu:BusinessPremiseRequest>").toString();
    }
}
