// Stand-in for a Qiniu upload service address (host + backup IPs), written from the app's caller
// (config/AppConfig.buildZone). It only holds the values; the upload stand-in does not use them.
package com.qiniu.android.common;

public class ServiceAddress {

    private final String address;
    private final String[] backupIps;

    public ServiceAddress(String address, String[] backupIps) {
        this.address = address;
        this.backupIps = backupIps;
    }
}
