/*
 * The genres tab (library tab type 3): the genres MediaQuery.getAllGenres finds, one row each with
 * its song count. A tap plays the genre's songs; the row's option button gives play, shuffle, play
 * next, add to queue and add to playlist. Setup runs in setupScrollBar, called from onCreateView
 * or, if that found no activity, from onActivityCreated; it starts loader 3 and registers a
 * receiver, both undone in onDestroyView.
 */
package us.syvitro.marine.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.List;

import app.media.MediaQuery;
import app.media.MenuUtils;
import app.media.PermissionConstants;
import app.media.PermissionUtils;
import app.media.ThemeSettings;
import app.model.Genre;
import lib.music.loader.BaseLoader;
import us.syvitro.marine.R;
import us.syvitro.marine.helpers.PlaylistActions;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.service.IMusicService;

/**
 * activity, rootView and recyclerView are inherited from BaseListFragment; this class assigns them
 * in onCreateView and setupScrollBar.
 */
public class GenreFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<List<Genre>> {
    /**
     * Created lazily on the first non-empty result and then kept across reloads, so the
     * RecyclerView keeps one adapter. It stays null while every load comes back empty.
     */
    private GenreAdapter adapter;
    /**
     * One instance for the fragment's life, so the unregister in onDestroyView matches the
     * register in setupScrollBar.
     */
    private final BroadcastReceiver receiver = new GenreReceiver();

    /**
     * Sends the genre's song ids to the service: action 0 play, 1 play next, 2 add to queue,
     * 3 shuffle, starting at the first song.
     */
    static void playGenre(GenreFragment fragment, Genre genre, int action) {
        // The song-id query runs on the calling thread. If it yields null, or no service is bound,
        // nothing is sent.
        long[] ids = MediaQuery.getSongIdsByGenre(fragment.activity, genre.getGenreId());
        IMusicService service = fragment.getMusicPlayer();
        if (ids != null && service != null) {
            try {
                service.enqueue(ids, action, 0);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Each item uses its string resource as both item id and title, so the click switch below can
     * match on R.string values.
     */
    public void showGenreMenu(View view, final Genre genre) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        Menu menu = popupMenu.getMenu();
        menu.add(0, R.string.play, 1, R.string.play);
        menu.add(0, R.string.shuffle_all, 1, R.string.shuffle_all);
        menu.add(0, R.string.play_next, 1, R.string.play_next);
        menu.add(0, R.string.add_to_queue, 1, R.string.add_to_queue);
        menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        // If showMenuSafely reports failure, the method returns before any click listener is
        // attached.
        if (!MenuUtils.showMenuSafely(activity, popupMenu)) {
            return;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.string.play:
                        playGenre(GenreFragment.this, genre, 0);
                        return true;
                    case R.string.shuffle_all:
                        playGenre(GenreFragment.this, genre, 3);
                        return true;
                    case R.string.play_next:
                        playGenre(GenreFragment.this, genre, 1);
                        return true;
                    case R.string.add_to_queue:
                        playGenre(GenreFragment.this, genre, 2);
                        return true;
                    case R.string.add_to_playlist:
                        // Bypasses the service and queries the ids again; PlaylistActions drops a
                        // null or empty array without a dialog.
                        PlaylistActions.addSongsToPlaylist(activity,
                                MediaQuery.getSongIdsByGenre(activity, genre.getGenreId()));
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    public void showGenres(List<Genre> genres) {
        TextView empty = (TextView) rootView.findViewById(R.id.empty);
        // Null and empty results are treated alike. An existing adapter is cleared, but none is
        // created, so a fragment that only ever gets empty loads never sets an adapter.
        if (genres == null || genres.isEmpty()) {
            empty.setText(activity.getString(R.string.empty_music));
            empty.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setGenres(null);
            }
            return;
        }
        empty.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new GenreAdapter();
        }
        adapter.setGenres(genres);
        // The adapter is attached once; later loads only swap its list through setGenres.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void setupScrollBar() {
        // activity is assigned here rather than in onCreateView, so the null check in
        // onActivityCreated can tell whether setup already ran.
        activity = (AppCompatActivity) getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        super.setupScrollBar();
        // The filter must list the same two strings that GenreReceiver compares against, or those
        // broadcasts are never delivered.
        IntentFilter filter = new IntentFilter("MusicServiceus.music.marine.REFRESH");
        filter.addAction("player.refresh");
        activity.registerReceiver(receiver, filter);
        // Without the permission loader 3 is not started and showGenres never runs, until a
        // REFRESH broadcast restarts the loader.
        if (PermissionUtils.hasPermission(activity, PermissionConstants.Permission.WRITE_EXTERNAL_STORAGE)) {
            LoaderManager.getInstance(this).initLoader(3, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songslist);
        // getActivity is null if the view is created before the fragment is attached; setup then
        // waits for onActivityCreated.
        if (getActivity() != null) {
            setupScrollBar();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is still null only when onCreateView skipped setup, so setup is not repeated.
        if (activity == null) {
            setupScrollBar();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes both steps of setupScrollBar. activity is nulled last so that a later view can
        // run setup again through onActivityCreated.
        LoaderManager.getInstance(this).destroyLoader(3);
        activity.unregisterReceiver(receiver);
        activity = null;
        super.onDestroyView();
    }

    @Override
    public Loader<List<Genre>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, because this fragment only starts loader 3.
        return new GenreLoader(activity);
    }

    @Override
    public void onLoadFinished(Loader<List<Genre>> loader, List<Genre> data) {
        // data may be null or empty; showGenres then shows the empty message.
        showGenres(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Genre>> loader) {
        // Drops the adapter's reference to the old list and shows zero rows.
        if (adapter != null) {
            adapter.setGenres(null);
        }
    }

    /**
     * REFRESH reloads the genres; player.refresh reapplies the theme colours.
     */
    private class GenreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // REFRESH is matched case-sensitively and player.refresh case-insensitively.
            // restartLoader runs a fresh query whose result arrives in onLoadFinished.
            if ("MusicServiceus.music.marine.REFRESH".equals(action)) {
                LoaderManager.getInstance(GenreFragment.this).restartLoader(3, null, GenreFragment.this);
            } else if ("player.refresh".equalsIgnoreCase(action)) {
                applyScrollBarColors();
                if (adapter != null) {
                    // Rebinds every row after the scroll bar colours are reapplied.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    static class GenreLoader extends BaseLoader<List<Genre>> {
        GenreLoader(Context context) {
            super(context);
        }

        @Override
        public List<Genre> loadInBackground() {
            // Runs on the loader's background thread; the result goes to onLoadFinished.
            return MediaQuery.getAllGenres(getContext());
        }
    }

    class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> implements INameableAdapter {
        private List<Genre> genres;

        void setGenres(List<Genre> genres) {
            this.genres = genres;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, which is how setGenres(null) empties the view.
            return genres == null ? 0 : genres.size();
        }

        @Override
        public Character getCharacterForElement(int position) {
            String name = genres.get(position).getName();
            // The scroll bar's index letter is the name's first character as stored, or 'U' for a
            // null or empty name.
            return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
        }

        @Override
        public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen from darkTheme when a holder is created; holders that already
            // exist keep their layout.
            int layout = ThemeSettings.getInstance().darkTheme ? R.layout.list_item_normal_dark : R.layout.list_item_normal_light;
            return new GenreHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }

        @Override
        public void onBindViewHolder(GenreHolder holder, int position) {
            Genre genre = genres.get(position);
            holder.titleView.setText(genre.getName());
            holder.subtitleView.setText(MediaQuery.formatQuantity(holder.subtitleView.getContext(), R.plurals.Nsongs, genre.getCount()));
            // Every row gets the same placeholder from getPlaceholderRes(1); no genre art is
            // loaded.
            holder.artView.setImageResource(ImageLoader.getInstance(holder.artView.getContext()).getPlaceholderRes(1));
        }

        class GenreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleView;
            TextView subtitleView;
            ImageView artView;
            View optionButton;

            GenreHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.line_one);
                subtitleView = (TextView) view.findViewById(R.id.line_two);
                artView = (ImageView) view.findViewById(R.id.albumart);
                optionButton = view.findViewById(R.id.optionbutton);
                // One listener serves both the row and its option button; onClick tells them apart
                // by the clicked view.
                optionButton.setOnClickListener(this);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION means the row's data changed or it is being removed since layout, so
                // the click is dropped instead of indexing a stale position.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (v == optionButton) {
                    showGenreMenu(v, genres.get(position));
                } else {
                    playGenre(GenreFragment.this, genres.get(position), 0);
                }
            }
        }
    }
}
