/*
 * parse builds a NetStat from the JSON stats string, converting seconds to milliseconds and
 * falling back to framesPerSecond for missing frame rates; any field absent from the JSON keeps
 * its zero or empty default.
 */
package app.webrtc.client.net;

import org.json.JSONException;
import org.json.JSONObject;

/** One reading of the stream statistics (RtcClient.getStats as JSON); invalid when there is no live connection. */
public final class NetStat {
    public boolean valid;
    public long latency;
    public long packetLoss;
    public long packetsLost;
    public long packetsTotal;
    public long bytesReceived;
    public long timeMs;
    public int fpsReceived;
    public int fpsDecoded;
    public int fpsOutput;
    public long nackCount;
    public long curDelay;
    public long decodeMs;
    public long jitterMs;
    public double bitrate;
    public String width = "0";
    public String height = "0";
    public String codec = "";
    public String decoder = "";

    /** "1280" -> 1280; anything else -> 0. */
    public int parseSize(String size) {
        try {
            // Trims first, so " 720 " gives 720; null, "72a" or "" gives 0.
            return size == null ? 0 : Integer.parseInt(size.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static NetStat parse(String json) {
        NetStat stat = new NetStat();
        // A null or literal "null" string returns a stat with valid false and every field at its
        // default.
        if (json == null || json.equals("null")) {
            return stat;
        }
        try {
            // Only this constructor can throw JSONException, since the opt reads never do, so bad
            // JSON leaves every field at its default.
            JSONObject o = new JSONObject(json);
            stat.valid = o.optBoolean("connected");
            stat.timeMs = o.optLong("timestampMs");
            // roundTripTime is in seconds: 0.0345 gives 34.5 ms, which rounds to 35.
            stat.latency = Math.round(o.optDouble("roundTripTime", 0) * 1000);
            stat.packetsLost = o.optLong("packetsLost");
            stat.packetsTotal = o.optLong("packetsReceived");
            stat.bytesReceived = o.optLong("bytesReceived");
            // Without framesReceivedPerSecond, framesPerSecond is used: {"framesPerSecond":30}
            // gives 30 here, in fpsDecoded and in fpsOutput.
            stat.fpsReceived = o.optInt("framesReceivedPerSecond", o.optInt("framesPerSecond"));
            stat.fpsDecoded = o.optInt("framesDecodedPerSecond", o.optInt("framesPerSecond"));
            stat.fpsOutput = o.optInt("framesPerSecond");
            stat.nackCount = o.optLong("nackCount");
            stat.curDelay = o.optLong("currentDelayMs");
            stat.decodeMs = o.optLong("decodeMs");
            stat.jitterMs = Math.round(o.optDouble("jitter", 0) * 1000);
            // A missing size becomes the text "0", which parseSize maps back to 0.
            stat.width = String.valueOf(o.optInt("frameWidth"));
            stat.height = String.valueOf(o.optInt("frameHeight"));
            stat.codec = o.optString("codec");
            stat.decoder = o.optString("decoderImplementation");
        } catch (JSONException e) {
            stat.valid = false;
        }
        return stat;
    }
}
