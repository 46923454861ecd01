package com.elrovex.fling.views;

/**
 * Implemented by pagers whose swiping can be turned off and on.
 */
public interface ViewPagerEnablingInterface {

    /**
     * @param enabled If false - swiping of viewpager is disabled, if true - enabled
     */
    void setPagingEnabled(boolean enabled);

}
