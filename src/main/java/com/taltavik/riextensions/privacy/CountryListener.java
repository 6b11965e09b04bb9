/*
 * A single no-argument callback; the country itself must be read elsewhere.
 */
package com.taltavik.riextensions.privacy;

/**
 * Told once the user's country is known.
 */
public interface CountryListener {
    void onCountryDetected();
}
