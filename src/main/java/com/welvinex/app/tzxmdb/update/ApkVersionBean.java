/*
 * The update that the Flutter side offers, all values as text: version (yyyyMMddHHmm), the APK's
 * download url, the release notes, versionCode and forceFlag ("1" forces the update, "0" not).
 */
package com.welvinex.app.tzxmdb.update;

public class ApkVersionBean {
    private String version;
    private String url;
    private String notes;
    private String versionCode;
    private String forceFlag;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getForceFlag() {
        return forceFlag;
    }

    public void setForceFlag(String forceFlag) {
        this.forceFlag = forceFlag;
    }
}
