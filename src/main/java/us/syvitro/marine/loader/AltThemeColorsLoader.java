package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;

public class AltThemeColorsLoader extends BaseLoader<int[]> {

	public AltThemeColorsLoader(Context context) {
		super(context);
	}

	@Override
	public int[] t() {
		return us.syvitro.marine.data.ThemeRepository.getInstance(f()).getAltThemeColors();
	}
	
}
