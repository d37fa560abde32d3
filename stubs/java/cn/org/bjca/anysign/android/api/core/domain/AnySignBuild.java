// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core.domain;

public class AnySignBuild {
    /** Certificate algorithm named in every sign request made afterwards. */
    public static String Default_Cert_EncAlg = "RSA";
}
