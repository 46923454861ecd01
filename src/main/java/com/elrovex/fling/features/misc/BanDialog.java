/*
 * Shows a modal notice with a guidelines link that back presses and outside taps cannot dismiss;
 * binding happens after the content view is set so the click handler finds its view.
 */
package com.elrovex.fling.features.misc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;

class BanDialog extends Dialog {

    public BanDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView; the transparent window
        // background lets the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ban);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.dialog_ban_guidelines)
    public void guidelinesClick() {
        // Opens a fixed web page in whatever app handles ACTION_VIEW, using the dialog's context.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://support.app.example/guidelines/")));
    }
}
