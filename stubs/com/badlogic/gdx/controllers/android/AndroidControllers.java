// Stand-in for gdx-controllers' Android controller manager (gdx-controllers-android, which no
// registry serves). Controllers.initialize makes it by this name on Android. It answers as a device
// with no game controller attached: it lists none, so no listener is ever called; the served
// core's ControllerManagerStub does that work.
package com.badlogic.gdx.controllers.android;

import com.badlogic.gdx.controllers.ControllerManagerStub;

public class AndroidControllers extends ControllerManagerStub {
}
