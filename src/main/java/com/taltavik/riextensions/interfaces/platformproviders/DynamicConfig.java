package com.taltavik.riextensions.interfaces.platformproviders;

public abstract class DynamicConfig {
}
