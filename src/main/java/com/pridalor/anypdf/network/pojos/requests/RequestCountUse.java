/*
 * Wraps a single uid sent under the JSON key uid. The getter and setter named getShouldBlock and
 * setShouldBlock read and write that same uid.
 */
package com.pridalor.anypdf.network.pojos.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestCountUse {
    @JsonProperty("uid")
    private String mUid;

    public RequestCountUse() {
    }

    public String getShouldBlock() {
        return mUid;
    }

    public void setShouldBlock(String mUid) {
        this.mUid = mUid;
    }

    public RequestCountUse(String mUid) {
        this.mUid = mUid;
    }
}
