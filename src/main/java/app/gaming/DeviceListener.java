/*
 * Listens for input devices coming and going. An added gamepad is stored under its id and
 * announced as plugged. A removed device that was stored is marked disconnected, dropped and
 * announced as unplugged. Non-gamepads are ignored on add, and changes to an existing device are
 * ignored.
 */
package app.gaming;

import android.hardware.input.InputManager;
import android.view.InputDevice;

import app.event.EventBusHolder;

/** Hot-plug of gamepads: keeps the session's device store and posts HardwareChangeEvent. */
public final class DeviceListener implements InputManager.InputDeviceListener {
    public final DeviceManager deviceManager;

    public DeviceListener(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        // getDevice may return null for a device already gone; isGamepad treats null as not a
        // gamepad.
        if (!DeviceManager.isGamepad(device)) {
            return;
        }
        DeviceManager.Device entry = new DeviceManager.Device(deviceId, device.getName());
        // put replaces any entry already stored under this id.
        deviceManager.deviceStore.devices.put(deviceId, entry);
        EventBusHolder.bus.post(new DeviceManager.HardwareChangeEvent(true, entry));
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        DeviceManager.Device entry = deviceManager.deviceStore.devices.get(deviceId);
        // Devices never stored, such as keyboards and mice, are ignored and post no event.
        if (entry == null) {
            return;
        }
        // Marked before the post, so subscribers see connected false on the event's device.
        entry.connected = false;
        deviceManager.deviceStore.devices.remove(deviceId);
        EventBusHolder.bus.post(new DeviceManager.HardwareChangeEvent(false, entry));
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }
}
