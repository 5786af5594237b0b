/*
 * Hands the job library a NotificationJob for the "ShowNotificationJob" tag, and null for any
 * other tag.
 */
package com.priraren.matrimonio.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public final class NotificationJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        return "ShowNotificationJob".equals(tag) ?
                new NotificationJob(null, 0, 0) : null;
    }
}
