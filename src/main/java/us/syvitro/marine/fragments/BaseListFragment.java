package us.syvitro.marine.fragments;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.fragment.ScrollbarFragment;

import us.syvitro.marine.activities.BaseMusicServiceActivity;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.QueueHolder;

public class BaseListFragment extends ScrollbarFragment {

	private QueueHolder queueHolder;

	@Override
	public void onAttach(@NonNull Context activity) {
		super.onAttach(activity);
		// Only hosts of this type are cast. The cast expects them to implement QueueHolder; other
		// hosts leave queueHolder null.
		if (activity instanceof BaseMusicServiceActivity)
			queueHolder = (QueueHolder) activity;
	}

	/**
	 * Returns null when the host is not a BaseMusicServiceActivity, so callers must check.
	 */
	protected IMusicService getMusicPlayer() {
		return queueHolder != null ? queueHolder.getMusicService() : null;
	}
}
