/*
 * Loads the equalizer preset names from the equalizer database on the loader's background thread.
 */
package us.syvitro.marine.loader;

import android.content.Context;

import lib.music.loader.BaseLoader;

public class StringArrayLoader extends BaseLoader<String[]> {

	public StringArrayLoader(Context context) {
		super(context);
	}

	@Override
	public String[] loadInBackground() {
		return us.syvitro.marine.equalizer.EqualizerDatabase.getInstance(getContext()).getPresetNames(getContext());
	}
	
}
