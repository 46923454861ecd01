/*
 * A lazily created singleton with view helpers. It picks a background setter from an API level the
 * caller supplies, sums a view's offsets up its parent chain, and sets bottom padding from a dp
 * value.
 */
package com.elrovex.fling.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressWarnings("deprecation")
public final class ViewUtils {

    private static ViewUtils instance;

    private ViewUtils() {

    }

    public static ViewUtils getInstance() {
        if (instance == null) {
            instance = new ViewUtils();
        }
        return instance;
    }

    public void setBackground(View v, Drawable d, int sdk) {

        // setBackground exists from API level 16. Below that, the deprecated setBackgroundDrawable
        // is used, which is why deprecation warnings are suppressed on the class.
        if (sdk >= 16) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public int getRelativeLeft(View myView) {
        // The offset is summed recursively until the parent is the root view, and the root's own
        // offset is not added. For example, left 10 inside a parent at left 20 whose parent is the
        // root gives 30. Each parent below the root is cast to View.
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    public int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    public void updateBottomPadding(View v, int newPaddingInDp) {
        // Only the bottom padding changes; the dp value is converted to pixels with
        // ScreenUtils.dpToPx.
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), ScreenUtils.dpToPx(newPaddingInDp));
    }
}
