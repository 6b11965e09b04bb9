package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

public class SubData {
}
