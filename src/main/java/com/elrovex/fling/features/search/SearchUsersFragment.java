package com.elrovex.fling.features.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrovex.fling.R;
import com.elrovex.fling.features.shared.BaseActivity;
import com.elrovex.fling.features.shared.BaseFragment;
import com.elrovex.fling.utils.KeyboardUtil;

/**
 * Search field for users. A search adds SearchUsersResultsFragment for the typed term on top of
 * this screen, so back from the results returns here with the term still in the field.
 */
public class SearchUsersFragment extends BaseFragment {

    @Bind(R.id.search_users_input)
    EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_users, container, false);
        ButterKnife.bind(this, rootView);

        // The keyboard's search action starts the search like the search button does.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClick();
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        searchInput.requestFocus();
        KeyboardUtil.showKeyboard(getActivity());
    }

    /**
     * Surrounding spaces are dropped, and a blank term searches nothing.
     */
    @OnClick(R.id.search_users_search_btn)
    public void searchClick() {
        String searchTerm = searchInput.getText().toString().trim();
        if (searchTerm.length() > 0) {
            ((BaseActivity) getActivity()).showFragment(SearchUsersResultsFragment.newInstance(searchTerm), false, true);
        }
    }

    @OnClick(R.id.search_users_back)
    public void onCancelClick() {
        KeyboardUtil.hideKeyboard(getActivity());
        getActivity().onBackPressed();
    }
}
