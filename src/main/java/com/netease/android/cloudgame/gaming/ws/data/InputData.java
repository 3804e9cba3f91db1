/*
 * Outgoing "input" message that sends one command string as data {cmd}, with no id.
 */
package com.netease.android.cloudgame.gaming.ws.data;

public class InputData extends Data {
    public final String cmd;

    public InputData(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String getOperate() {
        return "input";
    }

    @Override
    public String toString() {
        return super.getObject("cmd", cmd).toString();
    }
}
