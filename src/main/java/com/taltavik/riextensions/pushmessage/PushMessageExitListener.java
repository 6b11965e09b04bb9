package com.taltavik.riextensions.pushmessage;

public interface PushMessageExitListener {
}
