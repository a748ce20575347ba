/*
 * Fetches the gain from the music service in the background and returns it as a Float; a null
 * service or a failed remote call gives 0.
 */
package us.syvitro.marine.loader;

import android.content.Context;
import android.os.RemoteException;

import lib.music.loader.BaseLoader;
import us.syvitro.marine.service.IMusicService;

public class ServiceValueLoader extends BaseLoader {

	private IMusicService service;

	public ServiceValueLoader(Context context, IMusicService service) {
		super(context);
		this.service = service;
	}

	@Override
	public Object loadInBackground() {
		float gain = 0;
		try {
			if (service != null)
				gain = service.getGain();
		} catch (RemoteException e) {
		}
		return Float.valueOf(gain);
	}
}
