/*
 * Wraps one shared Picasso instance, built with extra request handlers, and offers several ways to
 * load an image path into an ImageView or Target. Every request made here carries the tag
 * "picasso_tag", so pauseLoads and resumeLoads act on all of them together. A placeholder is
 * either a letter tile, drawn from a name's first character in a color remembered per name in a
 * static cache, or an icon picked by a numeric type and the theme. Loads given text views and a
 * container recolor them from the image's palette swatch, or else from the four fixed shades in
 * colors via applyTheme.
 */
package us.syvitro.marine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import androidx.palette.graphics.Palette;

import app.artwork.CombineRequestHandler;
import app.artwork.CustomSchemeHandler;
import app.artwork.EmbeddedRequestHandler;
import app.artwork.TrackArtworkRequestHandler;
import app.artwork.PaletteTransformation;
import app.media.AppSettings;
import app.media.BaseSettings;
import app.media.ThemeSettings;

import java.util.Map;
import java.util.WeakHashMap;

import us.syvitro.marine.R;

public class ImageLoader {

	/**
	 * Shades used by applyTheme, filled in the constructor: indices 0 and 2 are translucent light
	 * and dark, and 1 and 3 are opaque light and dark.
	 */
	public int[] colors = new int[4];

	/**
	 * When true, placeholders are letter tiles instead of icon resources, and loadWithCallbacks
	 * also shows a tile on error.
	 */
	private boolean useLetters = false;
	private boolean useMutedColor;
	private static ImageLoader instance;

	private Picasso picasso;

	private TextDrawable.IBuilder letterBuilder;
	/**
	 * Keeps a title's tile color, so the same title is drawn in the same color across calls. It is
	 * static, so every instance shares it, and weakly keyed, so an entry can vanish once its title
	 * string is no longer strongly held elsewhere.
	 */
	private static final Map<String, Integer> letterColorCache = new WeakHashMap<>();

	private ImageLoader(Context context) {
		// Picasso and its handlers get only the application context, so they never hold the
		// caller's Activity.
		Context applicationContext = context.getApplicationContext();

		Picasso.Builder builder = new Picasso.Builder(applicationContext);

		builder.addRequestHandler(new EmbeddedRequestHandler(applicationContext));
		builder.addRequestHandler(new CustomSchemeHandler(applicationContext));
		builder.addRequestHandler(new TrackArtworkRequestHandler(applicationContext));
		builder.addRequestHandler(new CombineRequestHandler(applicationContext));

		picasso = builder.build();

		// setSingletonInstance throws IllegalStateException once a global Picasso exists; that
		// case is only logged, and this class keeps using its own picasso either way.
		try {
			Picasso.setSingletonInstance(picasso);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// the settings first: the theme is loaded from them
		AppSettings settings = AppSettings.getInstance(context);
		ThemeSettings themeSettings = ThemeSettings.getInstance();
		themeSettings.refresh();

		this.colors[0] = Color.parseColor("#99ffffff");
		this.colors[1] = Color.parseColor("#ffe0e0e0");
		this.colors[2] = Color.parseColor("#99000000");
		this.colors[3] = Color.parseColor("#ff212121");

		this.useMutedColor = settings.getBooleanPref("use_muted_color", false);

		// Applies the stored mode the same way setUseLetters does: off clears the shared color
		// cache and drops the builder, on builds it at once.
		this.useLetters = settings.isLetterPlaceholder();
		if (!useLetters) {
			letterColorCache.clear();
			letterBuilder = null;
		} else {
			getLetterBuilder();
		}
	}

	/**
	 * Creates the instance on the first call only; the context passed to any later call is
	 * ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * Builds the tile builder once (uppercase text on a rectangle) and reuses it until letters are
	 * switched off.
	 */
	private TextDrawable.IBuilder getLetterBuilder() {
		if (letterBuilder == null) {
			letterBuilder = TextDrawable.builder()
					.beginConfig()
					.toUpperCase()
					.endConfig()
					.rect();
		}

		return letterBuilder;
	}

	public void load(ImageView view, String imagePath, ImageCallback callback) {
		// Null, empty or "null" in any case means there is no image, so the call returns without
		// touching the view or the callback.
		if (imagePath == null || imagePath.equalsIgnoreCase("") || imagePath.equalsIgnoreCase("null")) {
			return;
		}

		Target customTarget = new PaletteTransformation.BitmapPaletteTarget() {

			@Override
			protected void onPaletteLoaded(Bitmap resource, Picasso.LoadedFrom from, Palette.Swatch palette) {
				if (callback != null) callback.onBitmapLoaded(resource, palette);
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				if (callback != null) callback.onBitmapFailed(errorDrawable);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				if (callback != null) callback.onPrepareLoad(placeHolderDrawable);
			}
		};
		// Picasso holds a Target only weakly, so the view's tag keeps this one strongly referenced
		// while the view keeps that tag.
		if (view != null) view.setTag(customTarget);

		// No placeholder is shown, and NO_STORE keeps the decoded bitmap out of Picasso's memory
		// cache.
		picasso.load(imagePath)
				.tag("picasso_tag")
				.noPlaceholder()
				.memoryPolicy(MemoryPolicy.NO_STORE)
				.transform(PaletteTransformation.getInstance())
				.into(customTarget);

	}

	/**
	 * All view arguments are null, so applyTheme returns early and the image's palette changes
	 * nothing.
	 */
	public void loadWithPlaceholder(ImageView image, String imagePath, int type, String name) {
		loadWithColors(image, imagePath, type, name, null, null, null, null, 0, false);
	}

	public Picasso getPicasso() {
		return picasso;
	}

	/**
	 * Maps a content type to an icon in the theme's contrasting color: 2 to 5 give the 48dp album
	 * icon, 16 the 512px album icon, and 1 or any other value the music note. For example, type 16
	 * under the dark theme gives ic_album_white_512px.
	 */
	public int getPlaceholderRes(int type) {
		if (type == 1) {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_music_note_black_48dp : R.drawable.ic_music_note_white_48dp;

		} else if (type == 2) {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp;

		} else if (type == 3) {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp;

		} else if (type == 4) {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp;

		} else if (type == 5) {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_album_black_48dp : R.drawable.ic_album_white_48dp;

		} else if (type == 16) {
			return ThemeSettings.getInstance().darkTheme ? R.drawable.ic_album_white_512px : R.drawable.ic_album_black_512px;

		} else {
			return !ThemeSettings.getInstance().darkTheme ? R.drawable.ic_music_note_black_48dp : R.drawable.ic_music_note_white_48dp;
		}

	}

	/**
	 * Returns the cached color, or a random one that is not stored, so repeated calls for an
	 * uncached title can differ.
	 */
	public int getLetterColor(String title) {

		if (letterColorCache.containsKey(title)) {
			return letterColorCache.get(title);
		}

		return BaseSettings.randomColor();
	}

	/**
	 * Draws the title's first character in its cached color, or in a new random color that is then
	 * cached; a null or empty title shows "A". For example, "beatles" twice gives two "B" tiles of
	 * one color while the entry lives.
	 */
	public Drawable getLetterDrawable(String title) {

		int color;
		if (letterColorCache.get(title) != null) {
			color = letterColorCache.get(title);
		} else {
			color = BaseSettings.randomColor();
		}

		TextDrawable drawable;
		String letter;
		if (title != null && title.length() >= 1) {
			letter = "" + title.charAt(0);
			drawable = getLetterBuilder().build(letter, color);
		} else {
			letter = "A";
			drawable = getLetterBuilder().build(letter, color);
		}

		letterColorCache.put(title, color);
		return drawable;
	}

	/**
	 * Unlike getLetterDrawable, this builds a new builder on each call and leaves the cache
	 * unchanged.
	 */
	public Drawable createLetterDrawable(String title) {

		int color;
		if (letterColorCache.containsKey(title)) {
			color = letterColorCache.get(title);
		} else {
			color = BaseSettings.randomColor();
		}

		TextDrawable.IBuilder letterBuilder;
		if (title != null && title.length() >= 1) {
			title = "" + title.charAt(0);
			letterBuilder = TextDrawable.builder()
					.beginConfig()
					.toUpperCase()
					.endConfig()
					.rect();
		} else {
			title = "A";

			letterBuilder = TextDrawable.builder()
					.beginConfig()
					.toUpperCase()
					.endConfig()
					.rect();
		}
		return letterBuilder.build(title, color);
	}

	/**
	 * Drops the path from Picasso's memory cache, so its next load is decoded again.
	 */
	public void invalidate(String imagePath) {
		picasso.invalidate(imagePath);
	}

	public boolean isUseLetters() {
		return useLetters;
	}

	public void loadWithColors(final ImageView image, String imagePath, final int type, String name,
							   final TextView title, final TextView artist, final TextView album, final View container,
							   final int themeFlag, final boolean nowplaying) {
		loadWithTextColors(image, imagePath, type, name, title, artist, album, container,
				themeFlag, nowplaying, null);
	}

	/**
	 * On success with a swatch and nowplaying set, the container takes the swatch color and all
	 * three text views its title text color. Otherwise, and on error, applyTheme uses the fixed
	 * shades. loadCallback, when given, runs after the recoloring.
	 */
	public void loadWithTextColors(final ImageView image, String imagePath, final int type, String name,
								   final TextView title, final TextView artist, final TextView album, final View container,
								   final int themeFlag, final boolean nowplaying, final LoadCallback loadCallback) {

		if (imagePath == null || imagePath.equalsIgnoreCase("") || imagePath.equalsIgnoreCase("null")) {
			return;
		}

		RequestCreator creator = picasso.load(imagePath).tag("picasso_tag");

		if (useLetters) {
			creator.placeholder(getLetterDrawable(name));
		} else {
			creator.placeholder(getPlaceholderRes(type));
		}

		creator.transform(PaletteTransformation.getInstance()).into(image, new PaletteTransformation.ViewPaletteCallback(image) {
			@Override
			public void onError(Exception e) {
				applyTheme(container, title, artist, album, themeFlag);
				if (loadCallback != null) loadCallback.onError();
			}

			@Override
			protected void onPaletteReady(Palette.Swatch palette) {
				// With nowplaying set, container and all three text views must be non-null here,
				// as they are used without applyTheme's null check.
				if (palette != null && nowplaying) {
					// A failure in these calls is only logged, which can leave the views partly
					// recolored; loadCallback still runs.
					try {
						int averageTextColor = palette.getTitleTextColor();
						container.setBackgroundColor(palette.getRgb());
						title.setTextColor(averageTextColor);
						artist.setTextColor(averageTextColor);
						album.setTextColor(averageTextColor);

					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				} else {
					applyTheme(container, title, artist, album, themeFlag);
				}

				if (loadCallback != null) loadCallback.onLoaded(palette);
			}
		});
	}

	public void loadWithListener(final ImageView imageView, String imagePath, final int type, String name,
								 boolean roundedCorners, final LoadCallback loadCallback) {
		if (imagePath == null || imagePath.equalsIgnoreCase("") || imagePath.equalsIgnoreCase("null")) {
			return;
		}

		RequestCreator creator = picasso.load(imagePath).tag("picasso_tag");
		if (useLetters) {
			creator.placeholder(getLetterDrawable(name));
		} else {
			creator.placeholder(getPlaceholderRes(type));
		}
		// The palette transformation is added only when this flag is true, and no views are
		// recolored in either case.
		if (roundedCorners) {
			creator.transform(PaletteTransformation.getInstance());
		}
		creator.into(imageView, new PaletteTransformation.ViewPaletteCallback(imageView) {

			@Override
			protected void onPaletteReady(Palette.Swatch palette) {
				if (loadCallback != null) loadCallback.onLoaded(palette);
			}

			@Override
			public void onError(Exception e) {
				if (loadCallback != null) loadCallback.onError();
			}

		});
	}

	public void loadTarget(Target target, String path) {
		// Uses the same tag, NO_STORE policy and transformation as load, but does no path check.
		picasso.load(path).tag("picasso_tag").memoryPolicy(MemoryPolicy.NO_STORE).transform(PaletteTransformation.getInstance()).into(target);
	}

	public void loadWithCallbacks(final ImageView view, String imagePath, final int type, final String name,
								  boolean disableMemoryCache, final LoadCallback loadCallback) {
		if (imagePath == null || imagePath.equalsIgnoreCase("") || imagePath.equalsIgnoreCase("null")) {
			return;
		}

		RequestCreator creator = picasso.load(imagePath).tag("picasso_tag");
		if (useLetters) {
			creator.placeholder(getLetterDrawable(name));
		} else {
			creator.placeholder(getPlaceholderRes(type));
		}

		// Skips both the memory-cache lookup and storing the result, so the image is decoded again
		// every time.
		if (disableMemoryCache) {
			creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
		}
		creator.into(view, new Callback() {

			@Override
			public void onSuccess() {
				isUseLetters();
				// No transformation runs here, so success always reports a null swatch.
				if (loadCallback != null) loadCallback.onLoaded(null);
			}

			@Override
			public void onError(Exception e) {
				if (useLetters) {
					view.setImageDrawable(getLetterDrawable(name));
				}
				if (loadCallback != null) loadCallback.onError();
			}

		});
	}

	/**
	 * For a null, empty or "null" path nothing loads, and the visibility stays as it was.
	 */
	public void loadVisibility(final ImageView view, String imagePath, final int type, String name) {
		loadWithCallbacks(view, imagePath, type, name, false, new LoadCallback() {

			@Override
			public void onLoaded(Palette.Swatch palette) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError() {
				view.setVisibility(View.GONE);
			}
		});
	}

	public void pauseLoads() {
		picasso.pauseTag("picasso_tag");
	}

	public void resumeLoads() {
		picasso.resumeTag("picasso_tag");
	}

	/**
	 * Switching off also empties the static color cache, so tiles drawn after switching back on
	 * may get new colors.
	 */
	public void setUseLetters(boolean useLetters) {
		this.useLetters = useLetters;

		if (!useLetters) {
			letterColorCache.clear();
			letterBuilder = null;
		} else {
			getLetterBuilder();
		}
	}

	/**
	 * Does nothing unless all four views are given. In the light theme the title gets colors[3],
	 * artist and album colors[2], and the container colors[1] when themeFlag is 1, else colors[0].
	 * The dark theme swaps light and dark, so themeFlag 1 gives container colors[3] and title
	 * colors[1].
	 */
	private void applyTheme(View container, TextView title, TextView artist, TextView album, int themeFlag) {
		if (container == null || title == null || artist == null || album == null) return;

		if (!ThemeSettings.getInstance().darkTheme) {
			if (themeFlag == 1) {
				container.setBackgroundColor(this.colors[1]);
			} else {
				container.setBackgroundColor(this.colors[0]);
			}
			title.setTextColor(this.colors[3]);
			artist.setTextColor(this.colors[2]);
			album.setTextColor(this.colors[2]);
		} else {
			if (themeFlag == 1) {
				container.setBackgroundColor(this.colors[3]);
			} else {
				container.setBackgroundColor(this.colors[2]);
			}
			title.setTextColor(this.colors[1]);
			artist.setTextColor(this.colors[0]);
			album.setTextColor(this.colors[0]);
		}
	}

	/**
	 * onLoaded may receive a null swatch; loadWithCallbacks always passes null.
	 */
	public interface LoadCallback {
		void onLoaded(Palette.Swatch palette);

		void onError();
	}

	public interface ImageCallback {

		void onBitmapLoaded(Bitmap bitmap, Palette.Swatch palette);

		void onBitmapFailed(Drawable errorDrawable);

		void onPrepareLoad(Drawable placeHolderDrawable);
	}
}
