/*
 * Hosts the app's four screens in a ViewPager whose tabs and positions come from SCREEN_TITLES,
 * with the calculator at position 0 and the weddings list at WEDDINGS_SCREEN. Only the page on
 * screen is resumed, so each screen can start and stop its own work in its resume and pause
 * callbacks. The static helpers turn HTML strings into styled text and wrap text in the accent
 * colour. showListWithFilter moves to the weddings page and then opens that fragment's add dialog
 * with a prefilled amount.
 */
package com.priraren.matrimonio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.priraren.matrimonio.R;
import com.priraren.matrimonio.custom.UlTagHandler;
import com.priraren.matrimonio.model.DatedEntry;
import com.priraren.matrimonio.util.ShareHelper;
import com.priraren.matrimonio.wedding.CalculatorFragment;
import com.priraren.matrimonio.wedding.DonateFragment;
import com.priraren.matrimonio.wedding.PhrasesFragment;
import com.priraren.matrimonio.wedding.WeddingListFragment;

/** The launcher: holds the four screens, calculator first, and moves between them by tab or swipe. */
public final class MainActivity extends AppCompatActivity {

    /**
     * The order here is both the tab order and the positions that getItem maps; the array length
     * is the page count.
     */
    private static final int[] SCREEN_TITLES = {R.string.calculator, R.string.weddings, R.string.phrases, R.string.donate};
    private static final int WEDDINGS_SCREEN = 1;

    private ViewPager pager;

    public static Spanned toSpanned(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, null, new UlTagHandler());
    }

    public static String wrapAccentColor(Context context, String text) {
        // Masking drops the alpha byte so the colour fits six hex digits, e.g. 0xFFFF4081 becomes
        // FF4081 and the tag reads #FF4081.
        int color = ContextCompat.getColor(context, R.color.colorAccent) & 0xFFFFFF;
        return String.format("<font color=\"#%06X\">%s</font>", color, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        // The screens keep their views while hidden; only the one shown is resumed.
        pager.setOffscreenPageLimit(SCREEN_TITLES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return SCREEN_TITLES.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position not listed, which in practice is 0, gives the calculator.
                switch (position) {
                    case WEDDINGS_SCREEN:
                        return new WeddingListFragment();
                    case 2:
                        return new PhrasesFragment();
                    case 3:
                        return new DonateFragment();
                    default:
                        return new CalculatorFragment();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(SCREEN_TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    public void shareText(String text) {
        // The installer name can be null, for example when no store installed the app; calling
        // equals on the literal then gives false instead of failing.
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        ShareHelper.INSTANCE.share(this, text, "com.amazon.venezia".equals(installer));
    }

    /** Shows the weddings screen with its add dialog open and the amount in the money field. */
    public void showListWithFilter(Double amount) {
        // The page is switched first. The loop below searches every attached fragment, and the
        // offscreen limit covers every page, so the weddings fragment is normally already created.
        pager.setCurrentItem(WEDDINGS_SCREEN);
        DatedEntry entry = new DatedEntry();
        // A null amount leaves the entry's default score of 0.0.
        if (amount != null) {
            entry.setScore(amount);
        }
        // Every attached WeddingListFragment gets the dialog; if none is attached, nothing opens.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeddingListFragment) {
                ((WeddingListFragment) fragment).weddingDialog(entry);
            }
        }
    }
}
