/*
 * A task continuation used through one shared instance. It takes the Intent stored under
 * notification_data in the task's Bundle result and wraps it in a CloudMessage, returning null
 * when that key holds no Intent.
 */
package app.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.CloudMessage;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class NotificationDataParser implements Continuation {
    public static final NotificationDataParser INSTANCE = new NotificationDataParser();

    private NotificationDataParser() {
    }

    @Override
    public final Object then(Task task) {
        Intent intent = (Intent) ((Bundle) task.getResult()).getParcelable("notification_data");
        if (intent != null) {
            return new CloudMessage(intent);
        }
        return null;
    }
}
