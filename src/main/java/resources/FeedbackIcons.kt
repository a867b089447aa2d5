package resources

import com.pridalor.anypdf.R

/**
 * Drawable resources of the feedback speed-dial (FeedbackDial).
 */
object FeedbackIcons {
    val COMMUNITY = R.drawable.mu_fb_ic_community
    val FORM = R.drawable.mu_fb_ic_form
    val WHATSAPP = R.drawable.mu_fb_ic_whatsapp
    val OPEN = R.drawable.mu_fb_ic_open
    val CLOSE = R.drawable.mu_fb_ic_close
}
