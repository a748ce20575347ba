/*
 * Lists search results (songs, artists, albums and playlists) plus section titles in a
 * RecyclerView through ListController. setSearchQuery stores the upper-cased query. bindItem
 * passes that query, the image loader and a TextHighlighter to SearchViewHolder.bindData, which
 * fills the row according to the item's class and marks the query in its first line. Strings and
 * playlists use the section header layout, and all other items use the theme's row layout chosen
 * at construction.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import app.prompt.ActivityLauncher;
import app.adapter.ListController;
import app.media.FileUtils;
import app.media.MediaQuery;
import app.media.ThemeSettings;
import app.model.Album;
import app.model.Artist;
import app.model.Playlist;
import app.model.Song;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.viewholders.TextHighlighter;

public class SearchAdapter extends ListController {

    private int layoutRes;
    private final ImageLoader imageLoader;
    private final TextHighlighter highlighter;
    /**
     * Upper-cased query characters, or null when no query is set. It is read on each bind, so a
     * change affects only rows bound after it.
     */
    private char[] searchQuery;

    public SearchAdapter(Context context, List<Object> items, app.holder.ClickableViewHolder.ItemActionListener options) {
        super(items, options);
        int indexRes;
        if (!ThemeSettings.getInstance().darkTheme)
            indexRes = R.layout.search_list_item_light;
        else
            indexRes = R.layout.search_list_item_dark;
        this.layoutRes = indexRes;
        imageLoader = ImageLoader.getInstance(context);
        highlighter = new TextHighlighter(context);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int index) {
        SearchViewHolder searchHolder = (SearchViewHolder) holder;
        Object object = items.get(index);
        searchHolder.bindData(object, imageLoader, highlighter, searchQuery);
    }

    /**
     * Only view type 1 gets the section header layout; types 2, 3, 4 and any other value all
     * inflate the stored row layout.
     */
    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup viewGroup, int viewType) {
        int layoutRes;

        switch (viewType) {
            case 1:
                layoutRes = R.layout.search_section_header;
                break;
            case 2:
                layoutRes = this.layoutRes;
                break;
            case 3:
                layoutRes = this.layoutRes;
                break;
            case 4:
                layoutRes = this.layoutRes;
                break;
            default:
                layoutRes = this.layoutRes;
        }
        View searchView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);

        return new SearchViewHolder(searchView, options);
    }

    /**
     * Pauses or resumes loads in the image loader; a null loader makes this do nothing.
     */
    public void setImagesEnabled(boolean enabled) {
        if (imageLoader != null) {
            if (enabled) {
                imageLoader.resumeLoads();
            } else {
                imageLoader.pauseLoads();
            }
        }
    }

    /**
     * Strings and playlists both map to 1, so playlists are drawn with the section header layout;
     * everything else maps to 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String || items.get(position) instanceof Playlist)
            return 1;
        else
            return 2;
    }

    /**
     * Null or empty clears the query. Otherwise the query is upper-cased with the default locale,
     * so "abc" is stored as A, B, C. Rows already on screen are not refreshed here.
     */
    public void setSearchQuery(String query) {
        if (!TextUtils.isEmpty(query))
            this.searchQuery = query.toUpperCase(Locale.getDefault()).toCharArray();
        else
            this.searchQuery = null;
    }

    @Override
    protected boolean matches(Object object, CharSequence constraint) {
        return false;
    }

    protected static class SearchViewHolder extends app.holder.ClickableViewHolder<Object, app.holder.ClickableViewHolder.ItemActionListener> {
        ImageButton optionButton;
        ImageView albumArt;
        TextView lineOne, lineTwo;

        public SearchViewHolder(View view, app.holder.ClickableViewHolder.ItemActionListener options) {
            super(view, options);
        }

        /**
         * Section header rows may lack the option button, hence the null check before giving it a
         * themed ripple.
         */
        @Override
        protected void initViews(View view) {
            this.optionButton = view.findViewById(R.id.optionbutton);
            this.albumArt = view.findViewById(R.id.albumart);
            this.lineOne = (TextView) view.findViewById(R.id.line_one);
            this.lineTwo = (TextView) view.findViewById(R.id.line_two);
            if (optionButton != null)
                optionButton.setBackground(FileUtils.createRippleDrawable(0, ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme ? R.color.transparent_white : R.color.transparent_black)));
        }

        /**
         * Each result type sets its own click listener, text and placeholder image. It then passes
         * the first line's text and the query to the highlighter; a null query is passed through
         * as is.
         */
        public void bindData(Object data, ImageLoader imageLoader, TextHighlighter highlighter, char[] query) {
            if (data instanceof Song) {
                final Song song = (Song) data;
                albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                lineOne.setText(song.getTitle());
                optionButton.setOnClickListener(new HolderClickListener(this));
                // The second line reads album, then artist, separated by a bar.
                lineTwo.setText(song.getAlbum() + " | " + song.getArtist());
                imageLoader.loadWithPlaceholder(albumArt, ActivityLauncher.buildSongKey(false, song), 1, song.getTitle());
                highlighter.highlight(lineOne, song.getTitle(), query);
            } else if (data instanceof Artist) {
                final Artist artist = (Artist) data;
                albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
                optionButton.setOnClickListener(new HolderTapListener(this));
                lineOne.setText(artist.getName());
                // Pluralized album and song counts joined by a bar, for example one album and 12
                // songs.
                lineTwo.setText(MediaQuery.formatQuantity(lineTwo.getContext(), R.plurals.Nalbums, artist.getAlbumCount()) + " | " + MediaQuery.formatQuantity(lineTwo.getContext(), R.plurals.Nsongs, artist.getSongCount()));
                imageLoader.loadWithPlaceholder(albumArt, ActivityLauncher.buildArtistKey(artist), 3, artist.getName());
                highlighter.highlight(lineOne, artist.getName(), query);
            } else if (data instanceof Album) {
                final Album album = (Album) data;
                albumArt.setScaleType(ImageView.ScaleType.FIT_XY);
                optionButton.setOnClickListener(new HolderSelectListener(this));
                lineOne.setText(album.getAlbum());
                lineTwo.setText(album.getArtist());
                imageLoader.loadWithPlaceholder(albumArt, ActivityLauncher.buildAlbumKey(album), 2, album.getAlbum());
                highlighter.highlight(lineOne, album.getAlbum(), query);
            } else if (data instanceof Playlist) {
                Playlist playlist = (Playlist) data;
                lineOne.setText(playlist.getName());
                highlighter.highlight(lineOne, playlist.getName(), query);
            } else if (data instanceof String) {
                final String title = (String) data;
                lineOne.setText(title);
            }
        }
    }
}
