/*
 * Keeps the downloaded design JSON in the private "Desing" preferences file and derives theme
 * values from it. The light-mode flag and the logo banner are parsed once and cached in static
 * fields, while colours are read again on every call. Saving new design text clears both caches,
 * so the next read reflects the new text. The three gradient builders take a colour string and the
 * light-mode flag and return a rectangle GradientDrawable whose second colour depends on the
 * theme.
 */
package com.dorvanix.unicornradio.dataclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.dorvanix.unicornradio.R;
import com.dorvanix.unicornradio.assets.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class Desing {

    public static final String DesingUrl = "http://%s.streamhub.example/account/users.assets/%s/json/%s/design.json";
    public static final String API_NAME = "design";
    public static final String DesingKey = "DesingKey";
    public static final String THEME_NAME = "theme_name";
    public static final String MENU_COLOR = "menu_color";
    public static final String SPLASH_SCREEN = "splash_screen";
    public static final String TABLET_SPLASH_SCREEN = "ipad_splash_screen";
    public static final String LOGO_BANNER = "logobanner";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String BACKGROUND_MENU_COLOR = "menu_background_color";
    public static final String TOP_BAR_COLOR = "top_bar_color";

    /**
     * null means not yet computed: isLightMode() fills it on first use, and saveInPrefrecenc sets
     * it back to null.
     */
    public static Boolean isLightMode;
    private static String logoBanner;

    public static boolean isTabletDevice() {
        return AppController.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    public static void saveInPrefrecenc(String value) {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Desing", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DesingKey, value);
        editor.commit();
        isLightMode = null;
        logoBanner = null;
    }

    public static String getPreference() {
        SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("Desing", Context.MODE_PRIVATE);
        return sharedPreferences.getString(DesingKey, null);
    }

    public static JSONObject getJsonObject(String json){
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When there is no saved design or no theme_name, the failure is caught and false is cached,
     * and it stays false until the next save. Only the exact text "light" gives true.
     */
    public static boolean isLightMode() {
        if (isLightMode == null) {
            try {
                isLightMode = getJsonObject(Desing.getPreference()).getString(THEME_NAME).equals("light");
            }
            catch (Exception ex) {
                ex.printStackTrace();
                isLightMode = false;
            }
        }

        return isLightMode;
    }

    /**
     * Caches "" on any failure, so a missing banner is not looked up again until the next save.
     */
    public static String logoBanner() {
        if (logoBanner == null) {
            try {
                logoBanner = getJsonObject(Desing.getPreference()).getString(LOGO_BANNER);
            } catch (Exception e) {
                e.printStackTrace();
                logoBanner = "";
            }
        }

        return logoBanner;
    }

    /**
     * Returns the named colour field as stored, or "#000000" when the design or the field is
     * missing; nothing is cached.
     */
    public static String getDesingColor(String color){
        try {
            return getJsonObject(Desing.getPreference()).getString(color);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "#000000";
    }

    /**
     * Builds a top-to-bottom gradient from the given colour to a theme gray. Color.parseColor
     * throws IllegalArgumentException for text it cannot read, so color must be a valid colour
     * string.
     */
    public static GradientDrawable getCustomGradient(String color, boolean isLightMode){
        //Second color is a gray depending on the theme
        int color2 = isLightMode ? Color.parseColor("#cccccc") : Color.parseColor("#333333");
        int color1 = Color.parseColor(color);

        int[] colors = {color1,color2};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setCornerRadius(1f);
        //setting as rectangle
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * Builds a bottom-to-top gradient whose start colour is the given colour lightened by 20 in
     * each channel.
     */
    public static GradientDrawable getTapGradient(String color, boolean isLightMode) {
        //Second color is a gray depending on the theme
        int color2 = isLightMode ? Color.parseColor("#eeeeee"):Color.parseColor("#555555");
        int numOrig = Color.parseColor(color);
        int green = (numOrig >> 8) & 0xFF;
        int blue = (numOrig >> 0) & 0xFF;
        int red = (numOrig >> 16) & 0xFF;

        //Lightening each channel by 20, capped at 255
        if(red+20 > 255)
            red = 255;
        else
            red += 20;

        if(green+20 > 255)
            green = 255;
        else
            green += 20;

        if(blue+20 > 255)
            blue = 255;
        else
            blue += 20;

        // Recombines the channels without alpha. For "#102030", red is 16+20=36, green 32+20=52
        // and blue 48+20=68, giving 0x243444 and then "#243444". For "#F0F0F0", all three channels
        // are capped, giving "#ffffff".
        int colorInt = (red <<16) + (green << 8) + (blue << 0);

        // Red is at least 20 after the step above, so colorInt is at least 0x140000 and
        // toHexString always gives six digits, the length parseColor needs for an opaque colour.
        color = "#"+Integer.toHexString(colorInt);
        int color1 = Color.parseColor(color);
        int[] colors = {color1,color2};
        //Setting the gradient drawable to hold that gradient
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientDrawable.setCornerRadius(1f);
        //setting as rectangle
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        return gradientDrawable;
    }

    /**
     * Ignores color. The first two stops are transparent and the last is white or black, so the
     * drawable stays clear toward the top and fades to the theme colour at the bottom.
     */
    public static GradientDrawable getFadeGradient(String color, boolean isLightMode) {
        //Fading from transparent to white or black depending on the theme
        int color2 = isLightMode ? Color.WHITE : Color.BLACK;
        int color1 = Color.TRANSPARENT;
        int[] colors = {color1,color1,color2};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setCornerRadius(1f);
        //setting as rectangle
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientCenter(0,120);
        return gradientDrawable;
    }
}
