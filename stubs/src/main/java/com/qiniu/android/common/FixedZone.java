// Stand-in for a fixed Qiniu upload zone, written from the app's caller (config/AppConfig.buildZone).
// It only holds the two addresses; the upload stand-in does not use them.
package com.qiniu.android.common;

public class FixedZone extends Zone {

    private final ServiceAddress up;
    private final ServiceAddress upBackup;

    public FixedZone(ServiceAddress up, ServiceAddress upBackup) {
        this.up = up;
        this.upBackup = upBackup;
    }
}
