// Stand-in for the BJCA synergy signature SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.signet.mobile.android.synergysignature.callback;

public interface DispatchResultCallBack {
    void onResult(String result);
}
