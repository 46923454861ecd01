package com.elrovex.fling.activities;

import android.widget.SeekBar;

/**
 * Keeps flingCount equal to seek bar progress plus 5, and hides the first-name cursor while the
 * bar is dragged.
 */
class SettingsActivity$1 implements SeekBar.OnSeekBarChangeListener {
	final SettingsActivity activity;

	SettingsActivity$1(final SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar,
									final int progress, final boolean fromUser) {
		// Progress 0 gives 5 flings and progress 10 gives 15. Because fromUser is ignored, this
		// also runs for programmatic changes.
		activity.flingCount = progress + 5;
		activity.flingsNumberTextView.setText(String.valueOf(activity
				.flingCount));
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		activity.firstNameEditText.setCursorVisible(false);
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		activity.firstNameEditText.setCursorVisible(true);
	}
}
