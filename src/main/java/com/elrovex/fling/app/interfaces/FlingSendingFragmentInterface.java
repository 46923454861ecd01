/*
 * Declares the operations a fling-sending fragment exposes to the code driving it.
 */
package com.elrovex.fling.app.interfaces;

public interface FlingSendingFragmentInterface {
    void resetToOriginal();

    void setUIAlpha(float alpha);

    void showSendFlingHelpText();

    void sendFling();
}
