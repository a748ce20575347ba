/*
 * Shows the FAQ as a full-screen WebView created in onCreateView, which also sets the activity
 * title. onViewCreated then sets the scroll bars and loads one of two bundled HTML pages.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.media.ThemeSettings;

import us.syvitro.marine.R;

public class FaqFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The WebView is the entire view and is kept in a field so onViewCreated, which runs after
        // this method, can configure and load it.
        webView = new WebView(inflater.getContext());
        getActivity().setTitle(R.string.faq);
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scroll bars stay visible instead of fading out after scrolling.
        webView.setScrollbarFadingEnabled(false);
        // The dark theme gets its own styled page
        if (!ThemeSettings.getInstance().darkTheme) {
            webView.loadUrl("file:///android_asset/Faq.html");
        } else {
            webView.loadUrl("file:///android_asset/Faq_dark.html");
        }
    }
}
