/*
 * Lets the user pick a reason for reporting either a fling or a conversation, decided by which
 * factory filled the arguments: newFlingInstance stores the fling as Gson JSON and
 * newConversationInstance stores a jid. onCreateView restores both, fills a fixed list of four
 * reasons and handles row clicks. Picking one of the first three rows ticks it and enables the
 * report button; picking the last opens ReportFragment2 for the same target. reportButtonClicked
 * sends the report through FlingManager or ConversationManager, may log an analytics event, and
 * pops the whole back stack. Row clicks and the back button share a 200 ms guard so a quick tap on
 * one is not taken right after the other.
 */
package com.elrovex.fling.features.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elrovex.fling.R;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.Reason;
import com.elrovex.fling.features.feed.FeedFragment;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.features.shared.HomeActivity;
import com.elrovex.fling.managers.ConversationManager;
import com.elrovex.fling.managers.FlingManager;
import com.elrovex.fling.utils.KeyboardUtil;
import com.elrovex.fling.utils.Mixpanel;
import com.elrovex.fling.views.TextViewWithFont;

import java.util.ArrayList;

public class ReportFragment extends BaseFragment {

    /**
     * Milliseconds a row click must wait after the last accepted row click or close click, and a
     * close click after the last accepted row click.
     */
    private static final long MIN_TOUCH_TIME_DIFF = 200;

    /**
     * Time of the last accepted row click, 0 until one happens; closeReportFling reads it to drop
     * a close tap that comes too soon.
     */
    private long lastItemClickTime;

    /**
     * Time of the last accepted close click; row clicks within MIN_TOUCH_TIME_DIFF of it are
     * ignored.
     */
    private long lastCloseButtonClickTime;

    private ReportReasonsAdapter adapter;

    private final ArrayList<Reason> reasons = new ArrayList<>();

    private DBFling fling;

    private String jid;

    /**
     * Index into reasons of the last clicked row; null until a row is clicked.
     */
    private Integer selectedReason = null;

    @Bind(R.id.toolbar_title)
    TextViewWithFont toolbarTitle;

    @Bind(R.id.toolbar_back)
    ImageView toolbarBack;

    @Bind(R.id.report_title)
    TextView reportTitle;

    @Bind(R.id.fragment_report_lv_reasons)
    ListView listView;

    @Bind(R.id.fragment_report_bn_report)
    Button reportButton;

    /**
     * The fling travels as a JSON string and is restored with Gson in onCreateView; no jid is set,
     * so isConversationReport stays false.
     */
    public static ReportFragment newFlingInstance(DBFling fling) {
        Bundle bundle = new Bundle();
        bundle.putString("fling", new Gson().toJson(fling));
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ReportFragment newConversationInstance(String jid) {
        Bundle bundle = new Bundle();
        bundle.putString("jid", jid);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_report_fling_step1, mContainer, false);
        ButterKnife.bind(this, view);
        // Only one factory sets an argument, so the absent key yields null and exactly one of
        // fling and jid decides the kind of report.
        fling = new Gson().fromJson(getArguments().getString("fling"), DBFling.class);
        jid = getArguments().getString("jid");

        toolbarTitle.setText(R.string.report);
        toolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.black_alt));
        toolbarTitle.setTextSize(22);

        if (isFlingReport()) {
            reportTitle.setText(getString(R.string.report_title_fling));
        } else if (isConversationReport()) {
            reportTitle.setText(getString(R.string.report_title_user));
        }


        // Order matters: the row listener treats the last entry ("other") as the one that opens
        // the second step, and reportButtonClicked picks a reason by the clicked position.
        reasons.add(new Reason(getResources().getString(R.string.report_reason_nudity), "nudity"));
        reasons.add(new Reason(getResources().getString(R.string.report_reason_spam), "spam"));
        reasons.add(new Reason(getResources().getString(R.string.report_reason_violence), "violence"));
        reasons.add(new Reason(getResources().getString(R.string.report_reason_other), "other"));
        adapter = new ReportReasonsAdapter(getActivity(), 0, reasons);

        toolbarBack.setImageResource(R.drawable.cancel_red);
        toolbarBack.setMaxHeight(24);
        toolbarBack.setMaxWidth(24);

        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View mView, int position, long l) {
                // A row click within 200 ms of a close click is dropped; e.g. close at t=1000 and
                // row at t=1150 gives 150 < 200, so nothing happens.
                if (System.currentTimeMillis() - lastCloseButtonClickTime < MIN_TOUCH_TIME_DIFF) {
                    return;
                }
                // Same guard against a quick repeated row click; only accepted clicks move
                // lastItemClickTime forward.
                if (System.currentTimeMillis() - lastItemClickTime < MIN_TOUCH_TIME_DIFF) {
                    return;
                } else {
                    lastItemClickTime = System.currentTimeMillis();
                }
                selectedReason = position;
                // Clears the tick on every row but the last; with four reasons i runs from 0 to 2.
                for (int i = 0; i < adapter.getCount() - 1; i++) {
                    ImageView iv = (ImageView) listView.getChildAt(i).findViewById(R.id.row_report_reason_iv_tick);
                    iv.setVisibility(View.INVISIBLE);
                }
                // The last reason ("other") opens the second report step
                if (position == adapter.getCount() - 1) {
                    if (isFlingReport()) {
                        ((HomeActivity)getActivity()).showFragment(ReportFragment2.newFlingInstance(fling));
                    } else if (isConversationReport()) {
                        ((HomeActivity)getActivity()).showFragment(ReportFragment2.newConversationInstance(jid));
                    }
                    // Moving to the second step disables reporting here and turns the close icon
                    // into a back arrow; closeReportFling restores the cancel icon.
                    reportButton.setEnabled(false);
                    toolbarBack.setImageResource(R.drawable.back_arrow_red);
                } else {
                    ImageView iv = (ImageView) mView.findViewById(R.id.row_report_reason_iv_tick);
                    iv.setVisibility(View.VISIBLE);
                    reportButton.setEnabled(true);
                }
            }
        });
        return view;
    }

    @OnClick(R.id.toolbar_back)
    public void closeReportFling() {

        // A close tap within 200 ms of a row click is ignored, mirroring the guard in the row
        // listener.
        if (System.currentTimeMillis() - lastItemClickTime < MIN_TOUCH_TIME_DIFF) {
            return;
        } else {
            lastCloseButtonClickTime = System.currentTimeMillis();
        }
        // After going back, the keyboard is hidden and the icon reset to cancel for when this step
        // shows again.
        getActivity().onBackPressed();
        KeyboardUtil.hideKeyboard(getActivity());
        toolbarBack.setImageResource(R.drawable.cancel_red);
    }

    @OnClick(R.id.fragment_report_bn_report)
    public void reportButtonClicked() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (isFlingReport()) {
            // The uuid of the reason at the selected row is sent as the report reason.
            FlingManager.reportFling(fling.getId(), "false", reasons.get(selectedReason).getUuid(), null);
            // Analytics are sent only when this is the sole back stack entry. The world tab logs
            // the World feed, the following tab the Following feed, and other tabs log nothing.
            if (fm.getBackStackEntryCount() == 1) {
                if (((HomeActivity) getActivity()).getFeedFragment() != null &&
                        ((HomeActivity) getActivity()).getFeedFragment().getSelectedTab() == FeedFragment.TAB_WORLD) {
                    Mixpanel.flingReportEvent(getContext(), "World Feed - Fling Reported", fling);
                } else if (((HomeActivity) getActivity()).getFeedFragment() != null &&
                        ((HomeActivity) getActivity()).getFeedFragment().getSelectedTab() == FeedFragment.TAB_FOLLOWING) {
                    Mixpanel.flingReportEvent(getContext(), "Following Feed - Fling Reported", fling);
                }
            }
        } else if (isConversationReport()) {
            // Conversation reports send the same reason uuid, keyed by jid, and log no analytics.
            ConversationManager.reportConversation(jid, "false", reasons.get(selectedReason).getUuid(), null);
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, closing this step
        // and any earlier screens on the stack.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    /**
     * True only when the fragment was created through newFlingInstance.
     */
    private boolean isFlingReport() {
        return fling != null;
    }


    /**
     * True only when a jid was supplied through newConversationInstance.
     */
    private boolean isConversationReport() {
        return jid != null;
    }

}
