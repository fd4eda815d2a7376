/*
 * Eagerly created singleton whose static getDrawable passes straight to
 * ResourcesCompat.getDrawable with a null theme.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class DeprecateHelper {
    private static final DeprecateHelper ourInstance = new DeprecateHelper();

    public static DeprecateHelper getInstance() {
        return ourInstance;
    }

    private DeprecateHelper() {
    }

    public static Drawable getDrawable(Resources resources, int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }
}
