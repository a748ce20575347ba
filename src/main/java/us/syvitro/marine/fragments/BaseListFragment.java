package us.syvitro.marine.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.fragment.ScrollbarFragment;

import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.QueueHolder;

public class BaseListFragment extends ScrollbarFragment {

	private QueueHolder musicService;

	@Override
	public void onAttach(@NonNull Context activity) {
		super.onAttach(activity);
		// Only hosts of this type are cast. The cast expects them to implement QueueHolder; other
		// hosts leave musicService null.
		if (activity instanceof BaseMusicServiceActivity)
			musicService = (QueueHolder) activity;
	}

	/**
	 * Returns null when the host is not a BaseMusicServiceActivity, so callers must check.
	 */
	protected IMusicService getMusicPlayer() {
		return musicService != null ? musicService.getMusicService() : null;
	}
}
