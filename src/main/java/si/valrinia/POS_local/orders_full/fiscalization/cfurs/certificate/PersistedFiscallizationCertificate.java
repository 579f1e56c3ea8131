/*
 * Keeps one process-wide certificate, loaded from private shared preferences where the PKCS#12
 * bytes sit in base64 under KEY_P12 and the password sits under a key equal to the file name
 * PREFS. initialize must run before getInstance can report what is stored. Both storeCertificate
 * overloads turn their input into bytes and pass them to store. store opens the certificate first
 * and only then saves it and swaps the instance. The constructor picks the first alias holding a
 * key, and the getters read that entry.
 */
package si.valrinia.POS_local.orders_full.fiscalization.cfurs.certificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import si.valrinia.POS_local.orders_full.fiscalization.cfurs.CFurs;

/**
 * The company's FURS certificate (PKCS#12) with its password. Both are kept in the preferences
 * file CERTIFICATE_PASSWORD, which a re-import of the data does not delete.
 */
public class PersistedFiscallizationCertificate {
    static final String PREFS = "CERTIFICATE_PASSWORD";
    static final String KEY_P12 = "p12";

    /**
     * Shared by all callers; set by initialize and store, and null until a certificate opens.
     */
    private static PersistedFiscallizationCertificate instance;

    private final KeyStore keyStore;
    private final char[] password;
    /**
     * Set once in the constructor to the first alias for which isKeyEntry is true; the constructor
     * throws when none exists, so a built object always has one.
     */
    private String alias;

    /**
     * Loads the stored certificate; with none stored there is none.
     */
    public static void initialize(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An empty string stands for nothing stored, and instance is then set to null instead of
        // trying to open empty bytes.
        String p12 = prefs.getString(KEY_P12, "");
        // If the stored bytes no longer open, the constructor throws before the assignment, so
        // instance keeps its previous value.
        instance = p12.isEmpty() ? null : new PersistedFiscallizationCertificate(Base64.decode(p12, Base64.DEFAULT), prefs.getString(PREFS, ""));
    }

    /**
     * Null while no certificate is stored.
     */
    public static PersistedFiscallizationCertificate getInstance() {
        return instance;
    }

    public static void storeCertificate(Context context, Uri p12Uri, String password) throws Exception {
        // Rejects a missing selection before any stream is opened.
        if (p12Uri == null)
            throw new Exception("Certifikat ni izbran.");
        // CFurs.readAll collects the stream into bytes; store then checks both the file and the
        // password by opening the key store.
        store(context, CFurs.readAll(context.getContentResolver().openInputStream(p12Uri)), password);
    }

    /**
     * @param p12Base64 the certificate file's content in base64
     */
    public static void storeCertificate(Context context, String p12Base64, String password) throws Exception {
        store(context, Base64.decode(p12Base64, Base64.DEFAULT), password);
    }

    /**
     * Synchronized, so concurrent imports write and swap one at a time. Because the object is
     * built first, a wrong password or a file without a private key throws before anything is
     * saved, and the old certificate stays.
     */
    private static synchronized void store(Context context, byte[] p12, String password) throws Exception {
        PersistedFiscallizationCertificate certificate = new PersistedFiscallizationCertificate(p12, password);
        // NO_WRAP keeps the base64 on one line, which the DEFAULT decoder in initialize reads
        // back. commit writes synchronously, so the data is saved before instance changes.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_P12, Base64.encodeToString(p12, Base64.NO_WRAP))
                .putString(PREFS, password)
                .commit();
        instance = certificate;
    }

    private PersistedFiscallizationCertificate(byte[] p12, String password) throws Exception {
        this.password = password.toCharArray();
        keyStore = KeyStore.getInstance("PKCS12");
        try {
            // Fails on a wrong password or on bytes that are not PKCS#12; the original cause is
            // kept inside the thrown exception.
            keyStore.load(new ByteArrayInputStream(p12), this.password);
        } catch (Exception e) {
            throw new Exception("Certifikata ni mogoče odpreti: napačno geslo ali datoteka ni certifikat .p12.", e);
        }
        Enumeration<String> aliases = keyStore.aliases();
        // Stops at the first key entry and skips entries that hold only certificates.
        while (aliases.hasMoreElements() && alias == null) {
            String entryAlias = aliases.nextElement();
            if (keyStore.isKeyEntry(entryAlias))
                alias = entryAlias;
        }
        if (alias == null)
            throw new Exception("Certifikat nima zasebnega ključa.");
    }

    public PrivateKey getPrivateKey() throws Exception {
        // Uses the store password as the key password as well.
        return (PrivateKey) keyStore.getKey(alias, password);
    }

    public X509Certificate getCertificate() throws Exception {
        return (X509Certificate) keyStore.getCertificate(alias);
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public char[] getPassword() {
        return password;
    }
}
