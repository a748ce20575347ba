/*
 * A mutable pair of strings, a key and a value, set by the constructor.
 */
package us.syvitro.marine.model;

public class NamePair {
    public String key;
    public String value;

    public NamePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
