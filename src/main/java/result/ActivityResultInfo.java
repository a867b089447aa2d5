package result;

/**
 * The outcome of checking a picked file: whether it may go on, the event name to log for it and
 * the message to show when it may not.
 */
public class ActivityResultInfo {
    private boolean success;
    private String tag;
    private String message;

    public boolean isValid() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getEventName() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
