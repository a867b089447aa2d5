/*
 * Carries a version name, package name and token as a request body. The JSON keys come from each
 * field's annotation rather than from the m-prefixed field names.
 */
package com.pridalor.anypdf.network.pojos.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestAppVersion {
    @JsonProperty("versionName")
    private String mVersionName;

    @JsonProperty("packageName")
    private String mPackageName;

    @JsonProperty("token")
    private String mToken;

    /**
     * Sets all three fields.
     */
    public RequestAppVersion(String mVersionName, String mPackageName, String mToken) {
        this.mVersionName = mVersionName;
        this.mPackageName = mPackageName;
        this.mToken = mToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getmVersionName() {
        return mVersionName;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setmVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
    }

    /**
     * Leaves the token null until setToken is called.
     */
    public RequestAppVersion(String mVersionName, String mPackageName) {
        this.mVersionName = mVersionName;
        this.mPackageName = mPackageName;
    }
}
