/*
 * Opens the system share chooser with plain text: the given text, then the app's store link, then
 * the package name. The app name is the subject. An empty or null shareText yields only the link
 * line. "Hi" becomes "Hi", a blank line, then the link. NEW_TASK lets a non-Activity context start
 * the chooser. Any exception from starting it is caught, and the call then does nothing.
 */
package com.priraren.matrimonio.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.priraren.matrimonio.R;

public final class ShareHelper {
    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public final void share(Context context, String shareText, boolean isAmazonStore) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " ");
        if (TextUtils.isEmpty(shareText)) {
            shareText = "";
        } else {
            shareText = shareText + "\n \n";
        }
        // Store link for the app, depending on which store it was installed from
        if (isAmazonStore) {
            shareText += "http://www.amazon.com/gp/mas/dl/android?p=";
        } else {
            shareText += "https://play.google.com/store/apps/details?id=";
        }
        shareText += context.getPackageName() + "\n";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        try {
            Intent intent = Intent.createChooser(
                    sharingIntent,
                    context.getString(R.string.share));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }

    }
}
