/*
 * Lets a ListView show a loading footer while more rows are fetched. initPaginationMode must be
 * called first: it inflates the footer, starts the spinner on its R.id.loading child if it has
 * one, hides it and adds it as a footer. showPaginatingFooter then toggles it, swapping the list's
 * bottom padding between zero and the configured amount so only one of footer or padding adds
 * space at the bottom.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AnimationUtils;
import com.elrovex.fling.utils.ScreenUtils;

public class PaginatingListView extends ListView {

    private boolean pagination;
    private int bottomNoPaginationPadding;
    private View footerView;

    public boolean isPagination() {
        return pagination;
    }


    public PaginatingListView(Context context) {
        super(context);
    }

    public PaginatingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaginatingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PaginatingListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initPaginationMode(int bottomPaddingDpWhenNoPagination, @LayoutRes int footerViewId) {
        // Converted to pixels once here, e.g. 16 becomes dpToPx(16), reused whenever the footer is
        // hidden.
        this.bottomNoPaginationPadding = ScreenUtils.dpToPx(bottomPaddingDpWhenNoPagination);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addFooterView below gives it its place in the list.
        this.footerView = inflater.inflate(footerViewId, null, false);

        final View loadingImageView = this.footerView.findViewById(R.id.loading);
        if (loadingImageView != null) {
            loadingImageView.startAnimation(AnimationUtils.getInstance().getRotateAnimation(false));
        }

        this.footerView.setVisibility(View.GONE);

        this.addFooterView(this.footerView);
    }

    public void showPaginatingFooter(boolean val) {
        // Uses footerView directly, so it fails if initPaginationMode has not been called yet.
        this.pagination = val;

        if(val) {
            this.footerView.setVisibility(View.VISIBLE);
            setBottomPadding(0);
        } else {
            setBottomPadding(bottomNoPaginationPadding);
            this.footerView.setVisibility(View.GONE);
        }
    }

    private void setBottomPadding(int val) {
        // Keeps the other three paddings and replaces only the bottom one.
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), val);
        requestLayout();
    }

}
