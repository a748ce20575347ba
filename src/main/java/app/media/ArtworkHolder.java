/*
 * Declares an empty public class in the media package, with no members.
 */
package app.media;

public class ArtworkHolder {

}
