package us.syvitro.marine.settings;

import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.media.ActivityLauncher;
import app.media.settings.BasePreferenceFragment;
import app.media.task.BackgroundTask;
import app.media.AppSettings;
import app.media.utils.ImageCacheManager;

import us.syvitro.marine.R;

public class MetaDataSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "delete_album_images":
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ImageCacheManager.getInstance().deleteAlbumImages(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {

                        if (getActivity() != null) {
                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
                break;

            case "delete_artist_images":
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ImageCacheManager.getInstance().deleteArtistImages(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (getActivity() != null) {

                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
            break;

            case "delete_all_images":
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... v) {
                        return ImageCacheManager.getInstance().deleteAllImages(getActivity());
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (getActivity() != null) {
                            ActivityLauncher.showToast(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                    result != null ? result : 0), Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new Void[0]);
            break;

            case "get_scrobble_droid":
                ActivityLauncher.openPlayStore(getActivity(), "net.example.android.scrobbler");
            break;

            case "get_simple_last_fm":
                ActivityLauncher.openPlayStore(getActivity(), "com.example.aslfms");
            break;
        }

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
    protected void setupPreferences(PreferenceScreen preferenceScreen) {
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

        Preference topList = preferenceScreen.findPreference("show_top_rated");

        if (!AppSettings.getInstance(getActivity()).isPro()) {
            topList.setEnabled(false);
            topList.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            topList.setEnabled(true);
        }
    }
}
