/*
 * Lists four compose states: composing a fling or reaction, or previewing a photo or video.
 */
package com.elrovex.fling.features.compose;

public enum ViewState {

  COMPOSE_FLING,
  COMPOSE_REACTION,
  PREVIEW_PHOTO,
  PREVIEW_VIDEO
}
