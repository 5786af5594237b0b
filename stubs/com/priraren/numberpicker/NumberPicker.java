// Small stand-in for the outside number-picker widget library, which no registry serves.
package com.priraren.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

    // The range comes from the layout, as android:min, android:max and android:value.
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface NumberPickerChangeListener {
        void onProgressChanged(NumberPicker numberPicker, int value, boolean fromUser);

        void onStartTrackingTouch(NumberPicker numberPicker);

        void onStopTrackingTouch(NumberPicker numberPicker);
    }

    private int min = 0;
    private int max = 100;
    private int value = 0;
    private boolean gestures = true;
    private NumberPickerChangeListener listener;
    private TextView valueView;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
            value = attrs.getAttributeIntValue(ANDROID_NS, "value", min);
        }
        if (max < min) {
            max = min;
        }
        value = clamp(value);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button minus = new Button(context);
        minus.setText("-");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setText(String.valueOf(value));
        Button plus = new Button(context);
        plus.setText("+");

        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(minus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(valueView, textParams);
        addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepByUser(-1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stepByUser(1);
            }
        });
        minus.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!gestures) {
                    return false;
                }
                stepByUser(-10);
                return true;
            }
        });
        plus.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!gestures) {
                    return false;
                }
                stepByUser(10);
                return true;
            }
        });
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    private void stepByUser(int delta) {
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
        int newValue = clamp(value + delta);
        if (newValue != value) {
            value = newValue;
            valueView.setText(String.valueOf(value));
            if (listener != null) {
                listener.onProgressChanged(this, value, true);
            }
        }
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    public void setNumberPickerChangeListener(NumberPickerChangeListener l) {
        this.listener = l;
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int value) {
        int newValue = clamp(value);
        if (newValue == this.value) {
            return;
        }
        this.value = newValue;
        valueView.setText(String.valueOf(newValue));
        if (listener != null) {
            listener.onProgressChanged(this, newValue, false);
        }
    }

    public void setGestures(boolean enabled) {
        this.gestures = enabled;
    }
}
