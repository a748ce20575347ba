/*
 * Base loudness effect; apply, release and setGain all do nothing.
 */
package us.syvitro.marine.equalizer;

public class LoudnessEffect {

    public void apply(int audioSessionId, boolean enabled) {

    }

    public void release() {

    }

    public void setGain(int gainmB) {

    }

}
