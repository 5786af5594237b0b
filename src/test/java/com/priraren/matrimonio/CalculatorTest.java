/*
 * Drives the calculator screen through its widgets after a fresh launch. It checks the amount in
 * money_text_view, the reset button, sharing, and the hand-off of the amount to the weddings
 * screen. step clicks a picker's end buttons. choose picks from a dropdown, idling the main looper
 * so the popup and the completion run. The expected values build on each other, so the order of
 * steps inside each test matters.
 */
package com.priraren.matrimonio;

import static com.priraren.matrimonio.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.moneywidgets.CurrencyEditText;
import com.priraren.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppTestSupport.launch();
    }

    @Test
    public void suggestsTheGiftAndFollowsEveryChange() throws Exception {
        // The defaults, one adult and nothing else, give 143, which is 130 × 1.1.
        assertEquals(143.0, amount(), 0.001);
        // The amount is read right after these clicks without idling the looper, so the
        // recalculation must happen synchronously.
        step(R.id.numbers_adults_picker, +1);
        step(R.id.numbers_children_picker, +1);
        step(R.id.numbers_children_picker, +1);
        // (2 children / 2 + 2 adults) * 130 * 1.1 * 1.0
        assertEquals(429.0, amount(), 0.001);

        click(activity.findViewById(R.id.witness_checkbox));
        // Checking the witness box multiplies 429 by 1.75.
        assertEquals(750.75, amount(), 0.001);

        choose(R.id.relationship_dropdown, 3);
        choose(R.id.amazement_dropdown, 4);
        // 3 * 130 * 4.0 * 1.5 = 2340, plus half of it per adult for the witness
        assertEquals(4095.0, amount(), 0.001);
        // One step down from the restaurant picker's default of 100 multiplies 4095 by 0.99,
        // giving 4054.05.
        step(R.id.restaurant_cost_picker, -1);
        assertEquals(4054.05, amount(), 0.001);
    }

    @Test
    public void buttonsKeepTheirOwnIconColours() {
        for (int id : new int[] {R.id.refresh_fab, R.id.share_fab, R.id.add_fab}) {
            // A null tint list means each button draws its icon in the icon's own colours.
            assertNull(((ImageView) activity.findViewById(id)).getImageTintList());
        }
    }

    @Test
    public void resetRestoresTheDefaultsAndTheirAmount() throws Exception {
        step(R.id.numbers_adults_picker, +1);
        step(R.id.numbers_children_picker, +1);
        choose(R.id.relationship_dropdown, 2);
        choose(R.id.amazement_dropdown, 0);
        click(activity.findViewById(R.id.witness_checkbox));

        click(activity.findViewById(R.id.refresh_fab));
        assertEquals(1, ((NumberPicker) activity.findViewById(R.id.numbers_adults_picker)).getProgress());
        assertEquals(0, ((NumberPicker) activity.findViewById(R.id.numbers_children_picker)).getProgress());
        assertEquals(100, ((NumberPicker) activity.findViewById(R.id.restaurant_cost_picker)).getProgress());
        assertEquals("Collega", ((AutoCompleteTextView) activity.findViewById(R.id.relationship_dropdown)).getText().toString());
        assertEquals("Normale", ((AutoCompleteTextView) activity.findViewById(R.id.amazement_dropdown)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.witness_checkbox)).isChecked());
        // After reset the amount is back to the single-adult value checked in the first test.
        assertEquals(143.0, amount(), 0.001);
    }

    @Test
    public void sharesTheAmountWithTheStoreLink() throws Exception {
        step(R.id.numbers_adults_picker, +1);
        click(activity.findViewById(R.id.share_fab));

        // The share goes out as a chooser, and the wrapped send intent is in EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the amount exactly as displayed, followed by a newline.
        assertTrue(text, text.startsWith(((CurrencyEditText) activity.findViewById(R.id.money_text_view)).getText() + "\n"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=com.priraren.matrimonio"));
    }

    @Test
    public void putsTheAmountOnTheWeddingsList() throws Exception {
        step(R.id.numbers_adults_picker, +1);
        click(activity.findViewById(R.id.add_fab));

        // The weddings screen's add button is visible, so the page has switched before the dialog
        // opened.
        assertTrue(activity.findViewById(R.id.add_action_button).isShown());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Two adults give 2 × 143 = 286, which is carried into the dialog's money field.
        assertEquals(286.0, ((CurrencyEditText) dialog.findViewById(R.id.money_edit)).getNumericValue(), 0.001);
    }

    private double amount() {
        return ((CurrencyEditText) activity.findViewById(R.id.money_text_view)).getNumericValue();
    }

    /** Taps the picker's "-" (first child) or "+" (last child). */
    private void step(int pickerId, int direction) {
        ViewGroup picker = activity.findViewById(pickerId);
        // Only the sign of direction counts: negative taps the first child, anything else the
        // last.
        picker.getChildAt(direction < 0 ? 0 : picker.getChildCount() - 1).performClick();
    }

    /** Opens the dropdown and picks the entry at position. */
    private void choose(int dropdownId, int position) {
        AutoCompleteTextView dropdown = activity.findViewById(dropdownId);
        dropdown.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The list must already be showing, so that performCompletion commits the selected
        // position as if it were tapped.
        dropdown.setListSelection(position);
        dropdown.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
