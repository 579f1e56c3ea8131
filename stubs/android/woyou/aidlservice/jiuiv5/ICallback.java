// Stand-in for the Sunmi printer service AIDL callback (woyou.aidlservice.jiuiv5.ICallback, served
// by the device). AidlUtil passes no callback, so no member is needed.
package woyou.aidlservice.jiuiv5;

public interface ICallback {
}
