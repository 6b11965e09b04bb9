/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

public class GdxFontTextBox {

}
