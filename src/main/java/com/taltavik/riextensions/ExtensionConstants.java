package com.taltavik.riextensions;

public class ExtensionConstants {
}
