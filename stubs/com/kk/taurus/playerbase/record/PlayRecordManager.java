// Stand-in for PlayerBase's PlayRecordManager: keeps the record configuration it is given.
package com.kk.taurus.playerbase.record;

public class PlayRecordManager {
    private static RecordConfig recordConfig;

    /**
     * Only kept here; PlayerBase uses it to record and restore play positions.
     */
    public static void setRecordConfig(RecordConfig config) {
        recordConfig = config;
    }

    public static class RecordConfig {
        private final int maxRecordCount;

        private RecordConfig(int maxRecordCount) {
            this.maxRecordCount = maxRecordCount;
        }

        public static class Builder {
            private int maxRecordCount;

            public Builder setMaxRecordCount(int maxRecordCount) {
                this.maxRecordCount = maxRecordCount;
                return this;
            }

            public RecordConfig build() {
                return new RecordConfig(maxRecordCount);
            }
        }
    }
}
