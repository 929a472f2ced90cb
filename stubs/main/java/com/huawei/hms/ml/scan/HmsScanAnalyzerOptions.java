package com.huawei.hms.ml.scan;

/**
 * Stand-in for the Huawei scan kit's HmsScanAnalyzerOptions (not served by the package registry;
 * a camera scanner can't run here). It only holds the code types a scan would accept.
 */
public class HmsScanAnalyzerOptions {
    public final int mode;

    private HmsScanAnalyzerOptions(int mode) {
        this.mode = mode;
    }

    public static class Creator {
        private int mode;

        /** The types are flags; each call replaces the earlier ones. */
        public Creator setHmsScanTypes(int type, int... moreTypes) {
            mode = type;
            for (int t : moreTypes) {
                mode |= t;
            }
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode);
        }
    }
}
