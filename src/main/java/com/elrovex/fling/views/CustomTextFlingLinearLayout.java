/*
 * Wraps one white text view in a padded background to display a text message, with the layout
 * style read from attributes choosing between two looks. Style 0, which the one-argument
 * constructor also yields, uses a gradient background, 30dp padding and a text size from
 * resources. Any other style uses a chat background, 10dp padding and the default text size.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.AttributeUtils;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.ScreenUtils;

public class CustomTextFlingLinearLayout extends LinearLayout {

    private CustomFontTextView textView;
    private Context context;
    private int layoutStyle;

    public CustomTextFlingLinearLayout(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public CustomTextFlingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutStyle = AttributeUtils.getLayoutStyle(context, attrs);
        initLayout();
    }

    public CustomTextFlingLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        layoutStyle = AttributeUtils.getLayoutStyle(context, attrs);
        initLayout();
    }

    private void initLayout(){
        int padding = ScreenUtils.dpToPx( 30, context);
        if(layoutStyle == 0){
            ScreenUtils.setBackground( this, context.getResources().getDrawable( R.drawable.my_gradient_action_bar));
            setPadding(padding, padding, padding, padding);
        }
        else{
            padding = ScreenUtils.dpToPx(10, context);
            ScreenUtils.setBackground( this, context.getResources().getDrawable( R.drawable.my_chat_text_fling_back));
            setPadding(padding, padding, padding, padding);
        }
        createTextView();
        addView(textView);
    }

    private void createTextView(){
        textView = new CustomFontTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(layoutParams);
        textView.setTextColor(context.getResources().getColor(android.R.color.white));
        textView.setTypeface(FontUtils.getTypeface(context, 0));
        // No extra fixed spacing; each line is 1.19 times its normal height.
        textView.setLineSpacing(0f, 1.19f);
        // The single-argument setTextSize reads the value in sp units.
        if(layoutStyle == 0) textView.setTextSize(ScreenUtils.getDimension(context, R.dimen.send_fling_text_fling_font_size));

    }

    /**
     * Only replaces the text; size, font and padding stay as set during construction.
     */
    public void setText(String text){
        textView.setText(text);
    }

}
