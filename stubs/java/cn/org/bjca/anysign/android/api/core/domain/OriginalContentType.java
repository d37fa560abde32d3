// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core.domain;

public enum OriginalContentType {
    CONTENT_TYPE_PDF
}
