package api.result;

import com.google.android.gms.common.api.Status;

/** Exception carrying the {@link Status} of a failed call. */
public class ApiException extends Exception {

  @Deprecated protected final Status status;

  public ApiException(Status status) {
    // The message is built from status before the field is set, so a null status throws
    // NullPointerException here.
    super(buildMessage(status));
    this.status = status;
  }

  // Builds "<status code>: <status message>", with an empty message when none is set.
  private static String buildMessage(Status status) {
    int statusCode = status.getStatusCode();
    String statusMessage = status.getStatusMessage() != null ? status.getStatusMessage() : "";
    // 13 leaves room for the status code (up to 11 characters, e.g. "-2147483648") plus ": ", so
    // only the message length is added.
    return new StringBuilder(13 + String.valueOf(statusMessage).length())
        .append(statusCode)
        .append(": ")
        .append(statusMessage)
        .toString();
  }

  public Status getStatus() {
    return status;
  }
}
