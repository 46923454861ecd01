package com.elrovex.fling.views;

/**
 * Empty package-private class that declares no members and holds no state.
 */
class TestRelativeLayout {
}
