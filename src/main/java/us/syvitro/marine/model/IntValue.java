/*
 * A mutable int holder with a getter and setter; it starts at zero.
 */
package us.syvitro.marine.model;

public class IntValue {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }


}
