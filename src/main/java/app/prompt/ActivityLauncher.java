/*
 * Static helpers with no fields of their own, grouped around four jobs. The first is starting
 * activities, services, the store, custom tabs and mail, where a failed launch becomes a toast
 * through showToast, tinted with the ThemeSettings accent colour. The second is bitmap work: a
 * square centre crop, and a downscale-blur-upscale in which scaleBitmapDown draws into a small
 * bitmap and fastBlur blurs it in place. The third is reading cursor columns with defaults for SQL
 * NULL, and the fourth is building "custom:" key strings for songs, albums, artists and playlists.
 */
package app.prompt;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.media.FileUtils;
import app.media.ThemeSettings;
import app.model.Album;
import app.model.Artist;
import app.model.Song;

import java.util.Random;

import us.syvitro.marine.R;
import us.syvitro.marine.activities.BrowseAlbumActivity;
import us.syvitro.marine.activities.BrowseTrackActivity;
import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.marine.cache.task.ArtworkOptions;

public final class ActivityLauncher {
    public static void openPlayStore(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(String.format("market://details?id=%s", packageName))));
        } catch (Exception e) {
            showToast(context, context.getResources().getString(R.string.no_playstore_found), Toast.LENGTH_LONG);
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // When hasOreo() is true, the PendingIntent starts the service as a foreground service, so
        // that service has to call startForeground soon after it starts.
        if (FileUtils.hasOreo()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /**
     * Scales by the ratio of the target to the shorter side, then centres, so the longer side is
     * cut evenly on both ends. For example, 200x100 to i=50 gives min=0.5 and a scaled size of
     * 100x50, and the translate of (50-100)/2 = -25 crops 25 px from each side. An input that is
     * already i×i is returned as the same instance, not a copy.
     */
    public static final Bitmap centerCropBitmap(Bitmap bitmap, int i) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == i && height == i) {
            return bitmap;
        }
        float min = ((float) i) / ((float) Math.min(width, height));
        Bitmap createBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.ARGB_8888);
        int round = Math.round(((float) bitmap.getWidth()) * min);
        int round2 = Math.round(((float) bitmap.getHeight()) * min);
        Canvas canvas = new Canvas(createBitmap);
        canvas.translate(((float) (i - round)) / 2.0f, ((float) (i - round2)) / 2.0f);
        canvas.scale(min, min);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return createBitmap;
    }

    /**
     * Does nothing once the activity is finishing. Replaces whatever is in R.id.container, so the
     * activity's layout must contain that id.
     */
    public static void replaceFragment(AppCompatActivity appCompatActivity, Fragment fragment) {
        if (!appCompatActivity.isFinishing()) {
            try {
                FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                // A plain commit throws once the activity state is saved, so the catch retries
                // with commitAllowingStateLoss, accepting that the change may be lost on restore.
                // A second failure is only printed.
                fragmentTransaction.commit();
            } catch (Exception e) {
                try {
                    FragmentTransaction fragmentTransaction2 = appCompatActivity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction2.replace(R.id.container, fragment);
                    fragmentTransaction2.commitAllowingStateLoss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Goes through startActivitySafely, so a missing activity shows the no_app_found toast instead
     * of crashing.
     */
    public static void openArtistBrowser(Activity activity, String artistName, long artistId) {
        startActivitySafely(activity, new Intent(activity, BrowseAlbumActivity.class)
                .putExtra("artist", artistName)
                .putExtra("artist_id", artistId), R.string.no_app_found);
    }

    public static void openAlbumBrowser(Activity activity, String artistName, String albumName, long albumId) {
        startActivitySafely(activity, new Intent(activity, BrowseTrackActivity.class)
                .putExtra("album", albumName)
                .putExtra("artist", artistName)
                .putExtra("album_id", albumId), R.string.no_app_found);
    }

    public static void startActivitySafely(Activity activity, Intent intent, int stringRes) {
        try {
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and pops the
            // activities above it, rather than stacking a duplicate. The flags are added to the
            // caller's intent, so the intent is changed in place.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException | NullPointerException e) {
            e.printStackTrace();
            // ActivityNotFoundException and NPE show the caller's string resource; any other
            // exception gets a fixed English message.
            showToast(activity, activity.getResources().getString(stringRes), Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "Something Went Wrong", Toast.LENGTH_LONG);
        }
    }

    /**
     * Two-pass stack blur. Each output channel is a weighted average over 2*radius+1 neighbours,
     * with weights rising linearly to the centre, first along rows into the r/g/b arrays and then
     * down columns back into pix. When canReuseInBitmap is false, a mutable copy is blurred and
     * the input is left untouched; otherwise the input itself is changed. A radius below 1 returns
     * null.
     */
    public static Bitmap fastBlur(Bitmap bitmap, int radius, boolean canReuseInBitmap) throws Exception {
        Bitmap sentBitmap = canReuseInBitmap ? bitmap : bitmap.getConfig() != null ? bitmap.copy(bitmap.getConfig(), true) : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return null;
        }
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pix = new int[(w * h)];
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int v = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // divsum ends up as (radius+1)², the sum of the weights in one pass. dv maps each possible
        // weighted sum to sum/divsum through a table instead of dividing per pixel. For example,
        // with radius 1 the weights are 1,2,1, divsum = 4, and dv has 1024 entries.
        int divsum = (v + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[(divsum * 256)];
        for (int i = 0; i < divsum * 256; i++) {
            dv[i] = i / divsum;
        }
        int[][] stack = new int[v][3];

        int rsum;
        int yi = 0;
        int r1 = radius + 1;
        int x;
        int yw = 0;
        int y = 0;
        // horizontal pass
        while (y < h) {
            int gsum = 0;
            int bsum = 0;
            rsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            x = -radius;
            while (x <= radius) {
                // Indices are clamped to 0..wm, so pixels beyond the row ends repeat the edge
                // pixel.
                int p = pix[yi + Math.min(wm, Math.max(x, 0))];
                int[] sir = stack[x + radius];
                // Splits ARGB into 8-bit red, green and blue; alpha is not blurred.
                sir[0] = (p & 16711680) >> 16;
                sir[1] = (p & 65280) >> 8;
                sir[2] = p & 255;
                int rbs = r1 - Math.abs(x);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // outsum holds the centre and left half of the window, insum the right half. Each
                // step subtracts outsum from the total, which lowers every weight by one on the
                // left, and adds insum, which raises the right side, giving an O(1) slide per
                // pixel.
                if (x > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                x++;
            }
            int stackpointer = radius;
            for (x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The stack is a ring of v slots; this slot holds the pixel leaving the window on
                // the left and is overwritten by the one entering on the right.
                int[] sir2 = stack[((stackpointer - radius) + v) % v];
                routsum -= sir2[0];
                goutsum -= sir2[1];
                boutsum -= sir2[2];
                // The clamped index of the entering pixel depends only on x, so it is computed on
                // the first row and reused for every row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir2[0] = (p & 16711680) >> 16;
                sir2[1] = (p & 65280) >> 8;
                sir2[2] = p & 255;
                rinsum += sir2[0];
                ginsum += sir2[1];
                binsum += sir2[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                int nextPointer = (stackpointer + 1) % v;
                sir2 = stack[nextPointer];
                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];
                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];
                yi++;
                stackpointer = nextPointer;
            }
            yw += w;
            y++;
        }
        // vertical pass
        x = 0;
        while (x < w) {
            int bsum2 = 0;
            int gsum2 = 0;
            rsum = 0;
            int boutsum2 = 0;
            int goutsum2 = 0;
            int routsum2 = 0;
            int binsum2 = 0;
            int ginsum2 = 0;
            int rinsum2 = 0;
            // The starting offset is negative, and Math.max(0, yp) clamps the rows above the top
            // to row 0. yp stops advancing at the last row, so a short bitmap repeats its bottom
            // row.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum2 += g[yi] * rbs;
                bsum2 += b[yi] * rbs;
                if (i > 0) {
                    rinsum2 += sir[0];
                    ginsum2 += sir[1];
                    binsum2 += sir[2];
                } else {
                    routsum2 += sir[0];
                    goutsum2 += sir[1];
                    boutsum2 += sir[2];
                }
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            int stackpointer = radius;
            y = 0;
            while (y < h) {
                // Keeps the original alpha byte and writes the blurred RGB.
                pix[yi] = (pix[yi] & -16777216) | (dv[rsum] << 16) | (dv[gsum2] << 8) | dv[bsum2];
                rsum -= routsum2;
                gsum2 -= goutsum2;
                bsum2 -= boutsum2;
                int[] sir2 = stack[((stackpointer - radius) + v) % v];
                routsum2 -= sir2[0];
                goutsum2 -= sir2[1];
                boutsum2 -= sir2[2];
                if (x == 0) {
                    // vmin is reused here to cache row offsets (row × w) of the entering pixel for
                    // each y, filled on column 0.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int pixIndex = x + vmin[y];
                sir2[0] = r[pixIndex];
                sir2[1] = g[pixIndex];
                sir2[2] = b[pixIndex];
                rinsum2 += sir2[0];
                ginsum2 += sir2[1];
                binsum2 += sir2[2];
                rsum += rinsum2;
                gsum2 += ginsum2;
                bsum2 += binsum2;
                stackpointer = (stackpointer + 1) % v;
                sir2 = stack[stackpointer];
                routsum2 += sir2[0];
                goutsum2 += sir2[1];
                boutsum2 += sir2[2];
                rinsum2 -= sir2[0];
                ginsum2 -= sir2[1];
                binsum2 -= sir2[2];
                yi += w;
                y++;
            }
            x++;
        }
        sentBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return sentBitmap;
    }

    /**
     * Returns null for a null bitmap, or when width or height divided by sampleSize is 0. For
     * example, width 300 with sampleSize 4 gives a 75-pixel-wide intermediate.
     */
    public static Bitmap scaleBitmapDown(Bitmap bitmap, ArtworkOptions options) {
        if (bitmap == null) {
            return null;
        }
        int dstWidth = options.width / options.sampleSize;
        int dstHeight = options.height / options.sampleSize;
        for (int i : new int[]{dstWidth, dstHeight}) {
            if (i == 0) {
                return null;
            }
        }
        Bitmap dest = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dest);
        // Scaling the canvas by 1/sampleSize draws the full-size source into the smaller
        // destination.
        canvas.scale(1.0f / options.sampleSize, 1.0f / options.sampleSize);
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        try {
            // Blurs dest in place with options.quality as the radius. If the blur throws or runs
            // out of memory, dest keeps the unblurred downscaled image.
            dest = ActivityLauncher.fastBlur(dest, options.quality, true);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }

        // With sampleSize 2, the small blurred bitmap is returned as is. Any other size is
        // stretched back to options.width×height and the intermediate is recycled, so callers
        // never receive that recycled bitmap.
        if (options.sampleSize == 2) {
            return dest;
        }
        Bitmap bitmap2 = Bitmap.createScaledBitmap(dest, options.width, options.height, true);
        dest.recycle();
        return bitmap2;
    }

    public static void showToast(Context context, String text, int toastType) {
        // Every toast in this class passes through here, using the ThemeSettings accent colour and
        // no icon.
        es.dmoral.toasty.Toasty.custom(context, text, null, ThemeSettings.getInstance().getAccentColor(), toastType, false, true).show();
    }

    /**
     * Always uses LENGTH_LONG; showResourceToastWithDuration lets the caller pick the duration.
     */
    public static void showResourceToast(Context context, int stringRes) {
        showToast(context, context.getResources().getString(stringRes), Toast.LENGTH_LONG);
    }

    public static void showResourceToastWithDuration(Context context, int stringRes, int toastType) {
        showToast(context, context.getResources().getString(stringRes), toastType);
    }

    public static void openCustomTab(Context context, String url) {
        // Both toolbars take the current theme colour from ThemeSettings, and the close button is
        // a back-arrow bitmap decoded on each call.
        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
        builder.setToolbarColor(ThemeSettings.getInstance().getThemeColor());
        builder.setSecondaryToolbarColor(ThemeSettings.getInstance().getThemeColor());
        builder.addDefaultShareMenuItem();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back_white_24dp));
        builder.setShowTitle(true);
        androidx.browser.customtabs.CustomTabsIntent tabsIntent = builder.build();
        try {
            // An unparsable or null URL, or no app able to open it, ends in a toast instead of an
            // exception.
            tabsIntent.launchUrl(context, Uri.parse(url));
        } catch (android.content.ActivityNotFoundException | NullPointerException e) {
            showToast(context, "No App Found to Handle this Url", Toast.LENGTH_LONG);
        } catch (Exception e) {
            showToast(context, "Something Went Wrong", Toast.LENGTH_LONG);
        }
    }

    /**
     * EqualizerActivity is launched with the CLEAR_TOP and SINGLE_TOP flags added by
     * startActivitySafely.
     */
    public static void openEqualizer(Activity activity) {
        startActivitySafely(activity, new Intent(activity, EqualizerActivity.class), R.string.no_app_found);
    }

    public static void sendFeedbackEmail(Context context, String message, String toEmail, String appName) {
        // The message goes in EXTRA_TEXT and the subject is "Feedback for " plus appName. The
        // recipient is passed as a one-element array, the form EXTRA_EMAIL expects.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + appName);
        intent.setType("text/html");
        // NEW_TASK, on the chooser too, lets this start from a non-activity context. Any failure,
        // including no mail app, shows a toast.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(intent, "Send mail").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ActivityLauncher.showToast(context, "No app found to send mail", Toast.LENGTH_LONG);
        }
    }

    // Returns either argument with equal probability.
    public static <T, F> Object pickRandom(T obj, F obj2) {
        // nextInt(10) yields 0..9: values 5 to 9 pick obj2 and 0 to 4 pick obj. The result is
        // typed Object, so callers must cast.
        Random rand = new Random();
        int switchKey = rand.nextInt(10);
        switch (switchKey) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 5:
                return obj2;
            default:
                return obj;
        }
    }

    /**
     * A SQL NULL column gives "" instead of null.
     */
    public static String getStringOrEmpty(Cursor cursor, int index) {
        if (!cursor.isNull(index)) {
            return cursor.getString(index);
        }
        return "";
    }

    /**
     * A NULL column gives 0, which callers cannot tell apart from a stored 0. getLongOrZero below
     * behaves the same way.
     */
    public static int getIntOrZero(Cursor cursor, int index) {
        if (!cursor.isNull(index)) {
            return cursor.getInt(index);
        }
        return 0;
    }

    public static long getLongOrZero(Cursor cursor, int index) {
        if (!cursor.isNull(index)) {
            return cursor.getLong(index);
        }
        return 0;
    }

    /**
     * Keys start with "custom:;" and a type digit: 1 for embedded art, 2 for album art, 3 for
     * artist, 5 for playlist. The non-embedded song key is built exactly like buildAlbumKey, so
     * songs sharing an art URI, artist and album share one key. A null field is concatenated as
     * "null".
     */
    public static String buildSongKey(boolean embedded, Song song) {
        if (embedded) {
            return "custom:;1;" + Long.toString(song.getAlbumId()) + ";" + song.getArtist() + ";" + song.getAlbum() + ";" + song.getPath();
        }
        return "custom:;2;" + song.getAlbumArtUri() + ";" + song.getArtist() + ";" + song.getAlbum();
    }

    /**
     * Builds the same strings as the Song overload from loose values, so both overloads must stay
     * in step.
     */
    public static String buildSongKey(boolean embedded, long albumId, String artist, String album, String path, String albumArtUri) {
        if (embedded) {
            return "custom:;1;" + albumId + ";" + artist + ";" + album + ";" + path;
        }
        return "custom:;2;" + albumArtUri + ";" + artist + ";" + album;
    }

    public static String buildPlaylistKey(long playlistId) {
        return "custom:;5;" + playlistId;
    }

    /**
     * Note the order: the artist comes before the album.
     */
    public static String buildAlbumKey(String albumArtUri, String album, String artist) {
        // For the same values this yields the same string as buildAlbumKey(Album) and the
        // non-embedded buildSongKey.
        return "custom:;2;" + albumArtUri + ";" + artist + ";" + album;
    }

    public static String buildAlbumKey(Album album) {
        return "custom:;2;" + album.getAlbumArtUri() + ";" + album.getArtist() + ";" + album.getAlbum();
    }

    public static String buildArtistKey(Artist artist) {
        // Combines the id and the name, so the same id under a different name gives a different
        // key.
        return "custom:;3;" + Long.toString(artist.getArtistId()) + ";" + artist.getName();
    }

    public static String buildArtistKey(long artistId, String name) {
        return "custom:;3;" + artistId + ";" + name;
    }

    public static int msToHours(long durationMs) {
        // The long is narrowed to int before dividing, and integer division drops the remainder.
        // For example, 7,200,000 ms gives 2, and 5,399,999 ms gives 1.
        return ((int) durationMs) / 3600000;
    }

    /**
     * Hit-tests a point against the view's bounds in its parent's coordinates, including
     * translation rounded by adding 0.5. All four edges count as inside. The scroll offsets are
     * fixed at 0, so scrolling is not taken into account. For example, left 10 and translationX
     * 4.6 give a left edge of 15.
     */
    public static boolean isPointInView(View view, int x, int y) {
        int scrollX = 0;
        int scrollY2 = 0;
        int translationX = (int) (view.getTranslationX() + 0.5f);
        int translationY = (int) (view.getTranslationY() + 0.5f);
        int left = view.getLeft() + scrollX + translationX;
        int right = view.getRight() + scrollX + translationX;
        int top = scrollY2 + translationY + view.getTop();
        return x >= left && x <= right && y >= top && y <= (translationY + view.getBottom()) + scrollY2;
    }
}
