// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core.domain;

/** Kind of evidence kept with a signature; the stand-in keeps none. */
public enum BJCAAnySignAVType {
    BJCAAnySign_AVType_PHOTO
}
