/*
 * Registers a business premise with FURS. The request XML is wrapped in a signed envelope by the
 * shared CFurs and posted to the register path. The reply's header and optional Error element are
 * then parsed into a response.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise;

import android.content.Context;

import org.w3c.dom.Element;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseRequest;
import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs.SFurs_BusinessPremiseResponse;

/**
 * Registers a business premise. Returns only when FURS accepted it.
 */
public class CFurs_BusinessPremise {
    private final CFurs cFurs;

    public CFurs_BusinessPremise(CFurs cFurs, Context context) {
        this.cFurs = cFurs;
    }

    public SFurs_BusinessPremiseResponse FursBusinessPremise(SFurs_BusinessPremiseRequest request) throws Exception {
        String response = cFurs.post("/invoices/register", cFurs.signedEnvelope(request.toXml()));
        Element root = CFurs.parse(response);
        SFurs_BusinessPremiseResponse result = new SFurs_BusinessPremiseResponse(CFurs.header(root), CFurs.error(root));
        // The error code and message are copied into the exception text; the header of a rejected
        // reply is dropped.
        if (result.getError() != null)
            throw new Exception("FURS je zavrnil prijavo poslovnega prostora: " + result.getError().getError_code() + " " + result.getError().getError_message());
        return result;
    }
}
