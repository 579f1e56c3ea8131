// Stand-in for the PAX NeptuneLite SDK (com.pax.neptunelite.api.NeptuneLiteUser, device library
// not served). Off a PAX terminal there is no device service, so getDal fails as the real one does.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        throw new Exception("PAX NeptuneLite storitev na tej napravi ni na voljo");
    }
}
