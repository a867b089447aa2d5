package com.pridalor.firebase.reporting

/**
 * Which signal decided the consent region (see ConsentRegionResolver for their order).
 */
enum class ConsentRegionSource {
    OVERRIDE,
    UMP,
    SIM,
    NETWORK,
    LOCALE,
    UNKNOWN,
}
