/*
 * ImageLoader callback that fills a ListItemHolder's album art for one Artist. Before the load it
 * shows a letter bitmap or a stock placeholder, depending on the loader's setting; on success it
 * shows the loaded bitmap, and on failure it only logs.
 */
package us.syvitro.marine.viewholders;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.palette.graphics.Palette;

import app.media.ArtworkCache;
import app.model.Artist;

import us.lanlelin.Views.BitmapGenerator;
import us.syvitro.marine.image.ImageLoader;

class CoverLoadCallback implements ImageLoader.ImageCallback {
    final ListItemHolder owner;
    final ImageLoader imageLoader;
    final Artist item;


    CoverLoadCallback(ListItemHolder owner, ImageLoader imageLoader, Artist item) {
        this.owner = owner;
        this.imageLoader = imageLoader;
        this.item = item;
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedImage, Palette.Swatch swatch) {
        // The swatch is ignored; only the bitmap is shown.
        owner.albumArt.setImageBitmap(loadedImage);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.e("failed", "failed");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        try {
            if (imageLoader.isUseLetters()) {
                // 300 dp converted to pixels gives a square bitmap; the letter and its color both
                // come from the artist name.
                int dim = (int) ArtworkCache.getInstance().dpToPx(owner.context, 300.0F);
                owner.albumArt.setImageBitmap(new BitmapGenerator().createLetterBitmap(item.getName(),
                        imageLoader.getLetterColor(item.getName()),
                        dim, dim));
            } else {
                owner.albumArt.setImageResource(ImageLoader.getInstance(owner.context).getPlaceholderRes(16));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
