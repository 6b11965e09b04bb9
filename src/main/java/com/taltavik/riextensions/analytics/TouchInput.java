/*
 * Declares an empty type with no fields or methods.
 */
package com.taltavik.riextensions.analytics;

public class TouchInput {
}
