// Stand-in for the Qiniu upload configuration, written from the app's caller (base/HttpClient:
// new Configuration.Builder().zone(AppConfig.DEFAULT_ZONE).build()).
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {

    private final Zone zone;

    private Configuration(Builder builder) {
        this.zone = builder.zone;
    }

    public static class Builder {

        private Zone zone;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
