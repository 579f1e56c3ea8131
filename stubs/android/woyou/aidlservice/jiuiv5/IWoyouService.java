// Stand-in for the Sunmi built-in printer service AIDL interface (woyou.aidlservice.jiuiv5.IWoyouService,
// served by the device): the calls AidlUtil makes. Stub.asInterface accepts a binder that carries
// a local implementation; other binders give null (no printer).
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    void printerInit(ICallback callback) throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException;

    void printQRCode(String data, int modulesize, int errorlevel, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWoyouService {
        static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
