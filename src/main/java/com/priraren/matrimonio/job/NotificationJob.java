/*
 * Posts a reminder notification when the scheduled job runs, using the reminder text and a
 * first-run flag carried in the job's transient extras. onRunJob checks the extras and, on Android
 * O and later, creates the notification channel. It then hands off to buildNotification, which
 * adds the tap action from createContentIntent. On runs that are not the first, it also adds an
 * alarm tone from getDefaultRingtone and a vibration pattern, and onRunJob marks the notification
 * insistent.
 */
package com.priraren.matrimonio.job;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.priraren.matrimonio.R;
import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.model.DatedEntry;
import com.evernote.android.job.Job;

import java.util.Random;

public final class NotificationJob extends Job {
	@Override
	protected Result onRunJob(Params params) {
		NotificationManager manager;
        boolean isFirst;
        String value;
        Context context;
        NotificationChannel channel;
        NotificationCompat.Builder builder;

        // Both extras must be present. If either is missing, or the notification service is
        // unavailable, nothing is posted and the job still reports success.
        Bundle bundle = params.getTransientExtras();
		if (bundle.containsKey("KEY_NOTIFY_FIRST") && bundle.containsKey("KEY_NOTIFY_VALUE")) {
			isFirst = bundle.getBoolean("KEY_NOTIFY_FIRST");
			value = bundle.getString("KEY_NOTIFY_VALUE");
			 context = getContext();
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id matches the one given to the builder and the tag handled by
                    // NotificationJobCreator. Channels exist only from Android O, so older
                    // versions skip this step.
                    channel = new NotificationChannel("ShowNotificationJob",
                            context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);

                    channel.setDescription(context.getString(R.string.reminder));
                    manager.createNotificationChannel(channel);
				}
				// build new notification
				builder = buildNotification(context, isFirst, value);
                // The notification is posted under a random id, so a new post normally appears
                // next to earlier ones instead of replacing them.
                Notification notification = builder.build();
				// if not first time - keep repeating the sound
                if (!isFirst) {
                    // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or
                    // the notification window is opened, so first runs post without it.
                    notification.flags |= Notification.FLAG_INSISTENT;
                }
				// show notification
				NotificationManagerCompat.from(context).notify(new Random().nextInt(),
						notification);
			}
		}
		return Result.SUCCESS;
	}
	private final NotificationCompat.Builder buildNotification(Context context, boolean isFirst, String value) {
		Uri defaultSound;
		// A null reminder value raises a NullPointerException before anything is built.
		if (value == null) {
			throw new NullPointerException();
		}
		// The full app name, a colon and the value serve both as the collapsed text and as the
		// expanded big text.
		String title = context.getString(R.string.app_name_full) + ": " + value;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ShowNotificationJob");
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle(context.getString(R.string.reminder));
		builder.setContentText(title);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.bigText(title);
		builder.setStyle(bigStyle);
		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true);
		// The LED blinks cyan, on for 500 ms and off for 1000 ms.
		builder.setLights(Color.CYAN, 500, 1000);
		builder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
		// user clicks on the notification
		builder.setContentIntent(createContentIntent(context));
		// sound and vibration
		if (!isFirst) {
			// Later runs play the default tone on the alarm stream. The vibration array alternates
			// wait and vibrate durations in milliseconds, starting with a 500 ms wait.
			defaultSound = Uri.parse(getDefaultRingtone());
			builder.setSound(defaultSound, AudioManager.STREAM_ALARM);
			builder.setVibrate(new long[] { 500, 1000, 600, 1000, 100 });
		}
		return builder;
	}
	/**
	 * Tapping opens MainActivity. CLEAR_TOP closes any activities above an existing MainActivity
	 * in its task, and request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
	 * PendingIntent.
	 */
	private final PendingIntent createContentIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

    /**
     * Falls back from the alarm tone to the notification tone and then to the ringtone, and
     * returns an empty string when none of the three is set.
     */
    private final String getDefaultRingtone() {
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        String uriStr = ringtoneUri != null ? ringtoneUri.toString() : null;
        if (uriStr == null) {
            uriStr = "";
        }
        return uriStr;
    }
    public NotificationJob(DatedEntry entry, int index, int count) {

    }
}
