/*
 * Wraps the platform LoudnessEnhancer for one audio session. apply builds it lazily and switches
 * it on or off, setGain forwards a target gain once it exists, and release disables and frees it.
 */
package us.syvitro.marine.equalizer;

import android.annotation.TargetApi;
import android.media.audiofx.LoudnessEnhancer;

/**
 * Loudness effect api 19
 */
@TargetApi(19)
public class LoudnessEnhancerEffect extends LoudnessEffect {

    private LoudnessEnhancer enhancer;

    @Override
    public void apply(int audioSessionId, boolean enabled) {
        try {
            // The enhancer is built only on the first call, so a later call with another session
            // id keeps the first session's enhancer.
            if (enhancer == null)
                enhancer = new LoudnessEnhancer(audioSessionId);
            enhancer.setEnabled(enabled);
        } catch (UnsupportedOperationException | IllegalArgumentException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        if (enhancer != null) {
            enhancer.setEnabled(false);
            enhancer.release();
        }
    }

    @Override
    public void setGain(int gain) {
        // Before the first successful apply there is no enhancer, so a gain set then is dropped,
        // not stored.
        if (enhancer != null)
            enhancer.setTargetGain(gain);
    }
}
