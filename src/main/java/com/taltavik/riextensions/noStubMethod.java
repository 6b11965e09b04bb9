package com.taltavik.riextensions;

public class noStubMethod {
}
