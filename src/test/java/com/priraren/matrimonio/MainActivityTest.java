/*
 * Launches the app and taps each tab in turn, identifying the current page by its content. The
 * calculator shows the amount field, the weddings page its add button, phrases a ListView and
 * donate a CoinAnimationView; the test then returns to the calculator.
 */
package com.priraren.matrimonio;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.custom.CoinAnimationView;
import com.priraren.matrimonio.wedding.CalculatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheCalculatorAndReachesEachScreen() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        assertTrue(current(activity) instanceof CalculatorFragment);
        assertTrue(activity.findViewById(R.id.money_text_view).isShown());

        AppTestSupport.showScreen(activity, 1);
        assertTrue(current(activity).getView().findViewById(R.id.add_action_button).isShown());

        AppTestSupport.showScreen(activity, 2);
        assertTrue(current(activity).getView() instanceof ListView);

        AppTestSupport.showScreen(activity, 3);
        assertTrue(current(activity).getView() instanceof CoinAnimationView);

        AppTestSupport.showScreen(activity, 0);
        assertTrue(current(activity) instanceof CalculatorFragment);
    }

    /** The screen that is resumed: the one shown. */
    private static Fragment current(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // This works because the pager resumes only the page on screen, while the other pages
            // stay created. If no page is resumed, the method returns null and the caller's
            // assertion fails.
            if (fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }
}
