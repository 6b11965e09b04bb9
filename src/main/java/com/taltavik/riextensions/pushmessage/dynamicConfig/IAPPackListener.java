package com.taltavik.riextensions.pushmessage.dynamicConfig;

public interface IAPPackListener {
}
