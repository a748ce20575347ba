package us.syvitro.marine.service;

/**
 * Indicates that this class can control the media sessions.
 */
public interface SessionControl {
}
