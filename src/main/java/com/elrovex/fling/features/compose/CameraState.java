/*
 * Names which camera is in use: the front one or the back one.
 */
package com.elrovex.fling.features.compose;

public enum CameraState
{
    FRONT,
    BACK
}
