package com.priraren.matrimonio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.priraren.matrimonio.R;
import com.priraren.matrimonio.custom.UlTagHandler;
import com.priraren.matrimonio.model.DatedEntry;
import com.priraren.matrimonio.util.ShareHelper;
import com.priraren.matrimonio.wedding.CalculatorFragment;
import com.priraren.matrimonio.wedding.DonateFragment;
import com.priraren.matrimonio.wedding.PhrasesFragment;
import com.priraren.matrimonio.wedding.WeddingListFragment;

/** The launcher: holds the current screen and moves between the four through the bottom bar. */
public final class MainActivity extends AppCompatActivity {

    private BottomNavigationView navigation;

    public static Spanned toSpanned(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, null, new UlTagHandler());
    }

    public static String wrapAccentColor(Context context, String text) {
        int color = ContextCompat.getColor(context, R.color.colorAccent) & 0xFFFFFF;
        return String.format("<font color=\"#%06X\">%s</font>", color, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showScreen(item.getItemId());
                return true;
            }
        });
        if (savedInstanceState == null) {
            showScreen(R.id.navigation_calculator);
        }
    }

    private void showScreen(int itemId) {
        Fragment screen;
        if (itemId == R.id.navigation_weddings) {
            screen = new WeddingListFragment();
        } else if (itemId == R.id.navigation_phrases) {
            screen = new PhrasesFragment();
        } else if (itemId == R.id.navigation_donate) {
            screen = new DonateFragment();
        } else {
            screen = new CalculatorFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).commitNow();
    }

    public void shareText(String text) {
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        ShareHelper.INSTANCE.share(this, text, "com.amazon.venezia".equals(installer));
    }

    /** Shows the weddings screen with its add dialog open and the amount in the money field. */
    public void showListWithFilter(Double amount) {
        navigation.setSelectedItemId(R.id.navigation_weddings);
        DatedEntry entry = new DatedEntry();
        if (amount != null) {
            entry.setScore(amount);
        }
        ((WeddingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).weddingDialog(entry);
    }
}
