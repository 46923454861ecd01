/*
 * Shows the text to be sent, and on a tap of the background fades that text out before opening
 * SendTextFlingActivity with the fragment's SendingFlingBundle. The bundle travels under the key
 * "sending_fling_bundle" from newInstance into the arguments, is read back in onCreate and passed
 * on as the intent extra. The text's alpha is set back to 1 on view creation and on resume,
 * because the fade leaves it at 0.
 */
package com.elrovex.fling.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Bind;
import butterknife.OnClick;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrovex.fling.R;
import com.elrovex.fling.activities.SendTextFlingActivity;
import com.elrovex.fling.utils.SendingFlingBundle;

public class FlingTextFragment extends Fragment {

    @Bind(R.id.editTextTextFlingToSend)
    TextView editTextTextToSend;

    @Bind(R.id.textViewNumberOfLetters)
    TextView textViewNumberOfLetters;


    SendingFlingBundle sendingFlingBundle;

    /**
     * Builds a new fragment rather than setting up this one; the bundle reaches it only through
     * the arguments under the shared key.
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
            // Without arguments the field stays null, and onAnimationEnd later calls getSequence
            // on it.
            sendingFlingBundle = getArguments().getParcelable("sending_fling_bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_fling,container,false);
        ButterKnife.bind(this,view);
        // Starts the text fully opaque so the fade always runs from 1 to 0.
        ViewHelper.setAlpha(editTextTextToSend,1f);
        return view;
    }

    @OnClick(R.id.backgroundTextFlingSend)
    public void backgroundTextFlingSendOnClick() {
        fadeOutAndSend();
    }

    // Fades the text out, then opens SendTextFlingActivity
    private void fadeOutAndSend() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(editTextTextToSend,"alpha",new float[]{1f,0f})});
        // The fade lasts 100 ms, and the new activity is started only after it ends.
        animatorSet.setDuration(100L).start();
        // Only onAnimationEnd acts. The other three are left empty.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Intent sendTextFlingIntent = new Intent(getActivity(),SendTextFlingActivity.class);
                sendTextFlingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // If SendTextFlingActivity already exists in the task, it is brought forward
                // instead of being stacked again.
                sendTextFlingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                sendTextFlingIntent.putExtra("sending_fling_bundle", sendingFlingBundle);
                startActivity(sendTextFlingIntent);
                // Zero resources for both sides suppress the switch animation, so the fade is the
                // only visible transition.
                getActivity().overridePendingTransition(0,0);
                // Only for sequence 1 is the host activity closed; for any other value it stays
                // behind the new one.
                if (sendingFlingBundle.getSequence()==1) {
                    getActivity().finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen brings the faded-out text back.
        ViewHelper.setAlpha(editTextTextToSend,1f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
