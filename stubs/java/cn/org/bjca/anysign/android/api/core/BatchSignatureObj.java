// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;

import cn.org.bjca.anysign.android.api.core.domain.BJCAAnySignAVType;
import cn.org.bjca.anysign.android.api.core.domain.BJCAIdentityType;

import java.util.List;

/**
 * One signature to be made. The dialog uses title, its highlighted span and penColor; the sign
 * request carries the size; camera, face, seal recognition and evidence settings are accepted
 * and not acted on.
 */
public class BatchSignatureObj {
    final int index;
    final List<SignRule> rules;
    final Signer signer;

    public float single_width;
    public float single_height;
    public boolean isdistinguish;
    public boolean nessesary;
    public int penColor = Color.BLACK;
    public String title;
    public int titleSpanFromOffset;
    public int titleSpanToOffset = -1;
    public boolean openCamera;
    public boolean openFaceDetection;
    public String checkfaceMarkedwords;
    public BJCAAnySignAVType bjcaAnySignAVType;
    public boolean isAddEvidence;
    public String distinguishErrorText;
    public BJCAIdentityType bjcaIdentityType = BJCAIdentityType.NoIdentity;

    public BatchSignatureObj(int index, List<SignRule> rules, Signer signer) {
        this.index = index;
        this.rules = rules;
        this.signer = signer;
    }
}
