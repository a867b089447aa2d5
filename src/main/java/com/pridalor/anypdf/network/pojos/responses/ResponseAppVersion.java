/*
 * Holds a server reply decoded by Jackson, which fills the private fields from the "responseCode"
 * and "version" JSON keys.
 */
package com.pridalor.anypdf.network.pojos.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseAppVersion {

    @JsonProperty("responseCode")
    private String mResponseCode;
    @JsonProperty("version")
    private String mVersion;

    public String getVersion() {
        return mVersion;
    }

    public String getmResponseCode() {
        return mResponseCode;
    }

}
