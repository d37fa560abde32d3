// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

/** Called on the main thread, from the signature dialog. */
public interface OnSignatureResultListener {
    void onSignResult(SignResult signResult);

    void onCancel(int index, SignatureType signatureType);

    void onDismiss(int index, SignatureType signatureType);
}
