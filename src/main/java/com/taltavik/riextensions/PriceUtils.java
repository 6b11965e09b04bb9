package com.taltavik.riextensions;

public class PriceUtils {
}
