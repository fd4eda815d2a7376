/*
 * Applies the platform's default regular or bold typeface to text views and edit texts, so every
 * label gets its font through one place.
 */
package com.dorvanix.unicornradio.font;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

public class FontHelper {

    public static Typeface getRegularType() {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldType() {
        return Typeface.DEFAULT_BOLD;
    }

    public static void applyRegularFontOnTextView(TextView textView) {
        textView.setTypeface(getRegularType());
    }

    public static void applyBoldFontOnTextView(TextView textView) {
        textView.setTypeface(getBoldType());
    }

    public static void applyRegularFontOnEditText(EditText editText) {
        editText.setTypeface(getRegularType());
    }
}
