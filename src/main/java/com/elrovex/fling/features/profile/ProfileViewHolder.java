/*
 * Holds direct references to the child views of one profile row, so code that fills the row can
 * reach them without repeated lookups. Each field carries the resource id it is found under. The
 * constructor hands the row view to ButterKnife, which fills all these fields in one pass.
 */
package com.elrovex.fling.features.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elrovex.fling.R;
import com.elrovex.fling.views.CheckableImageView;
import com.elrovex.fling.views.MyCircleImageView;

/**
 * A plain holder object rather than a RecyclerView.ViewHolder; the caller keeps it alongside the
 * row view it was built from.
 */
public class ProfileViewHolder {
	
	/**
	 * Fields are package-private because the binder in the same package assigns them directly,
	 * which ButterKnife requires; making any of them private breaks binding.
	 */
	@Bind(R.id.row_profile_alpha) View alpha;
	
	@Bind(R.id.row_profile_hold_to_view) TextView holdToView;
	
	@Bind(R.id.row_profile_main_layout) RelativeLayout mainLayout;
	
	@Bind(R.id.row_profile_state_sent_container) LinearLayout stateSentContainer;
	@Bind(R.id.row_profile_state_being_sent_container) LinearLayout stateBeingSentContainer;
	@Bind(R.id.row_profile_state_reflung_container) RelativeLayout stateReflungContainer;
	@Bind(R.id.row_profile_state_failed_container) LinearLayout stateFailedContainer;
	
	@Bind(R.id.row_profile_reflung) CheckableImageView reflungIcon;
	@Bind(R.id.row_profile_reflung_count) TextView reflingCountNotMyFling;
	@Bind(R.id.row_profile_reactions_icon) ImageView reactionsIcon;
	@Bind(R.id.row_profile_reactions_count) TextView reactionsCount;
	@Bind(R.id.row_profile_follow) CheckableImageView followInReflung;
	@Bind(R.id.row_profile_reflung_by_name) TextView reflungByName;
	
	@Bind(R.id.row_profile_fling_image) MyCircleImageView flingImage;
	
	@Bind(R.id.row_profile_menu) ImageView menu;
	@Bind(R.id.row_profile_refling_count) TextView reflingCountMyFling;
	
	@Bind(R.id.row_profile_reflung_age) TextView reflungAge;
	@Bind(R.id.row_profile_reflung_country) TextView reflungCountry;
	
	@Bind(R.id.row_profile_sent_age) TextView ageOfSentFling;
	@Bind(R.id.row_profile_being_sent_age) TextView ageOfBeingSentFling;
	@Bind(R.id.row_profile_sent_country) TextView countryOfSentFling;
	@Bind(R.id.row_profile_being_sent_country) TextView countryOfBeingSentFling;
	@Bind(R.id.row_profile_username) TextView usernameOfReflungPerson;
	@Bind(R.id.row_profile_views_count) TextView viewCount;
	
	
    /**
     * Every bound id must exist in the given view, or construction fails with an exception from
     * the binder.
     */
    public ProfileViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
    
}
