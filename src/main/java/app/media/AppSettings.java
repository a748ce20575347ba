/*
 * Reads and writes the media player's user settings through one shared instance built on the
 * application context. Most getters read the inherited prefs with a fixed default and return that
 * default when prefs is null. Audio-effect flags, excluded folders and the song blacklist live in
 * a separate private store named "ignore", reached through the Context passed in. The view type is
 * stored under the theme name as its key, and it drives layout choice, the list and tab checks and
 * whether `use` applies. Its default is 5 when isProVersion is true and 3 otherwise. Tab settings
 * are parsed from a "position:flag" string into LibraryItem objects, with titles looked up in the
 * static tabTitles map.
 */
package app.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prompt.ActivityLauncher;
import app.prompt.ProPurchasePrompt;
import app.model.LibraryItem;
import app.model.Song;
import us.syvitro.marine.R;

@TargetApi(11)
public class AppSettings extends BaseSettings {
    /**
     * Set once, when the class loads, from the primary external storage directory.
     */
    public final static String externalStoragePath;
    /**
     * Maps tab position codes to title string resources. Keys are inserted out of order, but
     * SparseIntArray keeps them sorted, and a lookup of an unmapped key returns 0.
     */
    private static final SparseIntArray tabTitles = new SparseIntArray();
    /**
     * Created on the first getInstance2 call, and returned unchanged after that.
     */
    private static AppSettings instance2;

    static {
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        tabTitles.put(0, R.string.songs_h);
        tabTitles.put(1, R.string.albums_h);
        tabTitles.put(2, R.string.artists);
        tabTitles.put(4, R.string.playlist);
        tabTitles.put(5, R.string.recents);
        tabTitles.put(3, R.string.genres);
        tabTitles.put(6, R.string.folders);
        tabTitles.put(7, R.string.menu_personalized);
    }

    private AppSettings(Context context) {
        // The application context is stored so that the static instance does not keep an Activity
        // alive.
        super(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance whatever
     * context they pass.
     */
    public static AppSettings getInstance2(Context context) {
        if (instance2 == null)
            instance2 = new AppSettings(context);
        return instance2;
    }

    /**
     * Returns the stored string unparsed. Only the default depends on the theme: "2" for the three
     * listed themes and "0" for any other.
     */
    private String getBackground(String theme) {
        String defaultBackground;
        switch (theme) {
            case "plutopro":
            case "free":
            case "pluto":
                defaultBackground = "2";
                break;
            default:
                defaultBackground = "0";
                break;
        }
        return prefs != null ? prefs.getString("background", defaultBackground) : defaultBackground;
    }

    /**
     * Stored entries each end in "%,". The last two characters are dropped and the rest is split
     * on "%,", so "a%,b%," gives "a%,b" and then [a, b]. A value that is missing or shorter than
     * three characters gives null, not an empty list.
     */
    public ArrayList<String> getExcludedPaths(Context context) {
        String excluded = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);

        if (excluded != null && excluded.length() >= 3) {
            String[] excludedFiles = excluded.substring(0, excluded.length() - 2).split("%,");
            return new ArrayList<String>(Arrays.asList(excludedFiles));
        }
        return null;
    }

    /**
     * True only when the view type is not the list view (0) and the "use" flag, which defaults to
     * true, is set.
     */
    public boolean isUseEnabled(String theme) {
        return getViewType(theme) != 0 && getBooleanPref("use", true);
    }

    public String[] buildExcludedList(Context context, String folderPath, String searchString) {
        String files = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);

        if (files != null && files.length() >= 2) {
            // Only the last character is dropped here, so entries keep their "%". For example
            // "a%,b%," with folderPath c gives [a%, b%, c%]. With no stored value, null is returned
            // even if paths are given.
            String strippedFiles = files.substring(0, files.length() - 1);

            if (folderPath != null)
                strippedFiles += ("," + folderPath + "%");
            if (searchString != null)
                strippedFiles += ("," + searchString + "%");

            String[] excludedFiles = strippedFiles.split(",");
            return excludedFiles;
        }
        return null;
    }

    public String getExternalSdUri() {
        // Returns null when no URI has been stored.
        return prefs != null ? prefs.getString("external_sd_uri", null) : null;
    }

    public float getFlipThreshold() {
        // The default threshold is 10 when nothing is stored.
        return prefs.getFloat("flip_threshold", 10);
    }

    /**
     * Returns the comma-terminated path string that addToBlacklist builds, or an empty string when
     * nothing has been blacklisted.
     */
    public String getIgnoreAll(Context context) {
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
    }

    public int getLastUsedTab() {
        return prefs != null ? prefs.getInt("last_used_tab", 0) : 0;
    }

    public int getLayoutResId(String theme, boolean image) {
        int resId;

        // View types 0 to 5 select list, grid, palette grid, card grid, staggered palette and
        // staggered card layouts. The dark variant is used when the dark theme is on or image is
        // true. For example, a non-pro user with no stored type gets 3, which gives the card grid.
        int viewType = getViewType(theme);

        switch (viewType) {
            case 0:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.list_item_normal_dark : R.layout.list_item_normal_light;
                break;
            case 1:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.grid_items_normal_dark : R.layout.grid_items_normal_light;
                break;
            case 2:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.grid_items_palette_dark : R.layout.grid_items_palette_light;
                break;
            case 3:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.grid_items_cards_dark : R.layout.grid_items_cards_light;
                break;
            case 4:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.staggered_grid_items_palette_dark : R.layout.staggered_grid_items_palette_light;
                break;
            case 5:
                resId = ThemeSettings.getInstance().darkTheme || image ? R.layout.staggered_grid_items_cards_dark : R.layout.staggered_grid_items_cards_light;
                break;
            default:
                // Unknown view types fall back to the light grid layout
                resId = R.layout.grid_items_normal_light;
                break;
        }

        return resId;
    }

    /**
     * The theme name itself is the preference key, so each theme keeps its own view type. The
     * defaults are 5 (pro) and 3 (non-pro).
     */
    public int getViewType(String theme) {
        return isProVersion()
                ? prefs != null ? prefs.getInt(theme, 5) : 5
                : prefs != null ? prefs.getInt(theme, 3) : 3;
    }

    public int getIntPref(String prefKey, int defaultValue) {
        return prefs != null ? prefs.getInt(prefKey, defaultValue) : defaultValue;
    }

    public int getMiniBackground() {
        int cover;
        try {
            // The value is stored as a string and parsed here. Non-numeric text falls back to 1.
            cover = Integer.parseInt(prefs != null ? prefs.getString("mini_background", "1") : "1");
            Log.e("background", cover + "");
        } catch (NumberFormatException e) {
            cover = 1;
        }
        return cover;
    }

    /**
     * @param theme Current theme
     * @return Background image type id
     */
    public int getBackgroundInt(String theme) {
        int cover;
        try {
            // If the stored background is not numeric, the catch falls back to the same
            // theme-based defaults that getBackground uses. For example, "abc" with theme "pluto"
            // gives 2.
            cover = Integer.parseInt(getBackground(theme));
            Log.e("background", cover + "");
        } catch (NumberFormatException e) {
            // Set default theme related background
            switch (theme) {
                case "plutopro":
                case "free":
                case "pluto":
                    cover = 2;
                    break;
                default:
                    cover = 0;
                    break;
            }
        }
        return cover;
    }

    public int getPlaylistLayout(String theme) {
        // The theme is matched without regard to case here, unlike the switch statements
        // elsewhere, which are case-sensitive. "free" defaults to layout 3 and every other theme
        // to 0.
        if (theme.equalsIgnoreCase("free"))
            return prefs != null ? prefs.getInt("playlist_layout", 3) : 3;
        return prefs != null ? prefs.getInt("playlist_layout", 0) : 0;
    }

    public List<LibraryItem> getTabs(boolean onlyEnabled, boolean fromDialog) {
        ArrayList<LibraryItem> tabs = new ArrayList<>();
        // Each entry is "position:flag", and the flag "y" means enabled. The dialog default orders
        // the tabs differently and includes 7 (personalized) instead of 5 (recents).
        String items = "0:y;1:y;2:y;6:y;4:y;7:y;3:y";
        if (!fromDialog)
            items = "0:y;1:y;2:y;3:y;4:y;5:y;6:y";
        try {
            // getString throws ClassCastException if the key holds a non-string value. The catch
            // then keeps the default string.
            items = prefs == null ? items : prefs.getString("choose_tab", items);
            // Replace the recents tab with the personalized tab
            if (fromDialog)
                items = items.replaceAll("5", "7");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] explodedTabs = items.split(";");

        for (String tabItem : explodedTabs) {
            String[] values = tabItem.split(":");
            // Entries without exactly one colon are skipped silently.
            if (values.length != 2) {
                continue;
            }
            try {
                int position = Integer.parseInt(values[0]);
                // A position that has no mapping gets title resource 0.
                int titleRes = tabTitles.get(position);
                boolean enabled = "y".equals(values[1]);
                LibraryItem tab = new LibraryItem(position, titleRes, enabled);
                if (!onlyEnabled) {
                    tabs.add(tab);
                } else {
                    if (tab.isEnabled()) {
                        tabs.add(tab);
                    }
                }

            } catch (Exception e) {
                Log.e("Error", e.getMessage());
            }
        }
        return tabs;
    }

    public int getServiceTimeout() {
        int maxInt;
        try {
            // Non-numeric text falls back to 1, the same value as the default.
            maxInt = Integer.parseInt(prefs != null ? prefs.getString("service_timeout", "1") : "1");
            Log.e("TIMEOUT", maxInt + "");
        } catch (NumberFormatException e) {
            maxInt = 1;
        }
        return maxInt;
    }

    public String getServiceTimeoutValue() {
        return prefs != null ? prefs.getString("service_timeout", "1") : "1";
    }

    public float getShakeThreshold() {
        return prefs.getFloat("shake_threshold", 8);
    }

    public String getSinglePress() {
        return prefs != null ? prefs.getString("single_press", "0") : "0";
    }

    public int getSinglePressInt() {
        // The fallback passed for unparseable text is 0, which matches the stored default of "0".
        return FileUtils.parseIntOr(prefs != null ? prefs.getString("single_press", "0") : "0", 0);
    }

    /**
     * Get song arrangement.
     *
     * @return Song sort order.
     */
    public final String getSongSortOrder() {
        return prefs != null ? prefs.getString("song_sort_order", "title_key") : "title_key";
    }

    public String getTriplePress() {
        return prefs != null ? prefs.getString("triple_press", "2") : "2";
    }

    public int getTriplePressInt() {
        // The stored default is "2", but the fallback passed for unparseable text is 0.
        return FileUtils.parseIntOr(prefs != null ? prefs.getString("triple_press", "2") : "2", 0);
    }

    /**
     * Get the volume applied when a headset is connected.
     *
     * @return Headset connect volume
     */
    public float getHeadsetConnectVolume() {
        return prefs.getFloat("headset_connect_volume", 1.0F);
    }

    /**
     * Check whether album art should be displayed Below the Toolbar
     *
     * @return True if album art should be below the toolbar, false otherwise
     */
    public boolean isAlbumArtBelowToolbar(String theme) {
        // The "free" theme defaults to true and every other theme to false.
        switch (theme) {
            case "free":
                return getBooleanPref("album_art_below_toolbar", true);
            default:
                return getBooleanPref("album_art_below_toolbar", false);
        }
    }

    public boolean isBassBoost(Context context) {
        // Effect flags are read from the separate "ignore" store, not from prefs.
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("bassboost", false);
    }

    /**
     * Check whether songs should be crossFaded
     *
     * @return True if songs should be fade out, false otherwise
     */
    public boolean isCrossFadeSongs() {
        // False whenever isProVersion is false, whatever the stored flag says.
        return isProVersion() && getBooleanPref("cross_fade_songs", false);
    }

    /**
     * Check whether equalizer is enabled.
     *
     * @return True if soft equalizer is enabled, false otherwise.
     */
    public boolean isEqualizer(Context context) {
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("equalizer", false);
    }

    /**
     * Check whether cross fade is enabled
     *
     * @return True if cross fade is enabled, false otherwise
     */
    public boolean isCrossFade() {
        return isProVersion() && getBooleanPref("cross_fade", false);
    }

    /**
     * Reads the same key and defaults as getViewType. It is true only for the grid types 1, 2 and
     * 3, and false for list (0), staggered (4, 5) and unknown types, so the pro default of 5 gives
     * false.
     */
    public boolean isTabEnabled(String theme) {
        int view;
        view = isProVersion() ?
                (prefs != null ? prefs.getInt(theme, 5) : 5) :
                (prefs != null ? prefs.getInt(theme, 3) : 3);

        switch (view) {
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    public boolean isHideShortTracks() {
        return getBooleanPref("hide_short_tracks", false);
    }

    /**
     * Check whether the player should ignore other playing music apps
     *
     * @return True if will ignore, false otherwise
     */
    public boolean isIgnoreOtherApps() {
        return getBooleanPref("ignore_other_apps", false);
    }

    public boolean isLetterPlaceholder() {
        // Needs both the platform-level check and the stored flag.
        return FileUtils.hasJellyBeanMr1() && getBooleanPref("letter_placeholder", false);
    }

    /**
     * @return True if the stored view type is the list view, false otherwise
     */
    public boolean isListView(String theme) {
        // True only for view type 0. Neither default is 0, so a fresh install is never in list
        // view.
        if (isProVersion())
            return (prefs != null ? prefs.getInt(theme, 5) : 5) == 0;
        return (prefs != null ? prefs.getInt(theme, 3) : 3) == 0;
    }

    public boolean isLoadAlbumArt() {
        return getBooleanPref("load_album_art", true);
    }

    public boolean isLoudnessEnhancer(Context context) {
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("loudness_enhancer", false);
    }

    public boolean isObeyHeadset() {
        return getBooleanPref("obey_headset", true);
    }

    public boolean isPauseOnPhoneCall() {
        return getBooleanPref("pause_on_phone_call", true);
    }

    public boolean isPreferEmbedded() {
        return getBooleanPref("prefer_embedded", false);
    }

    public final boolean isPreferOnline() {
        return getBooleanPref("prefer_online", false);
    }

    public boolean isResumeAfterPhoneCall() {
        return getBooleanPref("resume_after_phone_call", true);
    }

    public boolean isReverb(Context context) {
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("reverb", false);
    }

    /**
     * Check whether the player should show all audio files found on the device.
     *
     * @return True if all audio files should be shown, false otherwise
     */
    public boolean isShowAllAudio() {
        return getBooleanPref("show_all_audio", false);
    }

    public boolean isUseArtistImagePlaying() {
        return getBooleanPref("use_artist_image_playing_view", false);
    }

    /**
     * @param number 0-> Single tap; 1-> Double tap; 2-> Top to Bottom; 3-> Bottom to top
     *               4-> Swipe; 5-> Swipe Right
     * @return The action stored for the gesture, or the given number if it cannot be parsed
     */
    public int getSwipeGesture(int number) {
        int value;
        String preference;
        // Each gesture has its own key and default action. A number outside 0 to 5 leaves an empty
        // string, which fails to parse.
        switch (number) {
            case 0:
                preference = prefs != null ? prefs.getString("single_tap", "1") : "1";
                break;
            case 1:
                preference = prefs != null ? prefs.getString("double_tap", "0") : "0";
                break;
            case 2:
                preference = prefs != null ? prefs.getString("top_to_bottom", "2") : "2";
                break;
            case 3:
                preference = prefs != null ? prefs.getString("bottom_to_top", "3") : "3";
                break;
            case 4:
                preference = prefs != null ? prefs.getString("swipe_gesture", "0") : "0";
                break;
            case 5:
                preference = prefs != null ? prefs.getString("swipe_gesture_right", "2") : "2";
                break;
            default:
                preference = "";
        }
        try {
            value = Integer.parseInt(preference);
        } catch (NumberFormatException e) {
            // Any unparseable value returns the gesture number itself. For example,
            // getSwipeGesture(9) returns 9.
            value = number;
        }
        return value;
    }

    /**
     * Check whether album art should be displayed on lock screen
     *
     * @return True if album art should be displayed, false otherwise
     */
    public boolean isLockScreenAlbumArt() {
        return getBooleanPref("lock_screen_album_art", true);
    }

    /**
     * Get album-fragment's song arrangement
     *
     * @return Song sort order.
     */
    public final String getAlbumSongSortOrder() {
        return prefs != null ? prefs.getString("album_song_sort_order", "track, title_key") : "track, title_key";
    }

    /**
     * @return True if total tracks label should be displayed, false otherwise
     */
    public boolean isShowTotalTracks() {
        // Needs isProVersion as well as the flag, which defaults to true.
        return isProVersion() && getBooleanPref("show_total_tracks", true);
    }

    public int getColumnCount(Context context, String viewTypePref) {
        int columns;
        // Large and extra-large screens count as tablets, because the size bits are compared with
        // SCREENLAYOUT_SIZE_LARGE.
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            // The computed defaults are 6 or 4 columns on tablets and 4 or 3 on phones, landscape
            // first. A value stored under viewTypePref takes priority.
            columns = FileUtils.isLandscape(context) ? 6 : 4;
        } else {
            columns = FileUtils.isLandscape(context) ? 4 : 3;
        }
        return prefs != null ? prefs.getInt(viewTypePref, columns) : columns;
    }

    public boolean isUseGlobalStream() {
        return getBooleanPref("use_global_stream", true);
    }

    public String getCrossFadeDuration() {
        // Returns the raw string, which getCrossFadeDurationInt parses.
        return prefs != null ? prefs.getString("cross_fade_duration", "1000") : "1000";
    }

    public boolean isVirtualizer(Context context) {
        return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getBoolean("virtualizer", false);
    }

    public int getCrossFadeDurationInt() {
        String anvil = prefs != null ? prefs.getString("cross_fade_duration", "1000") : "1000";
        int cover;
        try {
            // Non-numeric text falls back to 1000, the same value as the stored default.
            cover = Integer.parseInt(anvil);
            Log.e("theme", cover + "");
        } catch (NumberFormatException e) {
            cover = 1000;
        }
        return cover;
    }

    public void setFlipThreshold(float threshold) {
        // commit writes synchronously. Its boolean result is ignored.
        prefs.edit().putFloat("flip_threshold", threshold).commit();
    }

    /**
     * Get default start up page
     *
     * @return Default page as integer
     */
    public int getDefaultPage() {
        int value;
        try {
            // Non-numeric text falls back to 7, the same value as the default.
            value = Integer.parseInt(prefs != null ? prefs.getString("default_page", "7") : "7");
        } catch (NumberFormatException e) {
            value = 7;
        }
        return value;
    }

    public void addToBlacklist(Song song, Activity context, boolean fromPlaying) {
        // When fromPlaying is true, nothing is stored and the purchase prompt is shown instead.
        if (!fromPlaying) {
            String sharedIgnoreAll = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
            System.out.println(sharedIgnoreAll);
            String s = String.format("%s,", song.getPath());
            System.out.println(s);
            // Appends "path," to the existing string without checking for duplicates. For example,
            // "/a.mp3," plus "/b.mp3" gives "/a.mp3,/b.mp3,", and adding the same song again
            // repeats its path.
            String add = sharedIgnoreAll.concat(s);
            SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
            editor.putString("ignoreall", add);
            editor.commit();
            ActivityLauncher.showToast(context, context.getString(R.string.added_to_blacklist_name, song.getTitle()), Toast.LENGTH_LONG);
        } else {
            ProPurchasePrompt.showPurchaseDialog(context);
        }
    }

    /**
     * Get current double press action
     *
     * @return Action id
     */
    public String getDoublePress() {
        return prefs != null ? prefs.getString("double_press", "1") : "1";
    }

    public void setShakeThreshold(float threshold) {
        prefs.edit().putFloat("shake_threshold", threshold).commit();
    }

    public int getDoublePressInt() {
        // Unparseable text gives 0, while the stored default is "1".
        return FileUtils.parseIntOr(prefs != null ? prefs.getString("double_press", "1") : "1", 0);
    }

    public void setHeadsetConnectVolume(float vol) {
        // Stored as a float under "headset_connect_volume", the key getHeadsetConnectVolume reads
        // with a default of 1.0.
        prefs.edit().putFloat("headset_connect_volume", vol).commit();
    }
}
