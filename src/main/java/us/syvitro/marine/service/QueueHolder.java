/*
 * Exposes the IMusicService object held by an implementing class through one getter.
 */
package us.syvitro.marine.service;

public interface QueueHolder {
	IMusicService getMusicService();
}
