package us.syvitro.marine.service;

import android.os.RemoteException;

/**
 * The playback service as the screens see it. MusicService hands an implementation out from
 * onBind(); the activities give it to their fragments through QueueHolder.getMusicService().
 */
public interface IMusicService {

    /** Queues ids. action 0 = play now from position, 1 = play next, 2 = add to the end, 3 = shuffle-play. */
    void enqueue(long[] ids, int action, int position) throws RemoteException;

    /** Starts (resumes) playback of the current track. */
    void play(boolean fade) throws RemoteException;

    void pause() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /** Playback position in ms. */
    long position() throws RemoteException;

    /** Duration of the current track in ms. */
    long duration() throws RemoteException;

    long seek(long pos) throws RemoteException;

    /** Jumps to queue index. */
    void setQueuePosition(int index) throws RemoteException;

    int getQueuePosition() throws RemoteException;

    /** The queue as audio ids. */
    long[] getQueue() throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    /** Removes the queue entry at position (id is that entry's audio id). */
    void removeQueueEntry(long id, int position, boolean internal) throws RemoteException;

    /** Removes every queue entry with this audio id; returns how many were removed. */
    int removeTrack(long id, boolean internal) throws RemoteException;

    long getAudioId() throws RemoteException;

    long getArtistId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    /** 0 off, 1 on. */
    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    /** 0 off, 1 all, 2 one. */
    int getRepeatMode() throws RemoteException;

    /** Sets the repeat mode (0 off, 1 all, 2 one). */
    void setRepeat(int mode) throws RemoteException;

    /** Current loudness gain (mB). */
    float getGain() throws RemoteException;

    /** Equalizer band for a frequency in milliHertz. */
    int getBand(int frequency) throws RemoteException;

    /** Sets an equalizer band's level (mB). */
    void setBandLevel(short band, int level) throws RemoteException;

    /** Is the equalizer enabled. */
    boolean isEqualizerEnabled() throws RemoteException;

    /** Enables the equalizer. */
    void setEqualizerEnabled(boolean enabled) throws RemoteException;

    /** Sets the reverb's PresetReverb preset id. */
    void setReverbPreset(int preset) throws RemoteException;

    /** Sets the bass boost strength. */
    void setBassBoostStrength(int strength) throws RemoteException;

    /** Sets the loudness enhancer gain (mB). */
    void setLoudnessGain(int gain) throws RemoteException;

    /** Sets the virtualizer strength. */
    void setVirtualizerStrength(short strength) throws RemoteException;

    void setBassBoostEnabled(boolean enabled) throws RemoteException;

    void setLoudnessEnabled(boolean enabled) throws RemoteException;

    void setReverbEnabled(boolean enabled) throws RemoteException;

    void setVirtualizerEnabled(boolean enabled) throws RemoteException;

    boolean isBassBoostEnabled() throws RemoteException;

    boolean isLoudnessEnabled() throws RemoteException;

    boolean isReverbEnabled() throws RemoteException;

    boolean isVirtualizerEnabled() throws RemoteException;
}
