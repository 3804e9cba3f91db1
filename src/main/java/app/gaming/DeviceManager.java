package app.gaming;

import android.view.InputDevice;

/** Input devices seen by a game session: gamepads, external and virtual devices. */
public final class DeviceManager {

    /** The device with this id, or null when it is gone. */
    public static InputDevice findDevice(int id) {
        return InputDevice.getDevice(id);
    }

    public static boolean isGamepad(InputDevice device) {
        if (device == null || device.isVirtual()) {
            return false;
        }
        int sources = device.getSources();
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static boolean isVirtual(InputDevice device) {
        return device == null || device.isVirtual();
    }

    /** A device built into the phone (touch screen, keys) or a virtual one. */
    public static boolean isBuiltIn(InputDevice device) {
        return isVirtual(device) || !device.isExternal();
    }

    public static boolean isExternal(InputDevice device) {
        return device != null && !device.isVirtual() && device.isExternal();
    }
}
