/*
 * Shows a banner ad at the bottom of the library pager page for non-pro users, set up once the
 * page's views exist. The same banner is then driven through the fragment's pause, resume and
 * destroy callbacks, using the current theme's dark flag and accent colour.
 */
package us.syvitro.marine.fragments;

import com.common.admobadlib.BannerAdView;

import app.media.ThemeSettings;
import app.media.AppSettings;

import us.syvitro.marine.R;

public class LibraryPageFragment extends LibraryPagerFragment {

	/**
	 * Only assigned in initViews when the app is not the pro version, so each lifecycle hook
	 * checks for null before touching it.
	 */
	private BannerAdView bannerAdView;

	@Override
	public void onDestroy() {
		if (bannerAdView != null)
			bannerAdView.g();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (bannerAdView != null)
			bannerAdView.g();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Theme values are read again on every resume, so a theme change made while the page was
		// paused is passed to the banner.
		if (bannerAdView != null)
			bannerAdView.h(activity, "ca-app-pub-0000000000000000/0000000000",
					ThemeSettings.getInstance().darkTheme, ThemeSettings.getInstance().getAccentColor());
		super.onResume();
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (!AppSettings.getInstance2(activity).isProVersion()) {
			bannerAdView = (BannerAdView) rootView.findViewById(R.id.adView);
			// Any Throwable is caught and only logged, so a banner that fails to configure cannot
			// stop the page's own views from being set up.
			try {
				bannerAdView.k(R.color.material_white_ad, R.color.material_black_ad);
				bannerAdView.a(activity, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000",
						ThemeSettings.getInstance().darkTheme, ThemeSettings.getInstance().getAccentColor(), null, false);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

}
