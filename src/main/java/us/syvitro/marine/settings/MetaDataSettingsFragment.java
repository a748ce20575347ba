/*
 * Shows the metadata settings screen and handles its clicks by preference key. The three delete
 * entries clear album, artist or all cached artwork through ArtworkCache on a background thread,
 * then toast the count it returns; the two store entries open listings for scrobbler apps. The
 * top-rated entry is enabled only for the pro version.
 */
package us.syvitro.marine.settings;

import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.prompt.ActivityLauncher;
import app.ui.fragment.BasePreferenceFragment;
import android.os.AsyncTask;
import app.media.AppSettings;
import app.media.ArtworkCache;

import us.syvitro.marine.R;

public class MetaDataSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A switch on a null String throws NullPointerException, so only keyed preferences may
        // reach here; each entry bound below has a key.
        switch (preference.getKey()) {
            case "delete_album_images":
                // The cache clear runs in doInBackground on the shared thread pool executor,
                // keeping it off the UI thread and letting it run alongside other AsyncTasks.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ArtworkCache.getInstance().clearAlbumArtCache(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {

                        // onPostExecute runs on the UI thread, possibly after the fragment has
                        // left its activity; the null check skips the toast then. A null result
                        // shows as 0, and a count such as 12 is put into the message as 12.
                        if (getActivity() != null) {
                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;

            case "delete_artist_images":
                // Same pattern as the album case, but clears the artist artwork cache.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ArtworkCache.getInstance().clearArtistArtCache(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (getActivity() != null) {

                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            break;

            case "delete_all_images":
                // Same pattern again, clearing the whole artwork cache and toasting its returned
                // count.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ArtworkCache.getInstance().clearAllArtCache(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (getActivity() != null) {
                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            break;

            case "get_scrobble_droid":
                // Opens the store listing for the given package name.
                ActivityLauncher.openPlayStore(getActivity(), "net.example.android.scrobbler");
            break;

            case "get_simple_last_fm":
                ActivityLauncher.openPlayStore(getActivity(), "com.example.aslfms");
            break;
        }

        // Returns false for every key, so each click is left unconsumed.
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.meta_data_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.meta_data;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        // Each key bound here must match a case label in onPreferenceClick, because the listener
        // dispatches on the key; a mismatch makes the click do nothing.
        Preference albumImages = preferenceScreen.findPreference("delete_album_images");
        albumImages.setOnPreferenceClickListener(this);

        Preference artistImages = preferenceScreen.findPreference("delete_artist_images");
        artistImages.setOnPreferenceClickListener(this);

        Preference allImages = preferenceScreen.findPreference("delete_all_images");
        allImages.setOnPreferenceClickListener(this);

        Preference scrobbleDroid = preferenceScreen.findPreference("get_scrobble_droid");
        scrobbleDroid.setOnPreferenceClickListener(this);

        Preference simpleLastFM = preferenceScreen.findPreference("get_simple_last_fm");
        simpleLastFM.setOnPreferenceClickListener(this);

        // show_top_rated gets no listener; it is only enabled or disabled by the pro flag below.
        Preference topList = preferenceScreen.findPreference("show_top_rated");

        if (!AppSettings.getInstance(getActivity()).isProVersion()) {
            topList.setEnabled(false);
            topList.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            topList.setEnabled(true);
        }
    }
}
