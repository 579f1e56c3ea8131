// Stand-in for the PAX NeptuneLite SDK (com.pax.dal.IDAL, device library not served):
// only the member PaxPrinter calls.
package com.pax.dal;

public interface IDAL {
    IPrinter getPrinter() throws Exception;
}
