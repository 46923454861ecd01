package com.elrovex.fling.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.f.a.a_2;
import com.f.a.b_2;
import com.f.a.d;
import com.f.a.s;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.SendTextFlingActivity;
import com.elrovex.fling.utils.SendingFlingBundle;

/**
 * Shows the text to send. Tapping the background passes sendingFlingBundle on to
 * SendTextFlingActivity.
 */
public class FlingTextFragment extends Fragment {

    @InjectView(R.id.editTextTextFlingToSend)
    TextView editTextTextToSend;

    @InjectView(R.id.textViewNumberOfLetters)
    TextView textViewNumberOfLetters;


    SendingFlingBundle sendingFlingBundle;

    /**
     * Builds and returns a new fragment rather than setting up this one. The
     * "sending_fling_bundle" key must match the one read in onCreate.
     */
    public Fragment newInstance(SendingFlingBundle sendingFlingBundle) {
        FlingTextFragment fragment = new FlingTextFragment();
        Bundle args = new Bundle();
        args.putParcelable("sending_fling_bundle", sendingFlingBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, sendingFlingBundle stays null.
            sendingFlingBundle = getArguments().getParcelable("sending_fling_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_fling,container,false);
        ButterKnife.inject(this,view);
        com.f.c.a_2.a(editTextTextToSend,1f);
        return view;
    }

    @OnClick(R.id.backgroundTextFlingSend)
    public void backgroundTextFlingSendOnClick() {
        fadeOutAndSend();
    }

    // Fades the text out, then opens SendTextFlingActivity
    private void fadeOutAndSend() {
        d animatorSet = new d();
        // Targets the "alpha" property of the text, going from 1f to 0f, with the 100L set on the
        // next line.
        animatorSet.a(new a_2[]{s.a(editTextTextToSend,"alpha",new float[]{1f,0f})});
        animatorSet.b(100L).a();
        // Only callback b acts. The other three are left empty.
        animatorSet.a(new b_2() {
            @Override
            public void a(a_2 animator) {

            }

            @Override
            public void b(a_2 animator) {
                Intent sendTextFlingIntent = new Intent(getActivity(),SendTextFlingActivity.class);
                // This flag and overridePendingTransition(0,0) below both turn off the transition.
                // REORDER_TO_FRONT brings back an existing SendTextFlingActivity instead of
                // stacking a new one.
                sendTextFlingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                sendTextFlingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                sendTextFlingIntent.putExtra("sending_fling_bundle", sendingFlingBundle);
                startActivity(sendTextFlingIntent);
                getActivity().overridePendingTransition(0,0);
                // Only for sequence 1 is the host activity finished. Otherwise it stays behind the
                // new one.
                if (sendingFlingBundle.getSequence()==1) {
                    getActivity().finish();
                }
            }

            @Override
            public void c(a_2 animator) {

            }

            @Override
            public void d(a_2 animator) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        com.f.c.a_2.a(editTextTextToSend,1f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the injected views. They are unusable until the next onCreateView.
        ButterKnife.reset(this);
    }
}
