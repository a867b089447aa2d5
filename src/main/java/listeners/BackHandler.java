package listeners;

/**
 * Back navigation handed to the screen that is showing (BaseActivity.setCallback), or a step to
 * run once a directory has loaded.
 */
public interface BackHandler {
    void onBack();
}
