/*
 * Computes a cost estimate from adult and child counts, a restaurant cost level, a relationship
 * choice, an amazement choice and a witness checkbox, and writes it to a currency field.
 * onActivityCreated attaches listeners to the pickers, dropdowns and checkbox, and each change
 * ends in calculateTotal. calculateTotal reads the inputs back from the views and multiplies in
 * the factors for the two stored dropdown indices. A reset button restores the defaults and is
 * clicked once at setup, so the total is filled on first display. Every view lookup goes through
 * findCachedView, whose cache is emptied when the view hierarchy is destroyed.
 */
package com.priraren.matrimonio.wedding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.priraren.matrimonio.R;
import com.priraren.matrimonio.activity.MainActivity;
import com.priraren.matrimonio.custom.LockableScrollView;
import com.priraren.matrimonio.util.AnalyticsLogger;
import com.priraren.matrimonio.util.DebouncedClickListener;
import com.priraren.moneywidgets.CurrencyEditText;
import com.priraren.numberpicker.NumberPicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

public final class CalculatorFragment extends Fragment {
    /**
     * Position of the chosen amazement entry. Its starting value of 1 matches the entry the reset
     * handler selects and gives the factor 1.0.
     */
    private int amazementIndex = 1;
    /**
     * Position of the chosen relationship entry. It starts at 0, the entry the reset handler
     * selects.
     */
    private int relationshipIndex;
    /**
     * Maps view ids to views found under the fragment's root view. It is created lazily and
     * emptied in onDestroyView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * The listeners below call these static helpers to recalculate, to share and to update the two
     * index fields.
     */
    public static final void recalculate(CalculatorFragment fragment) {
        fragment.calculateTotal();
    }
    public static final void setAmazementIndex(CalculatorFragment fragment, int index) {
        fragment.amazementIndex = index;
    }
    public static final void shareResult(CalculatorFragment fragment) {
        fragment.shareResult();
    }

    public static final void setRelationshipIndex(CalculatorFragment fragment, int index) {
        fragment.relationshipIndex = index;
    }

    /**
     * Maps an amazement dropdown position to a multiplier: 0 gives 0.8, 2 gives 1.2, 3 gives 1.3,
     * 4 gives 1.5, and 1 or any other value keeps 1.0.
     */
    private final double getAmazementFactor(int index) {
        double factor = 1.0d;
        switch (index) {
            case 0:
                factor = 0.8d;
                break;
            case 2:
                factor = 1.2d;
                break;
            case 3:
                factor = 1.3d;
                break;
            case 4:
                factor = 1.5d;
                break;
        }
        return factor;
    }

    /**
     * Maps a relationship dropdown position to a multiplier: 0 gives 1.1, 1 and 4 keep the initial
     * 1.2, 2 gives 3.0, 3 gives 4.0, 5 gives 1.15, 6 gives 4.2, and any other value falls to the
     * default 1.0.
     */
    private final double getRelationshipFactor(int index) {
        double factor = 1.2d;
        switch (index) {
            case 0:
                factor = 1.1d;
                break;
            case 2:
                factor = 3.0d;
                break;
            case 3:
                factor = 4.0d;
                break;
            case 1:
            case 4:
                break;
            case 5:
                factor = 1.15d;
                break;
            case 6:
                factor = 4.2d;
                break;
            default:
                factor = 1.0d;
                break;
        }
        return factor;
    }

    /**
     * Reads every input from the views instead of from stored state, so the result reflects what
     * the pickers and checkbox show at the moment of the call. Only the two dropdown choices come
     * from fields.
     */
    private final void calculateTotal() {
        NumberPicker numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
        int adult = numberPicker.getProgress();
        int children = ((NumberPicker) findCachedView(R.id.numbers_children_picker)).getProgress();
        // In the formula, a cost level of 100 becomes 130 per guest. The scale is linear, so a
        // level of 150 gives 195.
        int restaurant = ((NumberPicker) findCachedView(R.id.restaurant_cost_picker)).getProgress();
        double relFactor = getRelationshipFactor(relationshipIndex);
        double amazFactor = getAmazementFactor(amazementIndex);
        // children count as half a guest
        double totalPrice = (children / 2.0d + adult) * (restaurant / 100.0d * 130.0d) * relFactor * amazFactor;
        // Worked example: 2 adults, 2 children, cost level 150, relationship 1 (factor 1.2) and
        // amazement 2 (factor 1.2) give (1 + 2) × 195 × 1.44 = 842.4, and a per-adult average of
        // 421.2.
        double avg = totalPrice / adult;
        AppCompatCheckBox witnessCheckBox = (AppCompatCheckBox) findCachedView(R.id.witness_checkbox);
        // A checked witness box adds one and a half times the per-adult average, so 842.4 becomes
        // 842.4 + 631.8 = 1474.2. With the reset defaults (1 adult, 0 children, level 100, factors
        // 1.1 and 1.0) the total is 143, or 357.5 with the box checked.
        if (witnessCheckBox.isChecked()) {
            totalPrice += avg * 1.5d;
        }
        CurrencyEditText moneyView = (CurrencyEditText) findCachedView(R.id.money_text_view);
        if (moneyView != null) {
            moneyView.setNumericValue(totalPrice);
        }
    }

    /**
     * Shares the money field's text as displayed, looking the field up through the activity. It
     * does nothing when the fragment has no activity.
     */
    private final void shareResult() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            CurrencyEditText currencyEditText = activity.findViewById(R.id.money_text_view);
            activity.shareText(String.valueOf(currencyEditText != null ? currencyEditText.getText() : null));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache here stops findCachedView from returning views of a destroyed
        // hierarchy once a new one is inflated.
        clearViewCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_calculate, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so findCachedView can resolve the inflated views. The reset
        // click at the end depends on the dropdown adapters set earlier in this method.
        super.onActivityCreated(savedInstanceState);
        NumberPicker numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
        if (numberPicker != null) {
            numberPicker.setNumberPickerChangeListener(new NumberPicker.NumberPickerChangeListener() {
                @Override
                public void onStartTrackingTouch(NumberPicker numberPicker) {
                }

                @Override
                public void onProgressChanged(NumberPicker numberPicker, int value, boolean fromUser) {
                    // Changes not flagged as coming from the user are ignored here. The reset
                    // handler recalculates explicitly after setting its values.
                    if (fromUser) {
                        recalculate(CalculatorFragment.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(NumberPicker numberPicker) {
                }
            });
        }
        // The adults picker is fetched again from the cache so that a touch listener can be added
        // next to its change listener.
        numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
        if (numberPicker != null) {
            // lock the scroll view while a picker is being dragged
            numberPicker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    // ACTION_DOWN turns scrolling off, and ACTION_UP or ACTION_CANCEL turns it
                    // back on, so a cancelled gesture does not leave the scroll view locked. Other
                    // actions, such as moves, change nothing.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LockableScrollView lockableScrollView = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView != null) {
                                lockableScrollView.setScrollable(false);
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            LockableScrollView lockableScrollView2 = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView2 != null) {
                                lockableScrollView2.setScrollable(true);
                                break;
                            }
                            break;
                    }
                    // Returning true reports every touch event as consumed by this listener.
                    return true;
                }
            });
        }
        // The children and cost pickers get the same change and touch listeners as the adults
        // picker.
        numberPicker = (NumberPicker) findCachedView(R.id.numbers_children_picker);
        if (numberPicker != null) {
            numberPicker.setNumberPickerChangeListener(new NumberPicker.NumberPickerChangeListener() {
                @Override
                public void onStartTrackingTouch(NumberPicker numberPicker) {
                }

                @Override
                public void onProgressChanged(NumberPicker numberPicker, int value, boolean fromUser) {
                    if (fromUser) {
                        recalculate(CalculatorFragment.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(NumberPicker numberPicker) {
                }
            });
        }
        numberPicker = (NumberPicker) findCachedView(R.id.numbers_children_picker);
        if (numberPicker != null) {
            numberPicker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LockableScrollView lockableScrollView = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView != null) {
                                lockableScrollView.setScrollable(false);
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            LockableScrollView lockableScrollView2 = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView2 != null) {
                                lockableScrollView2.setScrollable(true);
                                break;
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        numberPicker = (NumberPicker) findCachedView(R.id.restaurant_cost_picker);
        if (numberPicker != null) {
            numberPicker.setNumberPickerChangeListener(new NumberPicker.NumberPickerChangeListener() {
                @Override
                public void onStartTrackingTouch(NumberPicker numberPicker) {
                }

                @Override
                public void onProgressChanged(NumberPicker numberPicker, int value, boolean fromUser) {
                    if (fromUser) {
                        recalculate(CalculatorFragment.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(NumberPicker numberPicker) {
                }
            });
        }
        numberPicker = (NumberPicker) findCachedView(R.id.restaurant_cost_picker);
        if (numberPicker != null) {
            numberPicker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LockableScrollView lockableScrollView = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView != null) {
                                lockableScrollView.setScrollable(false);
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            LockableScrollView lockableScrollView2 = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                            if (lockableScrollView2 != null) {
                                lockableScrollView2.setScrollable(true);
                                break;
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        // throw null raises a NullPointerException if the fragment has no context when the adapter
        // is built.
        Context context = getContext();
        if (context == null) {
            throw null;
        }
        // The order of this string array fixes the positions that getRelationshipFactor maps, so
        // reordering the array changes which factor each entry gets.
        ArrayAdapter relationshipsAdapter = new ArrayAdapter(context, R.layout.dropdown_menu_popup_item, getResources().getStringArray(R.array.relationship_degree_list));
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.relationship_dropdown);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setAdapter(relationshipsAdapter);
        }
        autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.relationship_dropdown);
        if (autoCompleteTextView != null) {
            // The position is stored as the relationship index before recalculate runs, because
            // calculateTotal reads that field. AnalyticsLogger.logClick is called first.
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AnalyticsLogger.logClick(CalculatorFragment.this);
                    setRelationshipIndex(CalculatorFragment.this, position);
                    recalculate(CalculatorFragment.this);
                }
            });
        }
        context = getContext();
        if (context == null) {
            throw null;
        }
        // As with the relationship list, positions in this array are the indices that
        // getAmazementFactor maps.
        ArrayAdapter amazementAdapter = new ArrayAdapter(context, R.layout.dropdown_menu_popup_item, getResources().getStringArray(R.array.amazement_degree_list));
        autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.amazement_dropdown);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setAdapter(amazementAdapter);
        }
        autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.amazement_dropdown);
        if (autoCompleteTextView != null) {
            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    AnalyticsLogger.logClick(CalculatorFragment.this);
                    setAmazementIndex(CalculatorFragment.this, position);
                    recalculate(CalculatorFragment.this);
                }
            });
        }
        AppCompatCheckBox witnessCheckBox = (AppCompatCheckBox) findCachedView(R.id.witness_checkbox);
        if (witnessCheckBox != null) {
            // Every change in checked state triggers a recalculation, including the reset
            // handler's setChecked(false) when the box was checked.
            witnessCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    AnalyticsLogger.logClick(CalculatorFragment.this);
                    recalculate(CalculatorFragment.this);
                }
            });
        }
        FloatingActionButton addFab = (FloatingActionButton) findCachedView(R.id.add_fab);
        if (addFab != null) {
            addFab.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        AnalyticsLogger.logClick(CalculatorFragment.this);
                        CurrencyEditText moneyView = activity.findViewById(R.id.money_text_view);
                        // The current numeric total, or null when the money field is missing, goes
                        // to the activity's list filter.
                        activity.showListWithFilter(moneyView != null ? Double.valueOf(moneyView.getNumericValue()) : null);
                    }
                }
            }));
        }
        FloatingActionButton shareFab = (FloatingActionButton) findCachedView(R.id.share_fab);
        if (shareFab != null) {
            shareFab.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AnalyticsLogger.logClick(CalculatorFragment.this);
                    // Shares the text currently shown in the money field.
                    shareResult(CalculatorFragment.this);
                }
            }));
        }
        FloatingActionButton resetFab = (FloatingActionButton) findCachedView(R.id.refresh_fab);
        if (resetFab != null) {
            // reset all inputs to their defaults
            resetFab.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    AutoCompleteTextView autoCompleteTextView;
                    AnalyticsLogger.logClick(CalculatorFragment.this);
                    NumberPicker numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
                    if (numberPicker != null) {
                        // Defaults: 1 adult, 0 children and cost level 100.
                        numberPicker.setProgress(1);
                    }
                    numberPicker = (NumberPicker) findCachedView(R.id.numbers_children_picker);
                    if (numberPicker != null) {
                        numberPicker.setProgress(0);
                    }
                    numberPicker = (NumberPicker) findCachedView(R.id.restaurant_cost_picker);
                    if (numberPicker != null) {
                        numberPicker.setProgress(100);
                    }
                    autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.relationship_dropdown);
                    if (autoCompleteTextView != null) {
                        // setText with false fills the dropdown without starting its filter, so no
                        // suggestion list opens. Items 0 and 1 are shown here to match the indices
                        // 0 and 1 stored below.
                        String text = autoCompleteTextView.getAdapter().getItem(0).toString();
                        autoCompleteTextView.setText(text, false);
                    }
                    autoCompleteTextView = (AutoCompleteTextView) findCachedView(R.id.amazement_dropdown);
                    if (autoCompleteTextView != null) {
                        String text = autoCompleteTextView.getAdapter().getItem(1).toString();
                        autoCompleteTextView.setText(text, false);
                    }
                    AppCompatCheckBox witnessCheckBox = (AppCompatCheckBox) findCachedView(R.id.witness_checkbox);
                    if (witnessCheckBox != null) {
                        witnessCheckBox.setChecked(false);
                    }
                    // The stored indices are set to match the text just shown before the final
                    // recalculation, which with the defaults yields 143.
                    setRelationshipIndex(CalculatorFragment.this, 0);
                    setAmazementIndex(CalculatorFragment.this, 1);
                    recalculate(CalculatorFragment.this);
                }
            }));
        }
        LockableScrollView lockableScrollView = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
        // Without a scroll view or observer, the pickers keep their gesture setting unchanged.
        ViewTreeObserver viewTreeObserver = lockableScrollView != null ? lockableScrollView.getViewTreeObserver() : null;
        if (viewTreeObserver != null) {
            // pickers lose their gestures when the content does not fit and has to scroll
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Runs on every global layout pass and is not removed, so gestures follow the
                    // current size. For example, a scroll view 800 pixels high with a 1000-pixel
                    // child gives 800 - 1000 < 0, and all three pickers lose gestures. Once the
                    // child fits, they get them back.
                    LockableScrollView lockableScroll = (LockableScrollView) findCachedView(R.id.lockable_scroll_view);
                    int offsetH = lockableScroll.getMeasuredHeight();
                    View scrollChild = ((LockableScrollView) findCachedView(R.id.lockable_scroll_view)).getChildAt(0);
                    if (offsetH - scrollChild.getHeight() < 0) {
                        NumberPicker numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
                        if (numberPicker != null) {
                            numberPicker.setGestures(false);
                        }
                        numberPicker = (NumberPicker) findCachedView(R.id.numbers_children_picker);
                        if (numberPicker != null) {
                            numberPicker.setGestures(false);
                        }
                        numberPicker = (NumberPicker) findCachedView(R.id.restaurant_cost_picker);
                        if (numberPicker != null) {
                            numberPicker.setGestures(false);
                            // Both returns only skip the re-enable branch below.
                            return;
                        }
                        return;
                    }
                    NumberPicker numberPicker = (NumberPicker) findCachedView(R.id.numbers_adults_picker);
                    if (numberPicker != null) {
                        numberPicker.setGestures(true);
                    }
                    numberPicker = (NumberPicker) findCachedView(R.id.numbers_children_picker);
                    if (numberPicker != null) {
                        numberPicker.setGestures(true);
                    }
                    numberPicker = (NumberPicker) findCachedView(R.id.restaurant_cost_picker);
                    if (numberPicker != null) {
                        numberPicker.setGestures(true);
                    }
                }
            });
        }
        // Clicking reset once puts every input in its default state and computes the first total.
        // It must stay after the adapters and listeners are set, because the reset handler reads
        // adapter items.
        FloatingActionButton initialFab = (FloatingActionButton) findCachedView(R.id.refresh_fab);
        if (initialFab != null) {
            initialFab.performClick();
        }
    }

    /**
     * Returns the cached view for an id, or looks it up under the fragment's root view and caches
     * the result. Before the root view exists, it returns null without caching. A lookup that
     * finds nothing stores null, which the next call treats as a miss and repeats.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View cachedView = viewCache.get(id);
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            View findViewById = view.findViewById(id);
            viewCache.put(id, findViewById);
            return findViewById;
        }
        return cachedView;
    }

    /**
     * Empties the map but keeps the instance, so findCachedView refills it lazily after a new view
     * is created.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
