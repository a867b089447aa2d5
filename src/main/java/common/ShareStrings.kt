package common

/**
 * String resources for sharing the app (PridaLorUtils). The two share texts take the app label
 * then the store link.
 */
object ShareStrings {
    val shareAppText = R.string.mu_fb_share_app_text
    val shareGameText = R.string.mu_fb_share_game_text
    val shareChooserTitle = R.string.mu_fb_share_chooser_title
}
