/*
 * Handles taps and row menus in the recently played list, reaching the fragment through the
 * RecentlyPlayedCallbacks it was built with.
 */
package us.syvitro.marine.fragments;

import android.view.View;

import app.core.listener.ItemActionListener;
import app.model.Song;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.adapter.PlayQueueAdapter;

class RecentlyPlayedListener implements ItemActionListener {

    final PlayQueueFragment.RecentlyPlayedCallbacks outer;

    RecentlyPlayedListener(PlayQueueFragment.RecentlyPlayedCallbacks recentlyPlayedCallbacks) {
        outer = recentlyPlayedCallbacks;
    }

    /**
     * Plays from the recent list's current songs, reading the adapter from recentView at click
     * time so later setSongs calls are seen.
     */
    @Override
    public void onItemClick(View view, int position) {
        ((PlayQueueActivity) outer.fragment.activity).playQueueItem(position,
                ((PlayQueueAdapter) outer.fragment.recentView.getAdapter()).getSongs(),
                outer.fragment.recentView.getAdapter().getItemId(position));
    }

    @Override
    public void onItemMenuClick(View view, Song song, int position) {
        PlayQueueFragment fragment = outer.fragment;
        // Source -4 routes a remove to the branch that resets time played and removes from
        // recentView's adapter.
        fragment.showSongMenu(view, song, position,
                (PlayQueueAdapter) fragment.recentView.getAdapter(), -4);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
