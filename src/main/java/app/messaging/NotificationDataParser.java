package app.messaging;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.cloudmessaging.CloudMessage;

import E1.c_2;
import E1.j_2;

public final class NotificationDataParser implements c_2 {
    public static final NotificationDataParser INSTANCE = new NotificationDataParser();

    private NotificationDataParser() {
    }

    @Override
    public final Object then(j_2 task) {
        Intent intent = (Intent) ((Bundle) task.m()).getParcelable("notification_data");
        if (intent != null) {
            return new CloudMessage(intent);
        }
        return null;
    }
}
