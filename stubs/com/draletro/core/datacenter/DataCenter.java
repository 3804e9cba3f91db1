/* Stand-in for the cloud-play SDK (renderer/streaming host) type of the same name; only what the tree calls. */
package com.draletro.core.datacenter;

import com.draletro.play.api.PlayOrientation;

/** Session-wide state: play info, display config, play state, controller state. */
public final class DataCenter {
    private static final DataCenter INSTANCE = new DataCenter();
    private final PlayInfo playInfo = new PlayInfo();
    private final PlayState playState = new PlayState();
    private final ControllerState controllerState = new ControllerState();

    public static DataCenter getInstance() {
        return INSTANCE;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    /** The display part of the play info. */
    public PlayInfo getDisplayConfig() {
        return playInfo;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public ControllerState getControllerState() {
        return controllerState;
    }

    public static class PlayInfo {
        public PlayOrientation orientation = PlayOrientation.LANDSCAPE;
        public int width = 1920;
        public int height = 1080;
        public int videoWidth = 1920;
        public int videoHeight = 1080;
        public int cutoutSize;
    }

    public static class PlayState {
        public boolean inputBlocked;
        private boolean inputSuspended;
        private boolean needFirstInputCallback;

        public boolean isInputSuspended() {
            return inputSuspended;
        }

        public void setInputSuspended(boolean suspended) {
            inputSuspended = suspended;
        }

        public boolean needFirstInputCallback() {
            return needFirstInputCallback;
        }

        public void setNeedFirstInputCallback(boolean need) {
            needFirstInputCallback = need;
        }
    }

    public static class ControllerState {
        private int controllerMask = 1;

        public int getControllerMask() {
            return controllerMask;
        }
    }
}
