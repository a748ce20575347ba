/*
 * Groups theme attribute ids into arrays in the form Context.obtainStyledAttributes accepts, so a
 * set of theme values can be read together by index.
 */
package app.prompt;

import us.syvitro.marine.R;

public final class ThemeAttrs {
    public static final int[] attrGroupOne = new int[]{
            R.attr.theme_addition, R.attr.theme_multiply};

    /**
     * Eight ids in negative/positive pairs for normal, normal-text, ripple and ripple-text
     * colours. Reordering them shifts each index.
     */
    public static final int[] attrGroupTwo = new int[]{
            R.attr.theme_normal_color_negative,
            R.attr.theme_normal_color_positive,
            R.attr.theme_normal_text_color_negative,
            R.attr.theme_normal_text_color_positive,
            R.attr.theme_ripple_color_negative,
            R.attr.theme_ripple_color_positive,
            R.attr.theme_ripple_text_color_negative,
            R.attr.theme_ripple_text_color_positive};

    public static final int[] attrGroupThree = new int[]{
            R.attr.theme_artist_color_list_item};

}
