/*
 * Classifies InputDevices by their source bits and flags: gamepad, joystick pad, mouse, external,
 * virtual, built-in and external alphabetic keyboard. An instance holds a per-session store of
 * gamepads keyed by device id, which DeviceListener edits on hot-plug and updateDevices replaces
 * from a scan. The static helpers read the system's device list afresh on every call.
 */
package app.gaming;

import android.hardware.input.InputManager;
import android.util.SparseArray;
import android.view.InputDevice;

import app.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/** Input devices seen by a game session: gamepads, external and virtual devices. */
public final class DeviceManager {

    /** The device with this id, or null when it is gone. */
    public static InputDevice findDevice(int id) {
        return InputDevice.getDevice(id);
    }

    /** Called after a page's gamepad bridge has rescanned the attached devices. */
    public static void onDevicesRefreshed() {
        // Logs at debug level under tag "GP"; nothing is updated here.
        Logger2.debug("GP", "devices refreshed");
    }

    public static boolean isGamepad(InputDevice device) {
        // A null or virtual device never counts as a gamepad.
        if (device == null || device.isVirtual()) {
            return false;
        }
        int sources = device.getSources();
        // Masking with the whole constant and comparing checks that all of its bits are set, not
        // just a shared class bit, so a plain keyboard does not pass; a device reporting either
        // the gamepad or the joystick source does.
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static boolean isVirtual(InputDevice device) {
        return device == null || device.isVirtual();
    }

    /** A device built into the phone (touch screen, keys) or a virtual one. */
    public static boolean isBuiltIn(InputDevice device) {
        // Null counts as built-in through isVirtual, so device.isExternal() is never reached for
        // null.
        return isVirtual(device) || !device.isExternal();
    }

    public static boolean isExternal(InputDevice device) {
        // Null is never external.
        return device != null && !device.isVirtual() && device.isExternal();
    }

    /** Gamepads seen by this session, by device id. */
    public final DeviceStore deviceStore = new DeviceStore();
    public InputManager inputManager;
    public InputManager.InputDeviceListener deviceListener;

    public static final class DeviceStore {
        /**
         * SparseArray maps int ids without boxing; it is not thread-safe, and DeviceListener and
         * updateDevices both edit it without locking.
         */
        public final SparseArray<Device> devices = new SparseArray<>();
    }

    public static final class Device {
        public final int id;
        public final String name;
        /**
         * Starts true; DeviceListener sets it false just before posting the removal.
         */
        public boolean connected = true;

        public Device(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** Posted when a gamepad comes (plugged) or goes (device.connected false). */
    public static final class HardwareChangeEvent {
        public final boolean plugged;
        public final Device device;

        public HardwareChangeEvent(boolean plugged, Device device) {
            this.plugged = plugged;
            this.device = device;
        }
    }

    /** An analog pad (joystick axes). */
    public static boolean isJoyPad(InputDevice device) {
        // Narrower than isGamepad: a device with only the gamepad source passes isGamepad but not
        // this.
        return isGamepad(device)
                && (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static boolean isMouse(InputDevice device) {
        // Null is never a mouse.
        return device != null && (device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
    }

    /** An external full keyboard: its keys go to the remote as they are. */
    public static boolean isMappedDevice(InputDevice device) {
        // Example: an external keyboard reporting KEYBOARD_TYPE_ALPHABETIC passes; a gamepad with
        // keys, a mouse or a built-in keyboard does not.
        return isExternal(device) && !isGamepad(device) && !isMouse(device)
                && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    /** Devices whose input the game ignores: virtual ones. */
    public static boolean isFilteredDevice(InputDevice device) {
        // Null counts as filtered too.
        return isVirtual(device);
    }

    /** The gamepads attached now. */
    public static List<InputDevice> scanDevices() {
        List<InputDevice> list = new ArrayList<>();
        // getDeviceIds is a snapshot, so a device can vanish before getDevice and give null, which
        // isGamepad rejects.
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            if (isGamepad(device)) {
                list.add(device);
            }
        }
        return list;
    }

    /** The store becomes these devices. */
    public void updateDevices(List<InputDevice> list) {
        // Cleared first so devices gone since the scan do not linger; the new entries start
        // connected.
        deviceStore.devices.clear();
        for (InputDevice device : list) {
            // Fresh Device objects are made, so Device references from earlier
            // HardwareChangeEvents are no longer the objects in the store.
            deviceStore.devices.put(device.getId(), new Device(device.getId(), device.getName()));
        }
    }
}
