package app.core.listener;

/**
 * Told when a list starts and stops scrolling, so artwork loading can pause meanwhile
 * (ScrollbarFragment.attachScrollPause).
 */
public interface ScrollPauseListener {
    void pause();

    void resume();
}
