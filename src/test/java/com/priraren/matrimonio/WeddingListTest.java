/*
 * Drives the wedding list screen (screen 1) through its real UI (the add dialog, the time picker
 * and each row's popup menu), then checks both the RecyclerView rows and what Room stored. setUp
 * waits until the adapter is attached, which the helpers need because they call list.getAdapter(),
 * and it asserts the empty view so every test starts with no weddings. The add helper fills and
 * confirms the dialog and then waits for one more row, so tests can address rows by position right
 * away. saved() reads the DAO on a background executor.
 */
package com.priraren.matrimonio;

import static com.priraren.matrimonio.AppTestSupport.click;
import static com.priraren.matrimonio.AppTestSupport.clickPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.adapter.WeddingRecyclerAdapter;
import com.priraren.matrimonio.custom.EmptyRecyclerView;
import com.priraren.matrimonio.model.DatedEntry;
import com.priraren.matrimonio.room.AppDatabase;
import com.priraren.matrimonio.wedding.WeddingListFragment;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WeddingListTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        activity = AppTestSupport.launch();
        AppTestSupport.showScreen(activity, 1);
        list = activity.findViewById(R.id.marriage_recycler_view);
        AppTestSupport.waitFor(() -> list.getAdapter() != null);
        // A visible empty view confirms that the database starts with no entries for each test.
        assertTrue(activity.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void addsWeddingsThatShowInDateOrderAndAreSaved() throws Exception {
        add("Anna", "Marco", 18, "120", "Villa Rosa");
        add("Lia", "", 10, "", "");

        // Lia's row comes first although she is added second, because her time is 10:00 against
        // 18:00 on the dialog's default date.
        assertEquals("Lia", row(0, R.id.name_text));
        // The two names are joined with " & ", while Lia's empty second name leaves only "Lia" in
        // the row above.
        assertEquals("Anna & Marco", row(1, R.id.name_text));
        assertTrue(row(1, R.id.money_text).contains("120"));
        assertEquals("Villa Rosa", row(1, R.id.note_text));
        assertFalse(activity.findViewById(R.id.empty_view).isShown());

        List<DatedEntry> saved = saved();
        assertEquals(2, saved.size());
        // The DAO's order is not relied on, so Anna is picked by title.
        DatedEntry anna = saved.get(0).getTitle().equals("Anna") ? saved.get(0) : saved.get(1);
        assertEquals("Marco", anna.getDetail());
        // The money text "120" is stored as the score 120.0.
        assertEquals(120.0, anna.getScore(), 0.001);
        // The hour chosen in the picker survives as the stored DateTime's hour of day in the
        // default zone.
        assertEquals(18, anna.getDate().getHourOfDay());
    }

    @Test
    public void okIsEnabledOnlyWhileSomeFieldHoldsAValue() throws Exception {
        AlertDialog dialog = openAddDialog();
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With every field empty, OK starts disabled.
        assertFalse(ok.isEnabled());
        ((TextView) dialog.findViewById(R.id.note_edit)).setText("regalo");
        assertTrue(ok.isEnabled());
        ((TextView) dialog.findViewById(R.id.note_edit)).setText("");
        assertFalse(ok.isEnabled());
        ((TextView) dialog.findViewById(R.id.money_edit)).setText("0");
        // A money value of "0" does not count as a value, so OK stays disabled.
        assertFalse(ok.isEnabled());
    }

    @Test
    public void editsAWeddingInTheListAndTheDatabase() throws Exception {
        add("Anna", "Marco", 18, "120", "");
        openMenu(0);
        clickPopupItem(activity.getString(R.string.edit));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anna", ((TextView) dialog.findViewById(R.id.name1_edit)).getText().toString());
        assertEquals("Marco", ((TextView) dialog.findViewById(R.id.name2_edit)).getText().toString());
        ((TextView) dialog.findViewById(R.id.name2_edit)).setText("Luca");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // row returns "" until a holder exists, so the wait keeps polling instead of failing.
        AppTestSupport.waitFor(() -> row(0, R.id.name_text).equals("Anna & Luca"));
        List<DatedEntry> saved = saved();
        // Editing replaces the entry rather than adding a second one.
        assertEquals(1, saved.size());
        assertEquals("Luca", saved.get(0).getDetail());
    }

    @Test
    public void deletesWeddingsUntilTheEmptyViewReturns() throws Exception {
        add("Anna", "Marco", 18, "", "");
        // A null hour skips the time picker, so Lia has no date; she sorts after the dated Anna,
        // which puts her at position 1.
        add("Lia", "Ugo", null, "", "");
        openMenu(1);
        clickPopupItem(activity.getString(R.string.delete));
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Anna & Marco", row(0, R.id.name_text));

        openMenu(0);
        clickPopupItem(activity.getString(R.string.delete));
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(activity.findViewById(R.id.empty_view).isShown());
        assertEquals(0, saved().size());
    }

    @Test
    public void addsADatedWeddingToTheCalendar() throws Exception {
        add("Anna", "Marco", 18, "", "Villa Rosa");
        add("Lia", "Ugo", null, "", "");
        openMenu(1);
        // The undated row's menu offers no calendar item.
        assertFalse(AppTestSupport.popupTitles().contains(activity.getString(R.string.add_event)));

        openMenu(0);
        clickPopupItem(activity.getString(R.string.add_event));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        assertEquals(saved().get(0).getDate().getMillis(), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Anna & Marco", intent.getStringExtra(CalendarContract.Events.TITLE));
        // The description is the note, a newline, then the app's full name.
        assertEquals("Villa Rosa\n" + activity.getString(R.string.app_name_full), intent.getStringExtra(CalendarContract.Events.DESCRIPTION));

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent, so the next attempt takes the error path and shows the
        // error_calendar toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        openMenu(0);
        clickPopupItem(activity.getString(R.string.add_event));
        assertEquals(activity.getString(R.string.error_calendar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyViewHidesForAnAdapterWithItemsAttachedAfterIt() {
        EmptyRecyclerView recycler = new EmptyRecyclerView(activity);
        View empty = new View(activity);
        recycler.setEmptyView(empty);
        // The adapter already holds one item when it is attached, so the empty view must hide
        // without any later change notification; the ArrayList wrapper keeps the list mutable.
        recycler.setAdapter(new WeddingRecyclerAdapter(activity, new WeddingListFragment(),
                AppDatabase.getDatabase(activity), new ArrayList<>(List.of(new DatedEntry()))));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, recycler.getVisibility());
    }

    @Test
    public void pickingADateWestOfUtcKeepsThatDayAndTheTime() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        // Both the java.util and Joda defaults are switched, because the date code may use either.
        // A day handled as UTC midnight would show as the previous day in New York, which is five
        // or four hours west of UTC. The finally block restores both defaults so other tests see
        // the usual zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            AlertDialog dialog = openAddDialog();
            TextView date = dialog.findViewById(R.id.date_edit);
            TextView time = dialog.findViewById(R.id.time_edit);
            // The time is set first so the check also covers that confirming the date leaves the
            // time alone.
            pickTime(dialog, 18);
            String day = date.getText().toString();
            String hour = time.getText().toString();

            click(date);
            // Opens the date picker and confirms it without a change, so both texts must stay as
            // they were.
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
            assertEquals(day, date.getText().toString());
            assertEquals(hour, time.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    private AlertDialog openAddDialog() throws InterruptedException {
        click(activity.findViewById(R.id.add_action_button));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the add dialog as a user does (the time through its picker, when given) and confirms. */
    private void add(String name1, String name2, Integer hour, String money, String note) throws Exception {
        // The count is taken before opening the dialog so the wait below can expect exactly one
        // more row.
        int count = list.getAdapter().getItemCount();
        AlertDialog dialog = openAddDialog();
        ((TextView) dialog.findViewById(R.id.name1_edit)).setText(name1);
        ((TextView) dialog.findViewById(R.id.name2_edit)).setText(name2);
        ((TextView) dialog.findViewById(R.id.money_edit)).setText(money);
        ((TextView) dialog.findViewById(R.id.note_edit)).setText(note);
        if (hour != null) {
            pickTime(dialog, hour);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == count + 1);
    }

    /** Sets the dialog's time to hour:00 through its time picker. */
    private void pickTime(AlertDialog dialog, int hour) throws InterruptedException {
        click(dialog.findViewById(R.id.time_edit));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only sets the picker; the positive click delivers the time to the dialog's
        // listener.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void openMenu(int position) throws InterruptedException {
        // The holder may not be laid out yet. The option button opens the popup that
        // clickPopupItem later searches.
        AppTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wedding_option));
    }

    private String row(int position, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns "" for a missing holder so that waitFor conditions can poll without a
        // NullPointerException.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private List<DatedEntry> saved() throws Exception {
        // Room refuses queries on the main thread.
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            // get() blocks until the query finishes and rethrows any failure wrapped in an
            // ExecutionException.
            return background.submit(() -> AppDatabase.getDatabase(activity).getWeddingItemDao().getAll()).get();
        } finally {
            // Shutting down in finally lets the worker thread end even when the query fails.
            background.shutdown();
        }
    }
}
