// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core.domain;

import android.graphics.Bitmap;

/** What one signing gave: the drawn signature (null when nothing was drawn) and the identity check. */
public class SignResult {
    public Bitmap signature;
    /** "NONE": no identity check is made (BJCAIdentityType.NoIdentity). */
    public String bjcaIdentityResult = "NONE";
    public String bjcaIdentityResultMsg = "";
}
