/*
 * Declares an empty package-private class with no members.
 */
package com.taltavik.gamemanager.camera;

class Trilean {}
