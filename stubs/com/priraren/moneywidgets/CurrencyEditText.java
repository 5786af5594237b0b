// Small stand-in for the outside money-widgets library's currency edit text, which no registry serves.
package com.priraren.moneywidgets;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public class CurrencyEditText extends AppCompatEditText {

    public CurrencyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrencyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumericValue(double value) {
        setText(NumberFormat.getCurrencyInstance(Locale.getDefault()).format(value));
    }

    public Double getNumericValue() {
        Editable editable = getText();
        String text = editable == null ? "" : editable.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        Number number = parse(NumberFormat.getCurrencyInstance(Locale.getDefault()), text);
        if (number == null) {
            number = parse(NumberFormat.getNumberInstance(Locale.getDefault()), text);
        }
        return number == null ? null : Double.valueOf(number.doubleValue());
    }

    private static Number parse(NumberFormat format, String text) {
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(text, position);
        if (number == null || position.getIndex() == 0) {
            return null;
        }
        return number;
    }
}
