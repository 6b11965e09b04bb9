package com.taltavik.riextensions.initializers;

public class DynamicConfigGP {
}
