// Stand-in for the Huawei HMS scan kit (not served by any registry): only the members this app calls.
package com.huawei.hms.ml.scan;

/** One decoded code. */
public class HmsScan {
    public static final int QRCODE_SCAN_TYPE = 1;

    public final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
