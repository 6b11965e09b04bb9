/*
 * Declares an empty package-private class with no members.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

class TextLine {
}
