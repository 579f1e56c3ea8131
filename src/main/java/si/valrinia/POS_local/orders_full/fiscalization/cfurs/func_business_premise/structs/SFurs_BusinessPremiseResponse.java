/*
 * Reply to a premise registration: the header and an Error that CFurs_BusinessPremise treats as a
 * rejection when it is not null.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_business_premise.structs;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.func_invoice.structs.SFurs_Error;

public class SFurs_BusinessPremiseResponse {
    private final SFurs_Header header;
    private final SFurs_Error error;

    public SFurs_BusinessPremiseResponse(SFurs_Header header, SFurs_Error error) {
        this.header = header;
        this.error = error;
    }

    public SFurs_Header getHeader() {
        return header;
    }

    public SFurs_Error getError() {
        return error;
    }
}
