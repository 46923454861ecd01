/*
 * Converts dp and sp to pixels and back with the display metrics, reads screen and system bar
 * sizes, and changes the keyboard, the status bar, the navigation bar and the soft-input mode of
 * an activity's window. The status bar is driven by a window flag, while the navigation bar uses
 * decor-view system UI flags. The prepare methods each pair a status bar state with a keyboard
 * resize mode.
 */
package com.elrovex.fling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Unit conversions, screen sizes and window decoration helpers.
 */
public class ScreenUtils {

    /**
     * Converts with the system display density, for callers without a context.
     */
    public static int dpToPx(int dp) {
        // Uses the system display metrics, which ignore any per-context configuration. At density
        // 1.5, 10 dp gives 15 px and 3 dp gives 4.5, which Math.round rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPxFloat(float dp) {
        // Not rounded: 3 dp at density 1.5 stays 4.5.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A dimension resource in dp, for setTextSize(TypedValue.COMPLEX_UNIT_DIP, ...).
     */
    public static float getDimension(Context context, int dimenResId) {
        // getDimension returns pixels after applying the unit in the resource. Dividing by density
        // turns them back into dp: 24dp at density 2 is 48 px, which gives 24.
        return context.getResources().getDimension(dimenResId) / context.getResources().getDisplayMetrics().density;
    }

    public static float getDimensionDp(Context context, int dimenResId) {
        // Alias of getDimension, with the same result.
        return getDimension(context, dimenResId);
    }

    public static float getDimensionInDp(Context context, int dimenResId) {
        // Alias of getDimension, with the same result.
        return getDimension(context, dimenResId);
    }

    /**
     * A dimension resource in sp, for setTextSize(TypedValue.COMPLEX_UNIT_SP, ...).
     */
    public static float getDimensionSp(Context context, int dimenResId) {
        // scaledDensity includes the user's font scale. For example, 16sp at density 2 and font
        // scale 1.15 is 36.8 px, and 36.8 / 2.3 gives 16.
        return context.getResources().getDimension(dimenResId) / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 0 when the platform defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * 0 when the platform defines no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // Looks up a framework-internal dimen by name; getIdentifier returns 0 when the name is
        // not defined, which the check below maps to 0.
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view in the focused window works; flag 0
        // requests no extra hide conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtil.hideKeyboard(activity);
    }

    public static void showKeyboard(Activity activity) {
        KeyboardUtil.showKeyboard(activity);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideNavigation(Activity activity) {
        // Replaces any system UI flags already set on the decor view. IMMERSIVE_STICKY lets an
        // edge swipe show the bars briefly, after which they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showNavigation(Activity activity) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every system UI flag, including ones set by
        // other code.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Hides both the status bar and the navigation bar.
     */
    public static void enterFullScreen(Activity activity) {
        // The two bars are hidden by different mechanisms, so exitFullScreen has to undo both.
        hideStatusBar(activity);
        hideNavigation(activity);
    }

    public static void exitFullScreen(Activity activity) {
        showStatusBar(activity);
        showNavigation(activity);
    }

    /**
     * The start panel is shown full screen.
     */
    public static void prepareStartPanel(Activity activity) {
        hideStatusBar(activity);
        // ADJUST_PAN slides the window instead of resizing it, so the full-screen start layout
        // does not shrink when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Form panels show the status bar and resize above the keyboard, so their fields stay visible.
     */
    public static void prepareFormPanel(Activity activity) {
        showStatusBar(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static void setBackground(View view, Drawable background) {
        // View.setBackground exists from API 16; older platforms need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
