/*
 * Describes an available app update: an update type in which 0 means none, a numeric version code,
 * a readable version string, a description, and two download addresses, one for the full package
 * and one for a patch.
 */
package com.valteza.student.entity;

/**
 * 版本更新信息。
 */
public class UpdateEntity {

    private int updateType;// 0 不更新
    /**
     * versionCode is an int and so can be compared directly, while version is free text.
     */
    private int versionCode;
    private String version;
    private String description;
    private String downloadUrl;
    private String patchUrl;// 增量包

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
