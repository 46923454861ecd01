/*
 * Activity that styles two single-line, centered, white-text EditTexts in the same way and lets
 * AutofitHelper size their text to fit. It keeps each field's height at 1.7 times its current text
 * size. The first field's height is recomputed after every edit through a TextWatcher. Pressing
 * the button copies the first field's text into the second and recomputes that field's height.
 * Each recompute logs the height and text size at error level.
 */
package com.elrovex.fling.test;

import me.grantland.widget.AutofitHelper;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.utils.FontUtils;
import com.elrovex.fling.utils.ScreenUtils;

public class TestActivity extends Activity {
    @Bind(R.id.editText1)
    EditText mEditText1;
    @Bind(R.id.editText2)
    EditText mEditText2;
    @Bind(R.id.button)
    Button mButton;
    int padding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // Must come after setContentView, because ButterKnife looks up the bound views in the
        // inflated layout.
        ButterKnife.bind(this);

        // Horizontal padding for both fields, converted once from 20dp to pixels and reapplied
        // whenever a height is recomputed.
        padding = ScreenUtils.dpToPx(20, this);

        //EditText formatting 1
        mEditText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ScreenUtils.getDimensionDp(this,R.dimen.caption_view_text_size));
        mEditText1.setPadding(padding, 0, padding, 0);
        // getTextSize returns pixels, so the height is in pixels too. A 40px text size gives
        // (int)(40 * 1.7) = 68px. Writing the layout params directly replaces the height the
        // layout declared.
        mEditText1.getLayoutParams().height = (int) (mEditText1.getTextSize() * 1.7f);
        mEditText1.setSingleLine(true);
        mEditText1.setTypeface(FontUtils.getTypeface(this, 2));
        mEditText1.setTextColor(this.getResources().getColor(android.R.color.white));
        mEditText1.setGravity(Gravity.CENTER);
        mEditText1.setHintTextColor(this.getResources().getColor(android.R.color.white));
        ScreenUtils.setBackground(mEditText1, this.getResources().getDrawable(R.drawable.my_caption_view_background));
        mEditText1.setGravity(Gravity.CENTER);

        //EditText formatting 2
        mEditText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ScreenUtils.getDimensionDp(this,R.dimen.caption_view_text_size));
        mEditText2.setPadding(padding, 0, padding, 0);
        mEditText2.getLayoutParams().height = (int) (mEditText2.getTextSize() * 1.7f);
        mEditText2.setSingleLine(true);
        mEditText2.setTypeface(FontUtils.getTypeface(this, 2));
        mEditText2.setTextColor(this.getResources().getColor(android.R.color.white));
        mEditText2.setGravity(Gravity.CENTER);
        mEditText2.setHintTextColor(this.getResources().getColor(android.R.color.white));
        ScreenUtils.setBackground(mEditText2, this.getResources().getDrawable(R.drawable.my_caption_view_background));
        mEditText2.setGravity(Gravity.CENTER);

        // Only mEditText1 gets a watcher; mEditText2 is resized only in onButtonClick.
        mEditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after each edit so the height follows the current text size. If
                // autofit has brought the size down to 30px, the height becomes (int)(30 * 1.7) =
                // 51px.
                mEditText1.getLayoutParams().height = (int) (mEditText1.getTextSize() * 1.7f);
                Log.e("TAG", "mEditText1 height: " + mEditText1.getLayoutParams().height);
                Log.e("TAG", "mEditText1 text size: " + mEditText1.getTextSize());
                mEditText1.setPadding(padding, 0, padding, 0);
            }
        });

        // AutofitHelper adjusts each field's text size so the text fits its width, computing that
        // size to a precision of 0.01.
        AutofitHelper.create(mEditText1).setPrecision(0.01f);

        AutofitHelper.create(mEditText2).setPrecision(0.01f);

    }

    @OnClick(R.id.button)
    public void onButtonClick() {
        // Copies a plain String, so any spans in the first field are not carried over.
        mEditText2.setText(mEditText1.getText().toString());
        // Same height rule as in onCreate, using whatever text size the field has at this point.
        mEditText2.getLayoutParams().height = (int) (mEditText2.getTextSize() * 1.7f);
        Log.e("TAG", "mEditText2 height: " + mEditText2.getLayoutParams().height);
        Log.e("TAG", "mEditText2 text size: " + mEditText2.getTextSize());
        mEditText2.setPadding(padding, 0, padding, 0);
    }
}
