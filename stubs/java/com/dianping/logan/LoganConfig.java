// Stand-in for the Logan SDK (not served by any registry): only the members this app calls.
package com.dianping.logan;

/** Where Logan writes. The encryption key and IV are accepted and ignored: logs are plain text. */
public class LoganConfig {
    final String path;

    private LoganConfig(Builder builder) {
        path = builder.path;
    }

    public static class Builder {
        private String path;

        /** The real SDK's mmap cache; this stand-in writes straight to the log dir. */
        public Builder setCachePath(String cachePath) {
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setEncryptKey16(byte[] key) {
            return this;
        }

        public Builder setEncryptIV16(byte[] iv) {
            return this;
        }

        public LoganConfig build() {
            return new LoganConfig(this);
        }
    }
}
