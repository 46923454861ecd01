package com.elrovex.fling.app.interfaces;

import com.elrovex.fling.data.models.DBUser;

/**
 * Contains event callbacks for Fling <i>lifecycle</i> events, such as deletion and profile closing.
 */
public interface FlingEventListener {

    /**
     * Invoked when the user wishes to delete his Fling. Implementer should initiate the deletion.
     */
    void flingDeleted(boolean deletionConfirmed);

    /**
     * Invoked when the user wishes to close this profile.
     *
     * @param user The user of the closing profile.
     */
    void closedProfile(DBUser user);
}
