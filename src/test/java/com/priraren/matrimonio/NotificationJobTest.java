/*
 * Runs the reminder job through android-job as the platform would and inspects the notification it
 * posts. setUp resets JobManager and its cached proxies, then calls the application's onCreate
 * again so the job creator is registered on a fresh manager. runJob schedules a request with the
 * given transient extras and starts it through PlatformJobService.onStartJob, using the JobInfo
 * that the platform JobScheduler holds. It waits for the job to finish, then returns the one new
 * notification or null.
 */
package com.priraren.matrimonio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;
import com.priraren.matrimonio.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // JobManager and its platform proxies are process-wide; start the app's process anew so it registers its creator.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // Without this, a proxy cached by an earlier test would still be bound to the discarded
        // manager.
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        app.onCreate();
    }

    @Test
    public void remindsOnceQuietlyThenInsistently() throws Exception {
        Notification first = runJob(extras(true));
        // The channel id is the same string as the job tag.
        assertEquals("ShowNotificationJob", first.getChannelId());
        assertEquals(app.getString(R.string.reminder), first.extras.getString(Notification.EXTRA_TITLE));
        // The text is the full app name, a colon, and the KEY_NOTIFY_VALUE string.
        assertEquals(app.getString(R.string.app_name_full) + ": Anna & Marco", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        // The first reminder is neither insistent nor given a vibration pattern.
        assertEquals(0, first.flags & Notification.FLAG_INSISTENT);
        assertNull(first.vibrate);

        Notification repeat = runJob(extras(false));
        // With KEY_NOTIFY_FIRST false, the notification carries the insistent flag.
        assertTrue((repeat.flags & Notification.FLAG_INSISTENT) != 0);
            }

    @Test
    public void postsNothingWithoutTheExtras() throws Exception {
        // Without either key the job still finishes but posts nothing.
        assertNull(runJob(new Bundle()));
    }

    private static Bundle extras(boolean first) {
        Bundle extras = new Bundle();
        extras.putBoolean("KEY_NOTIFY_FIRST", first);
        extras.putString("KEY_NOTIFY_VALUE", "Anna & Marco");
        return extras;
    }

    /** Schedules the request through JobManager, then runs it as the platform's JobScheduler does. */
    private Notification runJob(Bundle transientExtras) throws Exception {
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        // The execution window only makes the request valid; the test starts the job itself
        // instead of waiting for the window.
        int jobId = new JobRequest.Builder("ShowNotificationJob").setExecutionWindow(60_000, 120_000)
                .setTransientExtras(transientExtras).build().schedule();
        JobInfo info = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        // The parameters carry the job id and both extras bundles taken from the pending JobInfo;
        // every other argument is null or false.
        service.onStartJob(new JobParameters(null, null, jobId, info.getExtras(), info.getTransientExtras(), null, 0,
                false, false, false, null, null, null));
        // The job runs off the main thread, so the main looper is idled until JobManager reports
        // the job finished.
        AppTestSupport.waitFor(() -> JobManager.instance().getJob(jobId) != null && JobManager.instance().getJob(jobId).isFinished());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Notifications posted before this run are removed, leaving only this job's output, which
        // must be at most one.
        posted.removeAll(before);
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }
}
