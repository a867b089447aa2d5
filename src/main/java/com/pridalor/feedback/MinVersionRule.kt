package com.pridalor.feedback

/** A minimum-version rule with an optional message. */
data class MinVersionRule(val minVersionCode: Long, val message: String?)
