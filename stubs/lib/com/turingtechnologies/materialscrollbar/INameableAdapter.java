/*
 * Stand-in for INameableAdapter of the MaterialScrollBar library
 * (com.turingtechnologies.materialscrollbar), which no registry the build uses serves: an adapter
 * that names the section letter of a row, shown by the scroll bar's AlphabetIndicator.
 */
package com.turingtechnologies.materialscrollbar;

public interface INameableAdapter {
    Character getCharacterForElement(int element);
}
