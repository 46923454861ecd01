/*
 * A toolbar with two text tabs, world and following, plus an indicator image that slides beneath
 * the selected tab. The fields are bound in onFinishInflate, so the children must come from the
 * XML that inflates this view. Each click handler acts only when it switches away from the current
 * tab. It flips worldSelected, animates the indicator to centre under the clicked tab, makes the
 * clicked tab's font semibold and the other light, and then reports the new tab to the listener if
 * one is set.
 */
package com.elrovex.fling.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;

public class ToolbarHome extends RelativeLayout {

    @Bind(R.id.toolbar_home_tv_world) TextViewWithFont world;
    @Bind(R.id.toolbar_home_tv_following) TextViewWithFont following;
    @Bind(R.id.toolbar_home_iv_indicator) ImageView indicator;

    /**
     * Starts true, so clicking world before any following click does nothing.
     */
    private boolean worldSelected = true;
    private static final long ANIM_LENGTH = 250;
    /**
     * These are the values passed to OnChangeListener.onChange.
     */
    private static final int TAB_WORLD = 0;
    private static final int TAB_FOLLOWING = 1;

    private OnChangeListener onChangeListener;

    public ToolbarHome(Context context) {
        super(context);
    }

    public ToolbarHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolbarHome(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only after inflation finishes. The constructors cannot
        // bind, because the views are not there yet.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.toolbar_home_tv_following) public void followingClick() {
        if (worldSelected) {
            worldSelected = false;
            // Centres the indicator under the tab. For a tab at x 200 with width 100 and an
            // indicator 20 wide, x is 200 + 50 - 10 = 240. The widths are halved with integer
            // division, so a width of 101 gives 50.
            float x = following.getX() + (following.getWidth() / 2) - indicator.getWidth() / 2;
            indicator.animate().x(x).setDuration(ANIM_LENGTH).start();
            following.setFont("DomusTitling-Semibold.otf");
            world.setFont("DomusTitling-Light.otf");
            // With no listener set, the visual switch still happens but nothing is reported.
            if (onChangeListener != null) onChangeListener.onChange(TAB_FOLLOWING);
        }
    }

    @OnClick(R.id.toolbar_home_tv_world) public void worldClick() {
        if (!worldSelected) {
            worldSelected = true;
            float x = world.getX() + (world.getWidth() / 2) - indicator.getWidth() / 2;
            indicator.animate().x(x).setDuration(ANIM_LENGTH).start();
            world.setFont("DomusTitling-Semibold.otf");
            following.setFont("DomusTitling-Light.otf");
            if (onChangeListener != null) onChangeListener.onChange(TAB_WORLD);
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one and null removes it.
     */
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }


    /**
     * tab is TAB_WORLD (0) or TAB_FOLLOWING (1).
     */
    public interface OnChangeListener {
        void onChange(int tab);
    }
}
