/*
 * Empty type whose only use is as PlaylistReceiver's ignored constructor argument.
 */
package us.syvitro.marine.fragments;

class PlaylistReceiverArg {
}
