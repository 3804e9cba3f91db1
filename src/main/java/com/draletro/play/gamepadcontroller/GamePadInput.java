/*
 * Gates every outgoing input command (raw packets, controller state, keyboard, mouse, touch) on
 * the current play state before forwarding it to the connection held by ConnectionManager. Each
 * send method first calls checkInputEnable, which recomputes disableInput from DataCenter's play
 * state and may fire a one-shot status callback. If input is disabled, or no connection exists,
 * the command is dropped silently. Otherwise the arguments pass through, with a fixed type byte
 * added where the method names a specific action.
 */
package com.draletro.play.gamepadcontroller;

import com.draletro.adapter.contract.ControlConnection;
import com.draletro.adapter.contract.ConnectionManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;

/**
 * 描述：发送控制指令
 */
public class GamePadInput {
    /**
     * Not kept between calls as a user setting: every send method overwrites it through
     * checkInputEnable just before reading it.
     */
    private boolean disableInput;//过滤指令


    /**
     * Looked up on every call rather than cached, so each send sees a connection that has been
     * replaced or removed since the last one.
     */
    private ControlConnection getLsConnection() {
        return ConnectionManager.getConnection();
    }

    /**
     * Synchronized so that two senders in this class cannot both see needFirstInputCallback as
     * true and both dispatch the callback before it is cleared.
     */
    public synchronized void checkInputEnable() {
        // Input counts as disabled when it is blocked or when it is suspended; either one alone is
        // enough.
        disableInput = DataCenter.getInstance().getPlayState().inputBlocked || DataCenter.getInstance().getPlayState().isInputSuspended();
        if (DataCenter.getInstance().getPlayState().isInputSuspended()&&DataCenter.getInstance().getPlayState().needFirstInputCallback()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2096, 0, 0, 0, "第一个键值回调");
            // Cleared right after dispatch, so the callback fires once until the play state sets
            // the flag again.
            DataCenter.getInstance().getPlayState().setNeedFirstInputCallback(false);
        }
    }

    /**
     * The whole array is sent, with bytes.length as the size.
     */
    public void sendControlPacket(byte[] bytes) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendControlPacket(bytes, bytes.length);
    }


    /**
     * Fills the first argument with 0 and the second with the mask from DataCenter's controller
     * state, then passes buttonFlags and the axis values unchanged.
     */
    public void sendControllerInput(short buttonFlags, byte leftTrigger, byte rightTrigger, short leftStickX,
                                    short leftStickY, short rightStickX, short rightStickY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendControllerInput((short)0, (short)DataCenter.getInstance().getControllerState().getControllerMask(), buttonFlags, leftTrigger, rightTrigger, leftStickX,
                    leftStickY, rightStickX, rightStickY);

    }

    /**
     * Forwards all nine values in their order, so the caller supplies the two leading values that
     * the overload above fills itself.
     */
    public void sendControllerInput(short virtual, short buttonFlags, short lowButton, byte leftTrigger, byte rightTrigger, short leftStickX,
                                    short leftStickY, short rightStickX, short rightStickY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendControllerInput(virtual, buttonFlags, lowButton, leftTrigger, rightTrigger, leftStickX,
                    leftStickY, rightStickX, rightStickY);

    }
    public void sendKeyboardInput(short keyMap, byte keyDirection ,byte modifier) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendKeyboardInput(keyMap, keyDirection,modifier);
    }

    /**
     * Differs from sendMouseButtonUp only in the fixed action byte, 7 here and 8 there.
     */
    public void sendMouseButtonDown(byte buttonMap) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMouseButton((byte) 7, buttonMap);
    }


    public void sendMouseButtonUp(byte buttonMap) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMouseButton((byte) 8, buttonMap);
    }

    /**
     * Differs from sendMouseMoveAbsolute only in the last byte, 6 here and 8 there.
     */
    public void sendMouseMove(final short deltaX, final short deltaY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMouseMove(deltaX, deltaY, (byte)6);
    }

    public void sendMouseMoveAbsolute(final short deltaX, final short deltaY) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMouseMove(deltaX, deltaY, (byte)8);
    }

    /**
     * Differs from sendMousePositionUp only in the third byte, 8 here and 9 there; the x and y
     * values are passed unchanged.
     */
    public void sendMousePositionDown(byte type,short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMousePosition((byte) 1,type,(byte)8,(byte)9, x,y);
    }

    public void sendMousePositionUp(byte type,short x, short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMousePosition((byte) 1, type, (byte)9,(byte)9,x, y);
    }

    public void sendMouseScroll(final byte amount) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendMouseScroll(amount);
    }
    /**
     * eventType and pointerIndex pass through unchanged, and the fixed byte 9 is inserted before
     * the coordinates.
     */
    public void sendTouchEventAbsolute(final byte eventType, final byte pointerIndex, final short x, final short y) {
        checkInputEnable();
        if (disableInput) {
            return;
        }
        if (getLsConnection() != null)
            getLsConnection().sendTouchEvent(eventType,pointerIndex,(byte)9, x, y);
    }


}
