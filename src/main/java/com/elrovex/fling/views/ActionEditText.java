/*
 * EditText that clears IME_FLAG_NO_ENTER_ACTION after the framework fills in the EditorInfo, so
 * the keyboard shows the field's action key even for a multi-line input type.
 */
package com.elrovex.fling.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Multi-line text field whose keyboard shows its action key (done) instead of a new-line key.
 */
public class ActionEditText extends EditText {

    public ActionEditText(Context context) {
        super(context);
    }

    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The flag is cleared after super because super sets it for multi-line fields; clearing it
        // earlier would be undone. The key then sends an editor action instead of a new line.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
