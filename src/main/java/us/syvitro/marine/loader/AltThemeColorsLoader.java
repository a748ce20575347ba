/*
 * Loads the equalizer database's sound effect band values on the loader's background thread and
 * returns them.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;

public class AltThemeColorsLoader extends BaseLoader<int[]> {

	public AltThemeColorsLoader(Context context) {
		super(context);
	}

	@Override
	public int[] loadInBackground() {
		return us.syvitro.marine.equalizer.EqualizerDatabase.getInstance(getContext()).getSoundEffectBands();
	}
	
}
