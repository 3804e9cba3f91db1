/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.adapter.contract;

/** The control channel of a session: input packets to the remote side. */
public interface ControlConnection {
    void sendControlPacket(byte[] bytes, int length);

    void sendControllerInput(short virtual, short mask, short buttonFlags, byte leftTrigger, byte rightTrigger,
                             short leftStickX, short leftStickY, short rightStickX, short rightStickY);

    void sendKeyboardInput(short keyMap, byte keyDirection, byte modifier);

    void sendMouseButton(byte action, byte buttonMap);

    void sendMouseMove(short deltaX, short deltaY, byte mode);

    void sendMousePosition(byte a, byte type, byte action, byte mode, short x, short y);

    void sendMouseScroll(byte amount);

    void sendTouchEvent(byte eventType, byte pointerIndex, byte mode, short x, short y);
}
