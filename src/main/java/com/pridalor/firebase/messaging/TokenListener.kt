package com.pridalor.firebase.messaging

/** Receives each new FCM registration token. */
public fun interface TokenListener {
    public fun onNewToken(token: String)
}
