/*
 * Binds Artist objects into rows. The layout id is read from AppSettings once in the constructor,
 * while the palette and artwork flags can be reread through refreshSettings. Selection lives in
 * each Artist's selected flag: it is counted, set and cleared by walking the list, and selected
 * rows get a translucent background. The index character for a row is the first character of its
 * name. Artwork goes through the shared ImageLoader, which pauseImageLoading and
 * resumeImageLoading stop and restart.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.core.listener.ScrollPauseListener;
import app.core.listener.ItemClickListener2;
import app.media.AppSettings;
import app.media.FileUtils;
import app.media.MediaQuery;
import app.media.ThemeSettings;
import app.model.Artist;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.fragments.AlbumsFragment;
import us.syvitro.marine.image.ImageLoader;

/**
 * Artist list or grid of the artists tab. The row layout follows "artist_layout", read once here.
 * Selection is kept in each Artist's selected flag. Taps and long presses go to clickListener; the
 * option button opens the host's artist menu, so the host must be an AlbumsFragment.
 */
public class ArtistAdapter extends BaseIndexedAdapter<ArtistAdapter.ViewHolder> {
    /**
     * Held by reference: setArtists swaps it, and clearArtists empties whatever list was passed
     * in.
     */
    private List<Artist> artists;
    private final ItemClickListener2 clickListener;
    /**
     * Typed as ScrollPauseListener, but cast to AlbumsFragment when the option button is pressed.
     */
    private final ScrollPauseListener host;
    private final ImageLoader imageLoader;
    private final int layoutResId;
    private boolean usePalette;
    private boolean showArtwork;

    public ArtistAdapter(AppCompatActivity activity, List<Artist> artists, ItemClickListener2 clickListener,
                         ScrollPauseListener host) {
        this.artists = artists;
        this.clickListener = clickListener;
        this.host = host;
        imageLoader = ImageLoader.getInstance(activity);
        // The layout is fixed for this adapter's lifetime; refreshSettings does not change it.
        layoutResId = AppSettings.getInstance2(activity).getLayoutResId("artist_layout", false);
        usePalette = AppSettings.getInstance2(activity).isUseEnabled("artist_layout");
        showArtwork = AppSettings.getInstance2(activity).isLoadAlbumArt();
    }

    @Override
    public Character getCharacterForElement(int position) {
        String name = artists.get(position).getName();
        // A null or empty name gives 'U'. Otherwise the first character is used as is, with no
        // case folding, so "abba" indexes under 'a' and "ABBA" under 'A'.
        return TextUtils.isEmpty(name) ? 'U' : name.charAt(0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return artists == null ? 0 : artists.size();
    }

    @Override
    public long getItemId(int position) {
        return artists.get(position).getArtistId();
    }

    public Artist getArtist(int position) {
        return artists.get(position);
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Does not notify, so the caller refreshes the view.
     */
    public void setArtists(List<Artist> artists) {
        this.artists = artists;
    }

    public void clearArtists() {
        // Clears the held list itself, which is the list the caller passed in.
        artists.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Walks the whole list on every call, counting the flags one by one.
        if (artists == null) {
            return 0;
        }
        int selected = 0;
        for (Artist artist : artists) {
            if (artist.isSelected()) {
                selected++;
            }
        }
        return selected;
    }

    public void selectAll() {
        for (Artist artist : artists) {
            artist.setSelected(true);
        }
        // Rebinds every row so each background follows its new flag.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (Artist artist : artists) {
            artist.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Called while the list scrolls: artwork loading pauses.
     */
    public void pauseImageLoading() {
        imageLoader.pauseLoads();
    }

    /**
     * Called when the list stops scrolling: artwork loading resumes.
     */
    public void resumeImageLoading() {
        imageLoader.resumeLoads();
    }

    /**
     * Rereads the artwork settings and rebinds every row.
     */
    public void refreshSettings(Context context) {
        usePalette = AppSettings.getInstance2(context).isUseEnabled("artist_layout");
        showArtwork = AppSettings.getInstance2(context).isLoadAlbumArt();
        // Rebinds every row so each uses the new artwork and palette flags.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.titleView.setText(artist.getName());
        holder.subtitleView.setText(MediaQuery.formatQuantity(holder.subtitleView.getContext(), R.plurals.Nalbums, artist.getAlbumCount()));
        // Selected rows get transparent_little; all others are set to transparent explicitly,
        // which also resets a recycled row.
        holder.itemView.setBackgroundColor(artist.isSelected()
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.transparent_little) : Color.TRANSPARENT);
        // With artwork turned off, no image load is issued for the row.
        if (showArtwork) {
            // The artwork key comes from buildArtistKey. Palette colouring applies only when the
            // setting is on and the layout has a text background view.
            imageLoader.loadWithColors(holder.artView, ActivityLauncher.buildArtistKey(artist), 3, artist.getName(),
                    holder.titleView, holder.subtitleView, holder.subtitleView, holder.textBackground, 0,
                    usePalette && holder.textBackground != null);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        TextView subtitleView;
        ImageView artView;
        ImageButton optionButton;
        View textBackground;

        ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.line_one);
            subtitleView = (TextView) view.findViewById(R.id.line_two);
            artView = (ImageView) view.findViewById(R.id.albumart);
            optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
            textBackground = view.findViewById(R.id.text_background);
            // The ripple has a transparent base and a highlight that follows the dark-theme flag.
            optionButton.setBackground(FileUtils.createRippleDrawable(Color.TRANSPARENT,
                    ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme
                            ? R.color.transparent_white : R.color.transparent_black)));
            optionButton.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is no longer bound, for example while it is being removed,
            // so the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The option button and the row share this listener and are told apart by the clicked
            // view.
            if (v == optionButton) {
                if (host != null) {
                    ((AlbumsFragment) host).showArtistMenu(v, artists.get(position), position);
                }
            } else if (clickListener != null) {
                clickListener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read again here rather than cached.
                clickListener.onItemLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
