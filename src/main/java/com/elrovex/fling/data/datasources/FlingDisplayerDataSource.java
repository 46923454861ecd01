/*
 * Contract a fling viewer uses to step through items: it forwards tap, block, report and hide
 * events and reads the current fling, user, hashtag and media URLs at an offset.
 */
package com.elrovex.fling.data.datasources;

import com.elrovex.fling.data.models.DBFling;
import com.elrovex.fling.data.models.DBUser;

public interface FlingDisplayerDataSource {
    boolean onTap();

    void onBlock();

    void onReport();

    void onLoadedFull();

    void onHide();

    boolean isCurrentFlingText();

    int getMixpanelSourceType();

    boolean supportsReactions();

    DBUser getCurrentUser();

    DBFling getCurrentFling();

    String getCurrentHashtag();

    String getUrlAtOffset(int index);

    String getProgressiveUrlAtOffset(int index);
}
