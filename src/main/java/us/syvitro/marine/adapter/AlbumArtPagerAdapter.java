/*
 * Supplies one album-art page per NamePair to a ViewPager. Each page inflates an ImageView, picks
 * crop or stretch scaling from a preference, and loads the album's image through ImageLoader.
 * Touches on the image go to a GestureDetector, whose SwipeGestureListener passes double taps,
 * confirmed single taps and vertical flings to the PlayQueueActivity given as the callback.
 * moveAlbum, removeAlbum and setAlbums change the album list and then call notifyDataSetChanged.
 */
package us.syvitro.marine.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import androidx.palette.graphics.Palette;

import app.media.AppSettings;
import us.syvitro.marine.R;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.image.ImageLoader;
import us.syvitro.marine.model.NamePair;

public class AlbumArtPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Held by reference, not copied, so moveAlbum and removeAlbum also change the caller's list. A
     * null list gives a count of zero.
     */
    private List<NamePair> albums;
    private Context context;
    /**
     * SwipeGestureListener only uses this by casting it to PlayQueueActivity, so a non-null
     * callback must be that activity or the gesture handlers throw ClassCastException.
     */
    private PlayerCallback listener;

    public AlbumArtPagerAdapter(Context context, List<NamePair> albums, PlayerCallback listener) {
        this.albums = albums;
        this.context = context;
        this.listener = listener;
    }

    public int getCount() {
        if (albums != null) {
            return albums.size();
        }
        return 0;
    }

    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.viewpager_albumart_items,
                container, false);

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.songimage);
        // The preference counts as true when unset, which gives CENTER_CROP.
        if (AppSettings.getInstance2(context).getBooleanPref("crop_album_art", true)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        final GestureDetector gestureDetector = new GestureDetector(container.getContext(), new SwipeGestureListener(), null, true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true claims the gesture from ACTION_DOWN onward. The detector then
                // also receives the move and up events it needs to recognize taps, double taps and
                // flings.
                return true;
            }
        });

        // The image for this page is loaded from the key and value of the pair at this position.
        ImageLoader.getInstance(context).loadWithTextColors(imageView, albums.get(position).key, 16,
                albums.get(position).value, null, null, null, null, 0, false, new ImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Palette.Swatch result) {

                    }

                    @Override
                    public void onError() {

                    }
                });


        // The page has to be attached here; destroyItem later removes this same view, since it is
        // also the key.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, so pages follow a move or removal.
        return POSITION_NONE;
    }

    /**
     * A target past the end is clamped to the last index before the removal. With 5 albums,
     * moveAlbum(1, 9) sets to = 4, removes index 1 leaving 4 albums, then adds at index 4, which
     * appends the album at the end.
     */
    public void moveAlbum(int from, int to) {
        if (to >= albums.size()) {
            to = albums.size() - 1;
        }
        NamePair album = albums.get(from);
        albums.remove(from);
        albums.add(to, album);
        notifyDataSetChanged();
    }

    /**
     * Positions outside 0 to count-1 are ignored and nothing is notified.
     */
    public void removeAlbum(int position) {
        if (position >= 0 && position < getCount()) {
            albums.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setAlbums(List<NamePair> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public interface PlayerCallback {
    }

    public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * GestureDetector calls this because SimpleOnGestureListener also implements
         * OnDoubleTapListener. Returning true marks the double tap as handled.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (listener != null) {
                ((PlayQueueActivity) listener).onAlbumArtDoubleTap(e);
            }
            return true;
        }

        /**
         * Called only after the double-tap timeout passes with no second tap, so a double tap
         * never also reports a single tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                ((PlayQueueActivity) listener).onAlbumArtSingleTap(e);
            }
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling counts only when the finger travels more than 120 pixels vertically and the
            // vertical speed is above 200 pixels per second. Moving up from y=500 to y=300
            // (difference 200) reports 3, moving down reports 2, and anything else reports
            // nothing.
            if ((e1.getY() - e2.getY()) > 120 && Math.abs(velocityY) > 200) {
                if (listener != null) {
                    ((PlayQueueActivity) listener).onAlbumArtSwipe(3);
                }
            } else if ((e2.getY() - e1.getY()) > 120 && Math.abs(velocityY) > 200) {
                if (listener != null) {
                    ((PlayQueueActivity) listener).onAlbumArtSwipe(2);
                }
            }
            return false;
        }

    }

    public void finishUpdate(ViewGroup container) {
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Nothing is saved, so the pager has no adapter state to hand back to restoreState.
     */
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(ViewGroup container) {
    }

}
