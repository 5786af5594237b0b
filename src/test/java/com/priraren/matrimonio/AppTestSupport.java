package com.priraren.matrimonio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;


import com.priraren.matrimonio.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and drives it as a user would. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Resolves the manifest's launcher intent and starts that activity. */
    public static MainActivity launch() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        Class<?> launcher = Class.forName(info.activityInfo.name);
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), intent).setup().get();
    }

    /** A click, past DebouncedClickListener's 500 ms window (it reads wall time). */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(510);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab of screen index (0 calculator, 1 weddings, 2 phrases, 3 donate). */
    public static void showScreen(MainActivity activity, int index) throws InterruptedException {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        click(tabs.getChildAt(index));
    }

    /** Idles the main looper until the background work that it waits for has come back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 10_000;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
