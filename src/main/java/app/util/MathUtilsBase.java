package app.util;

/**
 * Common base of the math helpers in this package; it declares no members.
 */
public class MathUtilsBase {
}
