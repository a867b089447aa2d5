/*
 * Tests the daily reminder worker. Each test calls ShabbatGate.configure(false) first and
 * configure(true) afterwards. lastEngaged writes the date of the last engagement to the
 * PridaLorReminders preferences. runWorker runs the worker once on the test thread and returns
 * every notification posted so far. The cases cover scheduling at app start, a reminder after four
 * idle days, silence once the main screen has been opened, and silence past the weekly cap.
 */
package com.pridalor.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.monetization.ShabbatGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MuaReminderWorkerTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notShabbat() {
        // the hook the app installs is ShabbatGate; its answer depends on the real clock
        ShabbatGate.configure(false);
    }

    @After
    public void restoreShabbat() {
        ShabbatGate.configure(true);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(PridaLorReminders.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the calendar date is stored, as yyyy-MM-dd in the US locale, so 4 * DAY records the
     * date four days before today, and any time of day is lost.
     */
    private void lastEngaged(long millisAgo) {
        prefs().edit().putString(PridaLorReminders.KEY_LAST_ENGAGED,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() - millisAgo)).commit();
    }

    private List<Notification> runWorker() {
        // doWork() is called directly, so the worker finishes before the notifications are read.
        TestWorkerBuilder.from(app, MuaReminderWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theDailyWorkIsScheduledAtStart() throws Exception {
        // The work should already be enqueued under its unique name by the time the test runs,
        // with exactly one entry.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("mua_daily_reminder").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void remindsAfterFourIdleDays() {
        lastEngaged(4 * DAY);
        List<Notification> posted = runWorker();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.pridalor_reminder_title_app),
                posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void staysSilentOnADayWithEngagement() {
        lastEngaged(4 * DAY);
        // Starting the main screen is expected to record engagement for today and so replace the
        // four-day-old date.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(runWorker().isEmpty());
    }

    @Test
    public void staysSilentPastTheWeeklyCap() {
        lastEngaged(4 * DAY);
        // The last reminder a day ago plus a weekly count of 2 is expected to block a third
        // reminder, even though the user has been idle for four days.
        prefs().edit().putLong(PridaLorReminders.KEY_LAST_NOTIF, System.currentTimeMillis() - DAY)
                .putInt(PridaLorReminders.KEY_WEEK_COUNT, 2).commit();
        assertTrue(runWorker().isEmpty());
    }
}
