package resources

import com.pridalor.anypdf.R

/**
 * String resources of the feedback speed-dial (FeedbackDial).
 */
object FeedbackStrings {
    val COMMUNITY_LABEL = R.string.mu_fb_community
    val FORM_LABEL = R.string.mu_fb_feedback_form
    val WHATSAPP_FAILED = R.string.mu_fb_whatsapp_failed
    val OPEN_FAILED = R.string.mu_fb_open_failed
}
