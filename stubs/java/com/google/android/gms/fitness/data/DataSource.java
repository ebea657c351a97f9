/*
 * Stand-in for Google Fit (not served): a stream of data of one type from one app.
 */
package com.google.android.gms.fitness.data;

/**
 * Only the data type is checked and only it can be read back here; the library's builder also
 * refuses a source whose type was never set, and its DataSource exposes the package, type and
 * stream name.
 */
public class DataSource {

    public static final int TYPE_DERIVED = 1;

    private final String appPackageName;
    private final DataType dataType;
    private final int type;
    private final String streamName;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        type = builder.type;
        streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static final class Builder {

        private String appPackageName;
        private DataType dataType;
        private int type;
        private String streamName = "";

        public Builder setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /** 0 raw, 1 derived. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
