/*
 * Loads, caches and composes artwork bitmaps for albums, artists, genres, playlists, folders and
 * videos. Images come from the media store's album-art provider, from pictures embedded in audio
 * files, or from Last.fm image URLs that are downloaded into a cache directory as files named
 * "<type>_<id>". fetchBitmap checks that cache first, then checks connectivity against a
 * Wi-Fi-only preference, resolves a URL through fetchRemoteImageUrl and selectImageUrl, saves the
 * download and decodes it with decodeSampledBitmap. loadCustomBitmap parses "custom:" keys and
 * routes them to collage builders, which tile up to four album images into a 2x2 grid using
 * combineSideBySide and combineStacked. The instance paths share one lazily created object from
 * getInstance, and the clear methods delete cache files by their type prefix.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.lastfm.AlbumInfo;
import app.lastfm.ApiClient;
import app.lastfm.ArtistInfo;
import app.lastfm.ArtistRepository;
import app.lastfm.ImageSize;
import app.lastfm.JsonParser;
import app.model.Album;
import app.model.Song;
import app.storage.CacheDirectory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless apart from the shared instance; every lookup reads the cache directory, the media
 * store or the network afresh.
 */
public class ArtworkCache {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ArtworkCache instance;

    /**
     * Decodes the file at path, downsampled so the result is near pw x ph. Returns null when
     * decoding fails or runs out of memory.
     */
    public static Bitmap decodeSampledBitmap(final String path, final int pw, final int ph) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only reads the image's dimensions into options, without allocating
            // pixels, so the sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int inSampleSize = 1;
            final int outHeight = options.outHeight;
            final int outWidth = options.outWidth;
            if (outHeight > ph || outWidth > pw) {
                // The first guess divides the shorter side by its matching target. A landscape
                // image therefore scales by height, and a portrait or square image scales by
                // width.
                if (outWidth > outHeight) {
                    inSampleSize = Math.round(outHeight / (float)ph);
                }
                else {
                    inSampleSize = Math.round(outWidth / (float)pw);
                }
                // Worked example: a 1000x100 image with pw = ph = 50 starts at round(100/50) = 2.
                // The pixel cap is 50*50*2 = 5000, and 100000/4 = 25000 is over it. Steps 3 and 4
                // give 11111 and 6250, still too large, so the loop stops at 5, where 4000 fits.
                final float n = outWidth * outHeight;
                // grow the sample size until the decoded pixel count is at most twice the requested area
                for (int mp = pw * ph * 2; n / (inSampleSize * inSampleSize) > mp; ++inSampleSize) {}
            }
            // The second pass decodes the actual pixels with the chosen sample size.
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            return null;
        }
    }

    // picks the largest image that is not one of the service's default placeholder images
    private static String selectImageUrl(final ArtistInfo artistInfo) {
        // Sizes are tried from largest to smallest, so the first URL that is not a placeholder is
        // the largest one available.
        for (final ImageSize imageSize : new ImageSize[] { ImageSize.EXTRALARGE, ImageSize.LARGE, ImageSize.MEDIUM, ImageSize.SMALL, ImageSize.UNKNOWN }) {
            final String imageUrl = artistInfo.getImageUrl(imageSize);
            if (imageUrl != null && !imageUrl.equalsIgnoreCase("https://lastfm.freetls.fastly.net/i/u/34s/2a96cbd8b46e442fc41c2b86b821562f.png") && !imageUrl.equalsIgnoreCase("https://lastfm.freetls.fastly.net/i/u/64s/2a96cbd8b46e442fc41c2b86b821562f.png") && !imageUrl.equalsIgnoreCase("https://lastfm.freetls.fastly.net/i/u/174s/2a96cbd8b46e442fc41c2b86b821562f.png") && !imageUrl.equalsIgnoreCase("https://lastfm.freetls.fastly.net/i/u/300x300/2a96cbd8b46e442fc41c2b86b821562f.png") && !imageUrl.equalsIgnoreCase("https://lastfm.freetls.fastly.net/i/u/300x300/2a96cbd8b46e442fc41c2b86b821562f.png")) {
                return imageUrl;
            }
        }
        return null;
    }

    /**
     * Reads cache entry "<n>_<n2>", bounded to 1024x1024 for full-size display.
     */
    private Bitmap loadCachedAlbumBitmap(final Context context, final int n, final long n2) {
        return this.loadCachedBitmapFile(context, n, new StringBuilder().append(n2).toString(), 1024, 1024);
    }

    /**
     * Same lookup as above, but the caller sets the decode bound. Collages use this to decode
     * small tiles.
     */
    private Bitmap loadCachedBitmapSized(final Context context, final int n, final long n2, final int n3, final int n4) {
        return this.loadCachedBitmapFile(context, n, new StringBuilder().append(n2).toString(), n3, n4);
    }

    // cached files are named "<type>_<id>" inside the image cache directory
    private Bitmap loadCachedBitmapFile(final Context context, final int i, final String str, final int pw, final int ph) {
        // The file name must match the one fetchBitmap and getCacheFile build, or cached downloads
        // are never found.
        final File file = new File(CacheDirectory.getDirectory(context, "PlayerImagesCaches"), i + "_" + str);
        if (file.exists()) {
            final Bitmap decodeSampledBitmap = decodeSampledBitmap(file.getPath(), pw, ph);
            if (decodeSampledBitmap != null) {
                return decodeSampledBitmap;
            }
        }
        return null;
    }

    /**
     * Lazy creation: the first call builds the instance and later calls return that same object.
     */
    public static ArtworkCache getInstance() {
        if (ArtworkCache.instance == null) {
            ArtworkCache.instance = new ArtworkCache();
        }
        return ArtworkCache.instance;
    }

    /**
     * Parses s as an int and returns n when the text is not a number.
     */
    private int parseIntOr(final String s, final int n) {
        if (s == null) {
            return 2;
        }
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException ex) {
            return n;
        }
    }

    /**
     * Parses s as a long; null or non-numeric text yields the fallback n, widened to long.
     */
    public long parseLongOr(final String s, final int n) {
        if (s == null) {
            return n;
        }
        try {
            return Long.parseLong(s);
        }
        catch (NumberFormatException ex) {
            return n;
        }
    }

    /**
     * Only type 2 (album) and type 3 (artist) look anything up; every other type returns null. Each
     * branch is also gated by its own download preference, which defaults to true.
     */
    protected String fetchRemoteImageUrl(final Context context, final String artist, final String album, final int type) {
        final boolean booleanValue = true;
        if (type == 2) {
            if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album) && AppSettings.getInstance(context).getBooleanPref("download_missing_artwork", booleanValue)) {
                // The artist is looked up first, and the name the repository returns replaces the
                // caller's artist string in the album query.
                final ArtistInfo artistInfo = ArtistRepository.getArtistInfo(context, artist);
                if (artistInfo != null) {
                    final String artistName = artistInfo.getArtistName();
                    final HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("artist", artistName);
                    hashMap.put("album", album);
                    // Calls the album.getInfo API method with the artist and album parameters and
                    // maps the JSON reply to AlbumInfo. A null result yields no URL.
                    final AlbumInfo albumInfo = JsonParser.parse(ApiClient.getInstance(context).call("album.getInfo", "YOUR_LASTFM_API_KEY", hashMap), AlbumInfo.class);
                    if (albumInfo != null) {
                        return selectImageUrl(albumInfo);
                    }
                }
            }
        }
        else if (type == 3 && !TextUtils.isEmpty(artist) && AppSettings.getInstance(context).getBooleanPref("download_missing_artist_images", booleanValue)) {
            final ArtistInfo fetchArtistInfo = ArtistRepository.getArtistInfo(context, artist);
            if (fetchArtistInfo != null) {
                return selectImageUrl(fetchArtistInfo);
            }
        }
        return null;
    }

    /**
     * Builds a cover for an artist from its albums' media-store art: one album gives that album's
     * art, two or more give a grid of up to four images, and no albums or no loadable art give
     * null. n2 and n3 are the output width and height.
     */
    public Bitmap getAlbumCollage(final long artistId, final Context context, final int n2, final int n3) {
        Log.v("urlrec", new StringBuilder().append(artistId).toString());
        Bitmap combineStacked = null;
        final List<Album> albumsByArtist = MediaQuery.getAlbumsByArtist(context, artistId, null);
        if (albumsByArtist != null) {
            final int size = albumsByArtist.size();
            if (size > 1) {
                Bitmap[] array;
                // The array holds at most four bitmaps. Loads never exceed the number of albums,
                // so a short list cannot overrun its smaller array.
                if (size < 4) {
                    array = new Bitmap[size];
                }
                else {
                    array = new Bitmap[4];
                }
                int loadedCount = 0;
                for (final Album album : albumsByArtist) {
                    // Albums with no art are skipped, so later albums can fill the four slots.
                    if (loadedCount < 4) {
                        final Bitmap albumArtBitmap = this.getAlbumArtBitmap(context, album.getAlbumId());
                        if (albumArtBitmap == null) {
                            continue;
                        }
                        array[loadedCount] = albumArtBitmap;
                        ++loadedCount;
                    }
                }
                switch (loadedCount) {
                    case 1: {
                        combineStacked = array[0];
                        break;
                    }
                    case 2: {
                        // With two images, the same pair fills both rows, so the grid still has
                        // four tiles.
                        combineStacked = this.combineStacked(this.combineSideBySide(array[0], array[1], n2, n3), this.combineSideBySide(array[0], array[1], n2, n3), n2, n3);
                        break;
                    }
                    case 3: {
                        // With three images, the first one is reused in the bottom-right tile.
                        combineStacked = this.combineStacked(this.combineSideBySide(array[0], array[1], n2, n3), this.combineSideBySide(array[2], array[0], n2, n3), n2, n3);
                        break;
                    }
                    case 4: {
                        combineStacked = this.combineStacked(this.combineSideBySide(array[0], array[1], n2, n3), this.combineSideBySide(array[2], array[3], n2, n3), n2, n3);
                        break;
                    }
                }
            }
            else if (albumsByArtist.size() > 0) {
                // A single album skips composition and returns its full-size art.
                return this.getAlbumArtBitmap(context, albumsByArtist.get(0).getAlbumId());
            }
        }
        return combineStacked;
    }

    /**
     * A positive genreId selects the genre's songs. Otherwise the playlist's songs are used.
     */
    public Bitmap getBitmapForIds(final long genreId, final long playlistId, final Context context, final int n3, final int n4) {
        List<Song> list;
        if (genreId > 0L) {
            list = MediaQuery.getSongsByGenre(context, genreId);
        }
        else {
            list = MediaQuery.getPlaylistSongs(context, playlistId);
        }
        // The tile layout and the fallback rules come from buildCollage.
        return this.buildCollage(list, context, n3, n4);
    }

    /**
     * Builds a grid cover for a song list from distinct album art, using up to four tiles and n x
     * n2 pixels. An empty list, or one where no art loads, returns null; a single song returns its
     * album's art through getAlbumArtFallback.
     */
    public Bitmap buildCollage(final List<Song> list, final Context context, final int n, final int n2) {
        if (list == null) {
            return null;
        }
        final int size = list.size();
        if (size > 1) {
            Bitmap[] array;
            if (size < 4) {
                array = new Bitmap[size];
            }
            else {
                array = new Bitmap[4];
            }
            // albumId is the last album tried and loadedAlbumId the last one that loaded. Example
            // order A, A, B, A: A loads, the second A is skipped, B loads, and the final A is
            // tried again, because neither tracked id is A any more.
            long albumId = -1L;
            long loadedAlbumId = -1L;
            int loadedCount = 0;
            for (final Song song : list) {
                if (loadedCount < 4) {
                    // Skips songs whose album id equals either the last value tried or
                    // the last one that produced a bitmap. This avoids loading the same image
                    // twice in a row.
                    if (loadedAlbumId == song.getAlbumId()) {
                        continue;
                    }
                    if (albumId == song.getAlbumId()) {
                        continue;
                    }
                    // This is set before loading, so an album that failed is also skipped when the
                    // next song repeats it.
                    albumId = song.getAlbumId();
                    // Cached files are decoded at a quarter of the output size. Example: a 400x400
                    // collage decodes tiles near 100x100, and combineSideBySide later scales them
                    // to 200x200.
                    final int n3 = n / 4;
                    final int n4 = n2 / 4;
                    Bitmap bitmap;
                    // With the prefer-online setting, a downloaded cache file wins over
                    // media-store art. Otherwise the media store is tried first, and the cache is
                    // only a fallback.
                    if (AppSettings.getInstance(context).isPreferOnline()) {
                        bitmap = getInstance().loadCachedBitmapSized(context, 2, albumId, n3, n4);
                        if (bitmap == null) {
                            bitmap = getInstance().getAlbumArtBitmap(context, albumId);
                        }
                    }
                    else {
                        bitmap = getInstance().getAlbumArtBitmap(context, albumId);
                        if (bitmap == null) {
                            bitmap = getInstance().loadCachedBitmapSized(context, 2, albumId, n3, n4);
                        }
                    }
                    if (bitmap == null) {
                        continue;
                    }
                    loadedAlbumId = song.getAlbumId();
                    array[loadedCount] = bitmap;
                    ++loadedCount;
                }
            }
            switch (loadedCount) {
                case 1: {
                    return array[0];
                }
                case 2: {
                    // With two images, the same pair fills both rows of the grid.
                    return this.combineStacked(this.combineSideBySide(array[0], array[1], n, n2), this.combineSideBySide(array[0], array[1], n, n2), n, n2);
                }
                case 3: {
                    // With three images, the first one is reused in the bottom-right tile.
                    return this.combineStacked(this.combineSideBySide(array[0], array[1], n, n2), this.combineSideBySide(array[2], array[0], n, n2), n, n2);
                }
                case 4: {
                    return this.combineStacked(this.combineSideBySide(array[0], array[1], n, n2), this.combineSideBySide(array[2], array[3], n, n2), n, n2);
                }
                default: {
                    return null;
                }
            }
        }
        else {
            if (list.size() > 0) {
                // A one-song list uses the cache-aware fallback at full size instead of a grid.
                return this.getAlbumArtFallback(context, list.get(0).getAlbumId());
            }
            return null;
        }
    }

    /**
     * Scales both inputs to half of n by half of n2 and places them left and right across the top
     * half of an n x n2 bitmap. The bottom half stays unfilled, which combineStacked relies on.
     */
    public Bitmap combineSideBySide(Bitmap scaledBitmap, Bitmap scaledBitmap2, final int n, final int n2) {
        final int n3 = n / 2;
        final int n4 = n2 / 2;
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, n3, n4, false);
        scaledBitmap2 = Bitmap.createScaledBitmap(scaledBitmap2, n3, n4, false);
        // A fresh RGB_565 bitmap has no alpha channel, so any area left undrawn stays opaque.
        final Bitmap bitmap = Bitmap.createBitmap(n, n2, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(scaledBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(scaledBitmap2, (float)n3, 0.0f, null);
        return bitmap;
    }

    /**
     * Makes a 2x2 grid from two side-by-side rows. The first row is drawn full size at the top;
     * the second is drawn at half height, so its top-half tiles cover the first row's empty lower
     * half.
     */
    public Bitmap combineStacked(final Bitmap bitmap, final Bitmap bitmap2, final int n, final int n2) {
        final Bitmap bitmap3 = Bitmap.createBitmap(n, n2, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap3);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // Example with n2 = 400: the second row is placed at y = 200. Its tiles fill rows 200 to
        // 399, and its own unfilled lower half falls outside the canvas.
        canvas.drawBitmap(bitmap2, 0.0f, n2 / 2, null);
        return bitmap3;
    }

    /**
     * Converts dp to pixels with the ratio densityDpi / 160. Example: at 480 dpi, 200 dp gives 3 *
     * 200 = 600 px.
     */
    public float dpToPx(final Context context, final float n) {
        return context.getResources().getDisplayMetrics().densityDpi / 160.0f * n;
    }

    /**
     * Deletes cache files whose names start with "2", the album type, and returns how many were
     * removed.
     */
    public int clearAlbumArtCache(final Context context) {
        return this.deleteCachedFiles(context, new FilenameFilter() {
            @Override
            public boolean accept(final File file, String s) {
                return s != null && s.startsWith("2");
            }
        });
    }

    /**
     * Deletes every file in the image cache directory and returns the count removed.
     */
    public int clearAllArtCache(final Context context) {
        return this.deleteCachedFiles(context, new FilenameFilter() {
            @Override
            public boolean accept(final File file, final String s) {
                return true;
            }
        });
    }

    /**
     * Deletes cache files whose names start with "3", the artist type, and returns how many were
     * removed.
     */
    public int clearArtistArtCache(final Context context) {
        return this.deleteCachedFiles(context, new FilenameFilter() {
            @Override
            public boolean accept(final File file, String s) {
                return s != null && s.startsWith("3");
            }
        });
    }

    /**
     * Returns the number of files actually deleted. A missing directory or an unreadable listing
     * gives 0.
     */
    public int deleteCachedFiles(final Context context, final FilenameFilter filenameFilter) {
        int n = 0;
        final File directory = CacheDirectory.getDirectory(context, "PlayerImagesCaches");
        if (directory.exists()) {
            final File[] listFiles = directory.listFiles(filenameFilter);
            if (listFiles != null) {
                int length = listFiles.length;
                // Walks the array from its last index down to 0; each delete that fails simply
                // adds nothing to the count.
                while (--length >= 0) {
                    n += (listFiles[length].delete() ? 1 : 0);
                }
            }
        }
        return n;
    }

    /**
     * Appends the album id to the media store's album-art content URI, then decodes it through
     * loadBitmapFromUri.
     */
    public Bitmap getAlbumArtBitmap(final Context context, final long n) {
        return this.loadBitmapFromUri(context, ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), n).toString());
    }

    /**
     * Decodes any content URI string as an RGB_565 bitmap. Null input, a missing stream or any
     * exception or out-of-memory error gives null.
     */
    public Bitmap loadBitmapFromUri(final Context context, final String s) {
        if (s == null) {
            return null;
        }
        final Uri uri2;
        final Uri uri = uri2 = Uri.parse(s);
        Log.v("tag", uri2.toString());
        final ContentResolver contentResolver = context.getContentResolver();
        Bitmap decodeStream = null;
        try {
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            final Bitmap.Config rgb_565 = Bitmap.Config.RGB_565;
            // Dithering and quality-over-speed are turned off only when DeviceCapabilities reports
            // that the device lacks support for those options.
            if (!DeviceCapabilities.supportsQualityOptions()) {
                bitmapOptions.inDither = false;
                bitmapOptions.inPreferQualityOverSpeed = false;
            }
            bitmapOptions.inPreferredConfig = rgb_565;
            final InputStream inputStream = contentResolver.openInputStream(uri);
            if (inputStream != null) {
                decodeStream = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
                inputStream.close();
                // A decoded bitmap with no reported config is copied into a mutable RGB_565
                // bitmap, so callers always receive a known pixel format.
                if (decodeStream != null && decodeStream.getConfig() == null) {
                    decodeStream = decodeStream.copy(Bitmap.Config.RGB_565, true);
                }
            }
        }
        catch (Exception | OutOfMemoryError exception) {
            // Failures are logged and swallowed, leaving decodeStream as it was.
            exception.printStackTrace();
        }
        return decodeStream;
    }

    /**
     * Finds full-size album art, checking two sources in an order set by the prefer-online
     * setting: the downloaded cache file "2_<id>" and the media-store art.
     */
    public Bitmap getAlbumArtFallback(final Context context, final long n) {
        Bitmap bitmap;
        if (AppSettings.getInstance(context).isPreferOnline()) {
            bitmap = getInstance().loadCachedAlbumBitmap(context, 2, n);
            if (bitmap == null) {
                bitmap = getInstance().getAlbumArtBitmap(context, n);
            }
        }
        else {
            bitmap = getInstance().getAlbumArtBitmap(context, n);
            if (bitmap == null) {
                bitmap = getInstance().loadCachedAlbumBitmap(context, 2, n);
            }
        }
        return bitmap;
    }

    /**
     * Artist images exist only as downloaded cache files "3_<id>". There is no media-store
     * fallback, so an uncached artist gives null.
     */
    public Bitmap getArtistBitmap(final Context context, final long n) {
        return getInstance().loadCachedAlbumBitmap(context, 3, n);
    }

    /**
     * Reads the picture embedded in the audio file at path s. An empty or null path, no embedded
     * picture, or a read error falls back to the media-store art for album n.
     */
    public Bitmap getEmbeddedArtwork(final Context context, final long n, final String s) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (s == null || s.equalsIgnoreCase("")) {
                return this.getAlbumArtBitmap(context, n);
            }
            mediaMetadataRetriever.setDataSource(s);
            // getEmbeddedPicture returns the raw image bytes stored in the file's tags, or null
            // when there are none.
            final byte[] embeddedPicture = mediaMetadataRetriever.getEmbeddedPicture();
            if (embeddedPicture != null) {
                return BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            // The finally block releases the retriever on every path, including the early returns
            // above.
            try {
                mediaMetadataRetriever.release();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.getAlbumArtBitmap(context, n);
    }

    /**
     * Gives the same "<type>_<id>" path that the loaders read, without checking whether the file
     * exists.
     */
    public File getCacheFile(final Context context, final int i, final long j) {
        return new File(CacheDirectory.getDirectory(context, "PlayerImagesCaches"), i + "_" + j);
    }

    // keys have the form "custom:;<type>;<value>;..." where the type selects the image source
    public Bitmap loadCustomBitmap(final Context context, final String s) {
        // Keys without the "custom:" prefix return null. After splitting on ";", index 0 is
        // "custom:" and index 1 is the type.
        if (s.startsWith("custom:")) {
            final String[] split = s.split(";");
            // Collages are rendered as 200 dp squares, converted to pixels for this screen.
            final int n = (int)this.getInstance().dpToPx(context, 200.0f);
            // Each type reads its value from index 2. Types 3 to 6 build collages, and any type
            // not listed here falls through to null.
            switch (this.parseIntOr(split[1], 0)) {
                case 1: {
                    // A type-1 key with more than five parts treats index 2 as an album id and
                    // index 5 as a file path for embedded art. A shorter key treats index 2 as a
                    // content URI.
                    if (split.length > 5) {
                        return this.getInstance().getEmbeddedArtwork(context, this.parseLongOr(split[2], 0), split[5]);
                    }
                    return this.getInstance().loadBitmapFromUri(context, split[2]);
                }
                case 2: {
                    return this.getInstance().loadBitmapFromUri(context, split[2]);
                }
                case 3: {
                    if (split.length > 2) {
                        // Type 3 treats index 2 as an artist id for getAlbumCollage.
                        return this.getInstance().getAlbumCollage(this.parseLongOr(split[2], 0), context, n, n);
                    }
                    break;
                }
                case 4: {
                    if (split.length > 2) {
                        // Type 4 passes index 2 as a genre id. The -1 playlist id is not used,
                        // because a positive genre id selects the genre branch.
                        return this.getInstance().getBitmapForIds(this.parseLongOr(split[2], 0), -1L, context, n, n);
                    }
                    break;
                }
                case 5: {
                    if (split.length > 2) {
                        // Type 5 passes a -1 genre id, which makes getBitmapForIds read the
                        // playlist named by index 2.
                        return this.getInstance().getBitmapForIds(-1L, this.parseLongOr(split[2], 0), context, n, n);
                    }
                    break;
                }
                case 6: {
                    final ArtworkCache instance = getInstance();
                    final String s2 = split[2];
                    if (s2 != null) {
                        // Type 6 treats index 2 as a folder and builds a collage from that
                        // folder's songs.
                        return instance.buildCollage(MediaQuery.getSongsByFolder(context, s2), context, n, n);
                    }
                    break;
                }
                case 7: {
                    final String str = split[2];
                    Bitmap videoThumbnail;
                    // Type 7 treats index 2 as a video file path and makes a frame thumbnail of
                    // kind 1, the mini size.
                    if ((videoThumbnail = ThumbnailUtils.createVideoThumbnail(str, 1)) == null) {
                        videoThumbnail = ThumbnailUtils.createVideoThumbnail(str, 1);
                    }
                    return videoThumbnail;
                }
            }
        }
        return null;
    }

    /**
     * Same as fetchBitmap with the Wi-Fi-only preference honoured.
     */
    public Bitmap getBitmap(final Context context, final String s) {
        // Passing false means the "only_on_wifi" preference is honoured.
        return this.fetchBitmap(context, s, false);
    }

    // key parts: [1] cache type, [2] content uri, [3] artist, [4] album
    public Bitmap fetchBitmap(final Context context, final String str, final boolean b) {
        // Example: type "2" with a content URI ending in /42 maps to the cache file "2_42". Any
        // key shorter than three parts fails on the index lookups.
        final String[] split = str.split(";");
        final File directory = CacheDirectory.getDirectory(context, "PlayerImagesCaches");
        final String uriString = split[2];
        // parseId reads the number at the end of the URI path, so the cache key depends only on
        // the media id and not on the whole URI.
        final String str2 = "" + ContentUris.parseId(Uri.parse(uriString));
        final File file = new File(directory, split[1] + "_" + str2);
        // A cache hit returns at once and never touches the network.
        if (file.exists()) {
            final Bitmap decodeSampledBitmap = decodeSampledBitmap(file.getPath(), 1024, 1024);
            if (decodeSampledBitmap != null) {
                return decodeSampledBitmap;
            }
        }
        boolean b2;
        if (context == null) {
            b2 = false;
        }
        else {
            boolean b3;
            // Mobile and other networks are refused when the "only_on_wifi" preference is true
            // (the default) and b is false; b = true always lifts that limit.
            if (!b && AppSettings.getInstance(context).getBooleanPref("only_on_wifi", Boolean.TRUE)) {
                b3 = true;
            }
            else {
                b3 = false;
            }
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                b2 = false;
            }
            else if (activeNetworkInfo.getType() == 1) {
                b2 = activeNetworkInfo.isConnectedOrConnecting();
            }
            else if (activeNetworkInfo.getType() == 0) {
                if (b3) {
                    b2 = false;
                }
                else {
                    b2 = activeNetworkInfo.isConnectedOrConnecting();
                }
            }
            else {
                if (b3) {
                    b2 = false;
                }
                else {
                    b2 = activeNetworkInfo.isConnectedOrConnecting();
                }
            }
            Log.e("status", new StringBuilder().append("state is").append(b2).toString());
        }
        if (b2) {
            String selectImageUrl;
            switch (this.parseIntOr(split[1], 0)) {
                // fetchRemoteImageUrl answers only types 2 and 3, so a type-1 key gets no URL, and
                // only album and artist images are downloaded.
                case 1:
                    selectImageUrl = this.fetchRemoteImageUrl(context, split[3], split[4], this.parseIntOr(split[1], 0));
                    break;
                case 2:
                    selectImageUrl = this.fetchRemoteImageUrl(context, split[3], split[4], this.parseIntOr(split[1], 0));
                    break;
                case 3:
                    // Artist lookups need only the artist name, at index 3.
                    selectImageUrl = this.fetchRemoteImageUrl(context, split[3], null, this.parseIntOr(split[1], 0));
                    break;
                default:
                    selectImageUrl = null;
                    break;
            }
            final String url = selectImageUrl;
            if (url != null) {
                Log.e("url", url + " " + split[2]);
                final String str3 = split[1];
                final File directory2 = CacheDirectory.getDirectory(context, "PlayerImagesCaches");
                // Only the last directory level is created. If a parent is missing, opening the
                // output file fails and is handled as an IOException.
                if (!directory2.exists()) {
                    directory2.mkdir();
                }
                HttpURLConnection httpURLConnection = null;
                BufferedOutputStream out = null;
                File file2;
                try {
                    // The download goes straight to the final cache name "<type>_<id>", so a later
                    // fetch finds it as a cache hit.
                    file2 = new File(directory2, str3 + "_" + str2);
                    Log.e("filepath", file2.getPath() + "  " + file2.getName());
                    httpURLConnection = (HttpURLConnection)new URL(url).openConnection();
                    // Only HTTP 200 saves a file. Any other status leaves file2 null, so nothing
                    // is decoded and the method returns null.
                    if (httpURLConnection.getResponseCode() == 200) {
                        final BufferedInputStream in = new BufferedInputStream(httpURLConnection.getInputStream(), 1024);
                        out = new BufferedOutputStream(new FileOutputStream(file2), 1024);
                        // Copies one byte per call. The 1024-byte buffers on both streams keep
                        // this from reaching the network or disk each time.
                        while (true) {
                            final int read = in.read();
                            if (read == -1) {
                                break;
                            }
                            out.write(read);
                        }
                    }
                    else {
                        file2 = null;
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    // file is the cache file file2 names: a part-written image is not kept as a hit.
                    file.delete();
                    file2 = null;
                }
                finally {
                    // The connection is released and the output flushed and closed on success and
                    // on failure alike. The decode below reads the file only after this close.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    if (out != null) {
                        try {
                            out.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The saved file is decoded at the same 1024x1024 bound as a cache hit, so a first
                // fetch and a later hit give images of the same size.
                if (file2 != null) {
                    final Bitmap decodeSampledBitmap2 = decodeSampledBitmap(file2.toString(), 1024, 1024);
                    if (decodeSampledBitmap2 != null) {
                        return decodeSampledBitmap2;
                    }
                }
            }
        }
        return null;
    }
}
