package com.taltavik.riextensions.privacy;

public interface CountryListener {
}
