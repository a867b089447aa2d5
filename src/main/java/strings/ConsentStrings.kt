/*
 * Holds only resource ids, not text, so callers resolve them through a Context and get the string
 * for the current locale.
 */
package strings

import com.pridalor.anypdf.R

/**
 * String resources of the analytics consent dialog (ConsentService).
 */
object ConsentStrings {
    val TITLE = R.string.consent_title
    val MESSAGE = R.string.consent_message
    val GRANTED_DETAIL = R.string.consent_granted_detail
    val DENIED_DETAIL = R.string.consent_denied_detail
    val POLICY_LINK = R.string.consent_policy_link
    val POSITIVE_BUTTON = R.string.consent_positive_button
    val NEGATIVE_BUTTON = R.string.consent_negative_button
}
