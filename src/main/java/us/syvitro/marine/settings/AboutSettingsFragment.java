/*
 * Shows the About settings screen, supplying its XML resource and title to the base fragment, and
 * reacts to clicks on its entries. bindPreferences looks up each entry by key, registers this
 * fragment as the click listener and fills the version summary; six entries are kept in fields so
 * onPreferenceClick can match the clicked one by identity. Clicks on those entries either open a
 * bundled HTML asset inside a dialog or open a web page in a custom tab.
 */
package us.syvitro.marine.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.prompt.ActivityLauncher;
import app.ui.fragment.BasePreferenceFragment;
import app.media.MenuUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import us.syvitro.marine.R;

public class AboutSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {
    /**
     * Set in bindPreferences and compared by reference in onPreferenceClick, so each must be the
     * same instance the screen holds.
     */
    private Preference changelog;
    private Preference openSourceLicenses;
    private Preference translation;
    private Preference joinBetaProgram;
    private Preference joinGooglePlus;
    private Preference privacyPolicy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Matching is by object identity; the author and version entries also report here but
        // match no branch, so their clicks run no action of this method.
        if (preference == openSourceLicenses) {
            FragmentActivity activity = getActivity();
            FragmentActivity context = getActivity();
            // The page is a bundled asset file loaded into a WebView, which then becomes the body
            // of the dialog.
            WebView webView = new WebView(context);
            webView.loadUrl("file:///android_asset/licenses.html");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.open_source_licenses);
            // Passing false keeps the WebView out of the dialog's own scroll wrapper, so the
            // WebView does its own scrolling.
            builder.customView(webView, false);
            builder.positiveText(R.string.ok);
            MenuUtils.showDialogSafely(activity, builder.build());
        } else if (preference == changelog) {
            FragmentActivity activity = getActivity();
            FragmentActivity context = getActivity();
            WebView webView = new WebView(context);
            webView.loadUrl("file:///android_asset/changelog.html");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.changelog);
            builder.customView(webView, false);
            builder.positiveText(R.string.ok);
            MenuUtils.showDialogSafely(activity, builder.build());
        } else if (preference == joinBetaProgram) {
            // The testing opt-in address ends with this app's package name, e.g. a package named
            // a.b gives .../apps/testing/a.b.
            String urlString = "https://play.google.com/apps/testing/" + getActivity().getPackageName();
            ActivityLauncher.openCustomTab(getActivity(), urlString);
        } else if (preference == translation) {
            ActivityLauncher.openCustomTab(getActivity(), "http://ackuna.com/translate-/marine-music-player/");
        } else if (preference == joinGooglePlus) {
            // The link text comes from string resources, so it can differ by locale without code
            // changes.
            ActivityLauncher.openCustomTab(getActivity(), getActivity().getString(R.string.google_plus_community_link));
        } else if  (preference == privacyPolicy) {
            ActivityLauncher.openCustomTab(getActivity(), getActivity().getString(R.string.privacy_policy_link));
        }
        // Returning false leaves every click unconsumed, so the preference's default click
        // handling still runs after the action above.
        return false;
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.about_settings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.about;
    }

    @Override
    protected void bindPreferences(PreferenceScreen preferenceScreen) {
        // Each lookup below is used at once with no null check, and findPreference returns null
        // for an absent key, so every key must exist in the about_settings resource.
        Preference author = preferenceScreen.findPreference("author");
        author.setOnPreferenceClickListener(this);

        Preference version = preferenceScreen.findPreference("version");
        version.setOnPreferenceClickListener(this);
        // Reading the version can throw if the package lookup fails; the exception is only printed
        // and the summary keeps its value from the XML.
        try {
            version.setSummary(getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        joinBetaProgram = preferenceScreen.findPreference("join_beta_program");
        joinBetaProgram.setOnPreferenceClickListener(this);

        // This key contains a space and must match the XML key exactly.
        openSourceLicenses = preferenceScreen.findPreference("open source");
        openSourceLicenses.setOnPreferenceClickListener(this);

        changelog = preferenceScreen.findPreference("changelog");
        changelog.setOnPreferenceClickListener(this);

        translation = preferenceScreen.findPreference("translation");
        translation.setOnPreferenceClickListener(this);

        joinGooglePlus = preferenceScreen.findPreference("joingp");
        joinGooglePlus.setOnPreferenceClickListener(this);

        privacyPolicy = preferenceScreen.findPreference("privacy_policy");
        privacyPolicy.setOnPreferenceClickListener(this);
    }
}
