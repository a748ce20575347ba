/*
 * Binds one album into a recycled list item and turns its touches into callbacks. The constructor
 * looks up the views, routes taps and long presses on the whole item to this holder, and gives the
 * option button a theme-coloured ripple. The option button does nothing until bind runs, because
 * its click handler is set there and captures that album. Every callback reads the adapter
 * position at the moment of the touch and is dropped when the holder has none.
 */
package us.syvitro.marine.viewholders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.listener.AlbumListener;
import app.core.listener.ItemClickListener2;
import app.media.FileUtils;
import app.media.ThemeSettings;
import app.model.Album;
import app.prompt.ActivityLauncher;
import us.syvitro.marine.R;
import us.syvitro.marine.image.ImageLoader;

/**
 * Album row or grid cell. Taps and long presses go to the listener given at construction, the
 * option button to the listener given to bind. A selectable holder shows the album's selection
 * flag (Album.isSelected) as a tinted background.
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private final ItemClickListener2 listener;
    /**
     * Fixed for the life of the holder; when false, bind never touches the item background.
     */
    private final boolean selectable;
    private TextView titleView;
    private TextView artistView;
    private ImageView albumArtView;
    private ImageButton optionButton;
    private View textBackground;

    public AlbumViewHolder(View view, ItemClickListener2 listener, boolean selectable) {
        super(view);
        this.listener = listener;
        this.selectable = selectable;
        titleView = (TextView) view.findViewById(R.id.line_one);
        artistView = (TextView) view.findViewById(R.id.line_two);
        albumArtView = (ImageView) view.findViewById(R.id.albumart);
        optionButton = (ImageButton) view.findViewById(R.id.optionbutton);
        textBackground = view.findViewById(R.id.text_background);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // The layout may lack an option button, so each use of it is guarded; the ripple is
        // white-tinted on a dark theme and black-tinted otherwise.
        if (optionButton != null) {
            optionButton.setBackground(FileUtils.createRippleDrawable(Color.TRANSPARENT,
                    ContextCompat.getColor(view.getContext(), ThemeSettings.getInstance().darkTheme
                            ? R.color.transparent_white : R.color.transparent_black)));
        }
    }

    /**
     * With usePalette the text area and texts take the colours of the loaded art.
     */
    public void bind(final Album album, Long albumId, boolean showArt, boolean usePalette,
                     ImageLoader imageLoader, final AlbumListener menuListener) {
        titleView.setText(album.getAlbum());
        artistView.setText(album.getArtist());
        // Set on every bind, including the clear case, because a recycled holder would otherwise
        // keep the tint of the album it showed before.
        if (selectable) {
            itemView.setBackgroundColor(album.isSelected()
                    ? ContextCompat.getColor(itemView.getContext(), R.color.transparent_little) : Color.TRANSPARENT);
        }
        if (optionButton != null) {
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than at bind time, so a list that
                    // shifted after binding still reports where the album now sits.
                    if (menuListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        menuListener.onItemMenu(v, album, getAdapterPosition());
                    }
                }
            });
        }
        // Palette colouring is asked for only when the layout has a text background to paint.
        if (showArt) {
            imageLoader.loadWithColors(albumArtView, ActivityLauncher.buildAlbumKey(album), 2, album.getAlbum(),
                    titleView, artistView, artistView, textBackground, 0, usePalette && textBackground != null);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when no listener took the press leaves the long press unconsumed.
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onItemLongClick(v, getAdapterPosition());
            return true;
        }
        return false;
    }
}
