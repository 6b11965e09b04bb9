/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package com.taltavik.platform;

class RenderData {
}
