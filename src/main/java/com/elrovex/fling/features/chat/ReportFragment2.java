/*
 * Second step of reporting either a fling or a conversation, with the user typing a reason. Each
 * factory puts exactly one argument into the bundle: newFlingInstance stores the fling as JSON and
 * newConversationInstance stores the jid. onCreateView reads both keys back, so whichever field is
 * non-null picks the hint and the manager that receives the report. After each edit the report
 * button is enabled only when the trimmed text is non-empty. A click pops this flow off the back
 * stack, sends the report and hides the keyboard.
 */
package com.elrovex.fling.features.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.MaterialEditTextWithFont;

public class ReportFragment2 extends BaseFragment
{
    @Bind(R.id.fragment_report2_et_reason_text)
    MaterialEditTextWithFont reasonText;

    @Bind(R.id.fragment_report_bn_report2)
    Button reportButton;

    private DBFling fling;
    private String jid;

    public static ReportFragment2 newFlingInstance(DBFling fling)
    {
        Bundle extras = new Bundle();
        extras.putString("fling", new Gson().toJson(fling));

        ReportFragment2 fragment = new ReportFragment2();
        fragment.setArguments(extras);
        return fragment;
    }

    public static ReportFragment2 newConversationInstance(String jid)
    {
        Bundle extras = new Bundle();
        extras.putString("jid", jid);

        ReportFragment2 fragment = new ReportFragment2();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_report_fling_step2, container, false);
        ButterKnife.bind(this, view);

        // A conversation instance has no "fling" key, so getString returns null and Gson yields
        // null. That leaves fling null and makes isFlingReport false.
        fling = new Gson().fromJson(getArguments().getString("fling"), DBFling.class);
        jid = getArguments().getString("jid");

        // If neither argument was supplied, no hint is set and a click reports nothing.
        if(isFlingReport())
        {
            reasonText.setHint(getString(R.string.report_title_fling));
        }
        else if(isConversationReport())
        {
            reasonText.setHint(getString(R.string.report_title_user));
        }

        reasonText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Whitespace alone does not count as a reason. For example, "   " trims to length
                // 0 and disables the button.
                reportButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The keyboard is opened only when the field actually took focus.
        if(reasonText.requestFocus())
        {
            KeyboardUtil.showKeyboard(getActivity());
        }
    }

    @OnClick(R.id.fragment_report_bn_report2)
    public void reportButtonClicked()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // The count is read before popping. Popping inclusively to the entry at index count-2
        // removes it and every entry above it. For example, with 3 entries, indexes 1 and 2 go and
        // index 0 remains. This needs at least two entries on the stack.
        fm.popBackStack(fm.getBackStackEntryAt(backStackCount - 2).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if(isFlingReport())
        {
            FlingManager.reportFling(fling.getId(), "false", null, reasonText.getText().toString());

            // The count was read before the pop, so 2 means the report flow was the whole back
            // stack. Only then is an analytics event sent: the world tab is logged as World Feed,
            // the following tab as Following Feed, and any other tab logs nothing.
            if(backStackCount == 2)
            {
                if(((HomeActivity) getActivity()).getFeedFragment() != null
                        && ((HomeActivity) getActivity()).getFeedFragment().getSelectedTab() == FeedFragment.TAB_WORLD)
                {
                    Mixpanel.flingReportEvent(getContext(), "World Feed - Fling Reported", fling);
                }
                else if(((HomeActivity) getActivity()).getFeedFragment() != null
                        && ((HomeActivity) getActivity()).getFeedFragment().getSelectedTab() == FeedFragment.TAB_FOLLOWING)
                {
                    Mixpanel.flingReportEvent(getContext(), "Following Feed - Fling Reported", fling);
                }
            }
        }
        else if(isConversationReport())
        {
            // The conversation is reported by jid, with the same fixed arguments and the typed
            // reason used for flings.
            ConversationManager.reportConversation(jid, "false", null, reasonText.getText().toString());
        }

        KeyboardUtil.hideKeyboard(getActivity());
    }

    private boolean isFlingReport()
    {
        return fling != null;
    }

    private boolean isConversationReport()
    {
        return jid != null;
    }
}
