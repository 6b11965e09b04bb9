// Stand-in for gdx-controllers' Android controller manager (gdx-controllers-android, which no
// registry serves). Controllers.initialize makes it by this name on Android. Each attached input
// device with a game pad or joystick source is a controller: its key events (button codes are the
// Android key codes) and its joystick motion events (axis i is the device's i-th joystick motion
// range) reach the view's libGDX input, which hands them here first; they are passed on to the
// registered listeners on the render thread; those key events go no further (the mappings give the
// back key its meaning). No vibration, player index or mapping.
package com.badlogic.gdx.controllers.android;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.controllers.AbstractControllerManager;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.badlogic.gdx.controllers.ControllerPowerLevel;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;

import java.util.List;

public class AndroidControllers extends AbstractControllerManager implements View.OnKeyListener, View.OnGenericMotionListener, InputManager.InputDeviceListener {
    private final Array<ControllerListener> listeners = new Array<>();
    private final IntMap<AndroidController> byDevice = new IntMap<>();

    public AndroidControllers() {
        for (int id : InputDevice.getDeviceIds()) add(id);
        final AndroidApplication app = (AndroidApplication) Gdx.app;
        // key events are dispatched on the UI thread, so the input's listener lists are added to there
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AndroidInput) Gdx.input).addKeyListener(AndroidControllers.this);
                ((AndroidInput) Gdx.input).addGenericMotionListener(AndroidControllers.this);
                ((InputManager) app.getSystemService(Context.INPUT_SERVICE)).registerInputDeviceListener(AndroidControllers.this, null);
            }
        });
    }

    static boolean isController(InputDevice device) {
        int sources = device == null ? 0 : device.getSources();
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        final AndroidController controller = byDevice.get(event.getDeviceId());
        if (controller == null) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            controller.buttons.put(keyCode, 1);
            post(controller, 0, keyCode, 0);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            controller.buttons.remove(keyCode, 0);
            post(controller, 1, keyCode, 0);
        }
        return true;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        AndroidController controller = byDevice.get(event.getDeviceId());
        if (controller == null || (event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;
        for (int i = 0; i < controller.axisIds.length; i++) {
            float value = event.getAxisValue(controller.axisIds[i]);
            if (value != controller.axes[i]) {
                controller.axes[i] = value;
                post(controller, 2, i, value);
            }
        }
        return true;
    }

    /**
     * Hands an event (0 button down, 1 button up, 2 axis moved, 3 connected, 4 disconnected) to
     * the listeners on the render thread.
     */
    private void post(final AndroidController controller, final int type, final int code, final float value) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Array<ControllerListener> all;
                synchronized (AndroidControllers.this) {
                    all = new Array<>(listeners);
                }
                all.addAll(controller.listeners);
                for (ControllerListener listener : all) {
                    if (type == 0) listener.buttonDown(controller, code);
                    else if (type == 1) listener.buttonUp(controller, code);
                    else if (type == 2) listener.axisMoved(controller, code, value);
                    else if (type == 3) listener.connected(controller);
                    else listener.disconnected(controller);
                }
            }
        });
    }

    private AndroidController add(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        if (!isController(device) || byDevice.containsKey(deviceId)) return null;
        AndroidController controller = new AndroidController(device);
        byDevice.put(deviceId, controller);
        controllers.add(controller);
        return controller;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        AndroidController controller = add(deviceId);
        if (controller != null) post(controller, 3, 0, 0);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        AndroidController controller = byDevice.remove(deviceId);
        if (controller == null) return;
        controller.connected = false;
        controllers.removeValue(controller, true);
        post(controller, 4, 0, 0);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    @Override
    public synchronized void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public synchronized void clearListeners() {
        listeners.clear();
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    /** One attached game pad or joystick. */
    static class AndroidController implements Controller {
        final String name, uniqueId;
        final int[] axisIds;
        final float[] axes;
        final IntIntMap buttons = new IntIntMap();
        final Array<ControllerListener> listeners = new Array<>();
        boolean connected = true;

        AndroidController(InputDevice device) {
            name = device.getName();
            uniqueId = device.getDescriptor();
            Array<InputDevice.MotionRange> sticks = new Array<>();
            List<InputDevice.MotionRange> ranges = device.getMotionRanges();
            for (InputDevice.MotionRange range : ranges) {
                if ((range.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) sticks.add(range);
            }
            axisIds = new int[sticks.size];
            for (int i = 0; i < axisIds.length; i++) axisIds[i] = sticks.get(i).getAxis();
            axes = new float[axisIds.length];
        }

        @Override
        public boolean getButton(int buttonCode) {
            return buttons.containsKey(buttonCode);
        }

        @Override
        public float getAxis(int axisCode) {
            return axisCode >= 0 && axisCode < axes.length ? axes[axisCode] : 0;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }

        @Override
        public int getMinButtonIndex() {
            return 0;
        }

        @Override
        public int getMaxButtonIndex() {
            return KeyEvent.getMaxKeyCode();
        }

        @Override
        public int getAxisCount() {
            return axes.length;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean canVibrate() {
            // Always false here, unlike gdx-controllers, whose Android controller asks the
            // device's vibrator.
            return false;
        }

        @Override
        public boolean isVibrating() {
            return false;
        }

        @Override
        public void startVibration(int duration, float strength) {
        }

        @Override
        public void cancelVibration() {
        }

        @Override
        public boolean supportsPlayerIndex() {
            return false;
        }

        @Override
        public int getPlayerIndex() {
            return PLAYER_IDX_UNSET;
        }

        @Override
        public void setPlayerIndex(int index) {
        }

        @Override
        public ControllerMapping getMapping() {
            // Null here, while the Android controller of gdx-controllers returns a mapping of the
            // standard buttons.
            return null;
        }

        @Override
        public ControllerPowerLevel getPowerLevel() {
            return ControllerPowerLevel.POWER_UNKNOWN;
        }

        @Override
        public void addListener(ControllerListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(ControllerListener listener) {
            listeners.removeValue(listener, true);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
