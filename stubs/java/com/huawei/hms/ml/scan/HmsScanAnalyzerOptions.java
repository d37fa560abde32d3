// Stand-in for the Huawei HMS scan kit (not served by any registry): only the members this app calls.
package com.huawei.hms.ml.scan;

/** Decoding options; the app sets none, so every format is looked for. */
public class HmsScanAnalyzerOptions {
    private HmsScanAnalyzerOptions() {
    }

    public static class Creator {
        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
