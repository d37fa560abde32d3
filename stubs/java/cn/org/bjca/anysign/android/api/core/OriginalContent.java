// Stand-in for the BJCA AnySign SDK (not served by any registry): only the members this app calls.
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.OriginalContentType;

/** The document to be signed. */
public class OriginalContent {
    final OriginalContentType type;
    final byte[] content;
    final String businessId;

    public OriginalContent(OriginalContentType type, byte[] content, String businessId) {
        this.type = type;
        this.content = content;
        this.businessId = businessId;
    }
}
