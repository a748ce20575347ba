/*
 * Bounds an int to an inclusive range.
 */
package app.util;

@SuppressWarnings("unused")
public final class MathClamp extends MathUtilsBase {

    public static int clamp(int value, int minimumValue, int maximumValue) {
        // Equal bounds are allowed; for example, clamp(9, 5, 5) returns 5.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " +
                    maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // With range 0 to 10, an input of 15 returns 10, -3 returns 0, and 7 returns 7.
        return value < minimumValue ? minimumValue : (value > maximumValue ? maximumValue: value);
    }
}
