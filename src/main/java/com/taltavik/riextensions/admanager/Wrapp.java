package com.taltavik.riextensions.admanager;

public class Wrapp {
}
