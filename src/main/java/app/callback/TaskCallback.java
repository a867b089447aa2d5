/*
 * Callback contract with one hook for success and one for failure.
 */
package app.callback;

public interface TaskCallback {
    void onFinished();
    void onFailed();
}
