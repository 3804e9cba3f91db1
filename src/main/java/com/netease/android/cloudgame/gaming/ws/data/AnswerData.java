/*
 * Outgoing "answer" message holding the local SDP, serialized as op "answer" with data {sdp}; it
 * has no id because the no-arg super constructor leaves id null.
 */
package com.netease.android.cloudgame.gaming.ws.data;

public class AnswerData extends Data {
    public final String sdp;

    public AnswerData(String sdp){
        this.sdp = sdp;
    }

    @Override
    public String getOperate() {
        return "answer";
    }

    @Override
    public String toString() {
        return super.getObject("sdp", sdp).toString();
    }
}
