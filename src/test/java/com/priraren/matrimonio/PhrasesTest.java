/*
 * Launches the main activity through AppTestSupport, switches to screen 2 and checks the phrase
 * ListView: it has three items, the first row shows its title and image, and the second hides both
 * its title and ripple layout. It then checks that a touch starts the ripple, that the
 * description's expanded state follows the phrase rather than the row view, that the third
 * phrase's HTML list becomes bullet spans, and that the share button starts a chooser whose inner
 * intent carries the row's text followed by a newline.
 */
package com.priraren.matrimonio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.custom.RippleLayout;
import com.priraren.matrimonio.custom.TextViewExpandableAnimation;
import com.priraren.matrimonio.model.Phrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhrasesTest {

    @Test
    public void listsPhrasesWithTitleImageExpandableTextAndShare() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        AppTestSupport.showScreen(activity, 2);
        ListView list = AppTestSupport.find(activity.findViewById(R.id.pager), ListView.class);
        assertEquals(3, list.getAdapter().getCount());

        View first = list.getChildAt(0);
        assertEquals("Auguri agli sposi", ((TextView) first.findViewById(R.id.title_view)).getText().toString());
        assertTrue(first.findViewById(R.id.image_view).isShown());
        View second = list.getChildAt(1);
        assertFalse(second.findViewById(R.id.title_view).isShown());
        assertFalse(second.findViewById(R.id.ripple_layout).isShown());

        // the image ripples when touched
        RippleLayout ripple = first.findViewById(R.id.ripple_layout);
        // The down and event times are both set to the current uptime, so this is a fresh
        // ACTION_DOWN at (10, 10) inside the ripple.
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Reads the private field by reflection, so renaming that field in RippleLayout breaks
        // this check.
        assertTrue(ReflectionHelpers.<Boolean>getField(ripple, "rippling"));

        // tapping the text expands it, and the phrase keeps that state when a row shows it again
        TextViewExpandableAnimation text = first.findViewById(R.id.description_view);
        assertFalse(text.isExpanded());
        text.performClick();
        // Idles the main looper so that work posted by the click runs before the state is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.isExpanded());
        // Passes the same row view as convertView for position 1, so this one
        // TextViewExpandableAnimation instance is rebound to a collapsed phrase and then back to
        // the expanded one.
        list.getAdapter().getView(1, first, list);
        assertFalse(text.isExpanded());
        list.getAdapter().getView(0, first, list);
        assertTrue(text.isExpanded());

        // the HTML list shows as bullets
        CharSequence bullets = ((Phrase) list.getAdapter().getItem(2)).getText();
        // Three BulletSpans mean three list items; the cast assumes getText returns spanned text.
        assertEquals(3, ((Spanned) bullets).getSpans(0, bullets.length(), BulletSpan.class).length);
        assertTrue(bullets.toString().contains("allegria"));

        AppTestSupport.click(second.findViewById(R.id.share_button));
        // The started activity is the chooser, and the share intent itself sits in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Passing shared as the message prints the actual text on failure; startsWith allows
        // anything after the newline.
        assertTrue(shared, shared.startsWith(((TextView) second.findViewById(R.id.description_view)).getText() + "\n"));
    }
}
