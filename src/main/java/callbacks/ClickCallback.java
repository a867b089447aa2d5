package callbacks;

/**
 * A plain click with no arguments, such as a confirmed single tap on a zoomable view.
 */
public interface ClickCallback {
    void onClick();
}
