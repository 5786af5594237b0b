package com.priraren.matrimonio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;


import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.room.AppDatabase;
import com.priraren.matrimonio.util.DebouncedClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and drives it as a user would. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Resolves the manifest's launcher intent and starts that activity, on a fresh database. */
    public static MainActivity launch() throws Exception {
        // The database and the last click time are process-wide; each test is a new process of the app.
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(DebouncedClickListener.class, "lastClickTime", 0L);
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

    /** Clicks the entry of the popup menu on top whose title is given. */
    public static void clickPopupItem(CharSequence title) {
        ListView list = popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    /** The titles of the popup menu on top. */
    public static List<CharSequence> popupTitles() {
        ListView list = popupList();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static ListView popupList() {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /** The first view of the given class in the tree under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the background work that it waits for has come back. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // at most 1000 rounds of 10 ms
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
