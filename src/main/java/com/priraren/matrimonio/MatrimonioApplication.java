package com.priraren.matrimonio;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.priraren.matrimonio.job.NotificationJobCreator;

/** Registers the reminder job's creator with android-job when the app's process starts. */
public final class MatrimonioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new NotificationJobCreator());
    }
}
