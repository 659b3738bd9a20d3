// Stand-in for the Qiniu cloud upload zone type, written from the app's caller (config/AppConfig,
// which builds a FixedZone and hands it to Configuration.Builder.zone in base/HttpClient).
package com.qiniu.android.common;

public abstract class Zone {
}
