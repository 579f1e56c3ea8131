// Stand-in for the PAX NeptuneLite SDK (com.pax.dal.IPrinter, device library not served):
// only the members PaxPrinter calls.
package com.pax.dal;

import android.graphics.Bitmap;

public interface IPrinter {
    void init() throws Exception;

    void printStr(String text, String charset) throws Exception;

    void printBitmap(Bitmap bitmap) throws Exception;

    /** Sends the buffered job; 0 = success. */
    int start() throws Exception;
}
