// Stand-in for the PAX NeptuneLite SDK (com.pax.neptunelite.api.NeptuneLiteUser, device library
// not served). The device is not rebuilt: getDal hands out a DAL whose printer takes the job and
// writes what it receives to the log (tag PAX_DAL): text lines as given, a bitmap as its size.
// start() returns 0, the SDK's code for success.
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;

public class NeptuneLiteUser {
    private static final String TAG = "PAX_DAL";
    private static NeptuneLiteUser instance;

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        IPrinter printer = new IPrinter() {
            public void init() {
            }

            public void printStr(String text, String charset) {
                Log.i(TAG, text);
            }

            public void printBitmap(Bitmap bitmap) {
                Log.i(TAG, "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
            }

            public int start() {
                return 0;
            }
        };
        return () -> printer;
    }
}
