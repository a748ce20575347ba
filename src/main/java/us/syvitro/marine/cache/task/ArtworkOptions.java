/*
 * Carries requested artwork width and height, left at 0 by the no-argument constructor, plus
 * quality and sample size defaulting to 25 and 2.
 */
package us.syvitro.marine.cache.task;

public class ArtworkOptions {
    public int width, height;
    public int quality = 25;
    public int sampleSize = 2;

    public ArtworkOptions(int width, int height, int quality, int sampleSize) {
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.sampleSize = sampleSize;
    }

    public ArtworkOptions() {
    }
}
