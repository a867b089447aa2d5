/*
 * Holds a server reply whose "shouldBlock" JSON key Jackson maps onto a boolean, which stays false
 * when the key is absent.
 */
package com.pridalor.anypdf.network.pojos.responses;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseCountUse {
    @JsonProperty("shouldBlock")
    private boolean mShouldBlock;

    public boolean getShouldBlock() {
        return mShouldBlock;
    }

    public void setShouldBlock(boolean shouldBlock) {
        this.mShouldBlock = shouldBlock;
    }
}
