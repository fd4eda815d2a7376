/*
 * Builds an AlertDialog from settings gathered by chained setters, each returning this. Nothing is
 * shown until show() turns them into a dialog, so setters called afterwards do not change it. The
 * progress type adds an indeterminate spinner as the dialog's view; the other type has only text
 * and buttons. Button taps reach the listeners with this helper passed back, so a listener can
 * call dismiss(), which closes the last dialog show() made.
 */
package com.dorvanix.unicornradio.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a title, a text and up to two buttons; the progress kind shows a bar instead.
 */
public class AlertHelper {
    public static final int NORMAL_TYPE = 0;
    /**
     * Compared only in show(); any other type gets no bar.
     */
    public static final int PROGRESS_TYPE = 5;

    public interface OnAlertHelperClickListener {
        void onClick(AlertHelper alertHelper);
    }

    /**
     * An inner class, so each instance belongs to one helper; its color is read only while show()
     * runs.
     */
    public class ProgressHelper {
        /**
         * Null keeps the bar's default tint.
         */
        private Integer barColor;

        public void setBarColor(int color) {
            barColor = color;
        }
    }

    private final Activity activity;
    private final int type;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private String titleText, contentText, confirmText, cancelText;
    private Typeface typeface;
    private boolean cancelable = true;
    private OnAlertHelperClickListener confirmClickListener, cancelClickListener;
    /**
     * Set by show() and replaced on each call; dismiss() acts only on this one.
     */
    private AlertDialog dialog;

    public AlertHelper(Activity activity) {
        this(activity, NORMAL_TYPE);
    }

    public AlertHelper(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public AlertHelper setTitleText(String text) {
        titleText = text;
        return this;
    }

    public AlertHelper setContentText(String text) {
        contentText = text;
        return this;
    }

    public AlertHelper setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public AlertHelper setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public AlertHelper setFontStyle(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public AlertHelper setConfirmClickListener(OnAlertHelperClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public AlertHelper setCancelClickListener(OnAlertHelperClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public AlertHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        // A null title or text passes straight through; cancelable decides whether the user can
        // cancel the dialog without a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(titleText).setMessage(contentText).setCancelable(cancelable);
        if (type == PROGRESS_TYPE) {
            ProgressBar bar = new ProgressBar(activity);
            if (progressHelper.barColor != null) {
                bar.setIndeterminateTintList(ColorStateList.valueOf(progressHelper.barColor));
            }
            builder.setView(bar);
        }
        // A button appears only when its text was set; a listener set without text is never used.
        if (confirmText != null) {
            builder.setPositiveButton(confirmText, listener(confirmClickListener));
        }
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, listener(cancelClickListener));
        }
        // builder.show() creates the dialog's views, which must exist before the message and
        // buttons can be looked up.
        dialog = builder.show();
        if (typeface != null) {
            for (TextView view : new TextView[]{dialog.findViewById(android.R.id.message), dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE)}) {
                // A button that was never added comes back null and is skipped.
                if (view != null) view.setTypeface(typeface);
            }
        }
    }

    /**
     * The wrapped listener may be null; the button still closes the dialog as AlertDialog buttons
     * do, and only the callback is skipped.
     */
    private DialogInterface.OnClickListener listener(final OnAlertHelperClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (listener != null) {
                    listener.onClick(AlertHelper.this);
                }
            }
        };
    }

    public void dismiss() {
        // Calling this before show() does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
