/*
 * Builds each profile row from a DBFling. It recycles row_profile views through a
 * ProfileViewHolder kept in the view's tag and resets the row's geometry. It then picks a state
 * code from the fling's id, its refling flag, and its original user compared with the current
 * user, and passes that state to ProfileRowHelper for layout, data and click handling.
 */
package com.elrovex.fling.features.profile;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elrovex.fling.R;
import com.elrovex.fling.app.interfaces.FlingEventListener;
import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBRegistrationData;
import com.elrovex.fling.managers.UserManager;
import com.elrovex.fling.utils.ScreenUtils;

import java.util.List;

public class ProfileFlingsAdapter extends ArrayAdapter<DBFling> {

    private LayoutInflater inflater;

    protected int adapterType;

    private String profileName;

    public FlingEventListener mFlingEventListener;

    /**
     * Read once from UserManager in the constructor, and replaced only by setCurrentUser. getView
     * always uses its location's country and, for flings with an original user, its id, so it must
     * be non-null by then.
     */
    private DBRegistrationData currentUser;

    public ProfileFlingsAdapter(Context context, int resource, List<DBFling> objects,
                                @Nullable FlingEventListener associatedFragment, int adapterType, String profileName) {
        super(context, resource, objects);
        this.adapterType = adapterType;
        this.profileName = profileName;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFlingEventListener = associatedFragment;
        currentUser = UserManager.getCurrentUser();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DBFling fling = getItem(position);
        ProfileViewHolder holder;
        if (convertView != null) {
            holder = (ProfileViewHolder) convertView.getTag();
        } else {
            // Inflating with parent but without attaching gives the row layout params, which the
            // height reset below edits.
            convertView = inflater.inflate(R.layout.row_profile, parent, false);
            holder = new ProfileViewHolder(convertView);
            convertView.setTag(holder);
        }

        //Reset position, scale and height of the recycled row
        convertView.setX(0);
        convertView.setScaleY(1);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // The height is set on the existing params object, with 63 dp converted to pixels for the
        // screen.
        params.height = ScreenUtils.dpToPx(63);

        int state;
        // State -1 takes precedence over every other case whenever the fling has media and a
        // negative id, even if it is a refling.
        if (fling.getMedia() != null && fling.getId() != null && fling.getId() < 0) {
            state = -1;
        } else if (fling.getIsRefling() != null && fling.getIsRefling()) {
            // For a refling, 4 means the current user is the original author, and 1 covers any
            // other or unknown original user. A non-refling whose original user has a different id
            // gets 3, and one with no original user gets 0.
            if (fling.getOriginal_user() != null && fling.getOriginal_user().getId().equals(currentUser.getId())) {
                state = 4;
            } else {
                state = 1;
            }
        } else if (fling.getOriginal_user() != null && !fling.getOriginal_user().getId().equals(currentUser.getId())) {
            state = 3;
        } else {
            state = 0;
        }
        ProfileRowHelper.setUpRowForState(state, holder);
        ProfileRowHelper.populateWithData(fling, holder, state, getContext(), adapterType, profileName, currentUser.getLocation().getCountry());
        ProfileRowHelper.setUpClickListeners(fling, holder, state, getContext(), this, adapterType);
        return convertView;
    }

    public void setProfileName(String firstName) {
        // Rows already drawn keep the old name until getView binds them again.
        profileName = firstName;
    }

    public void setCurrentUser(DBRegistrationData cUser) {
        currentUser = cUser;
    }
}
