/*
 * Keeps the chosen language both as a code string and as an index in the private "Language"
 * preferences file, each with its own setter, getter and commit.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.unicornradio.assets.AppController;

public class Language {

    public static final String LanguageCode = "LanguageCode";
    public static final String LanguageIndex = "LanguageIndex";

    public static void setLanguageCode(String language) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LanguageCode, language);
        editor.commit();
    }

    /**
     * Stored apart from the code, so the two values can disagree if only one setter is called.
     */
    public static void setLanguageIndex(int language) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Language", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(LanguageIndex, language);
        editor.commit();
    }

    public static String getLanguageCode() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Returns "" until a code has been saved.
        return sharedPreferences.getString(LanguageCode, "");
    }

    public static int getLanguageIndex() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Returns -1 until an index has been saved.
        return sharedPreferences.getInt(LanguageIndex, -1);
    }


}
