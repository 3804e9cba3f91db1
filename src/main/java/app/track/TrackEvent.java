/*
 * Plain mutable record of one event's fields; ClickRecorder fills it in and passes it to
 * EventDatabase.insertEvent.
 */
package app.track;

import org.json.JSONObject;

/** One queued analytics event, as stored in a row of the event table. */
public class TrackEvent {
    /**
     * ClickRecorder passes null here.
     */
    public String id;
    public String evKey;
    public long timestamp;
    public String carrier;
    public String networkType;
    /**
     * "1" or "0", as ClickRecorder fills it.
     */
    public String vpn;
    /**
     * Epoch ms of first install; 0 when unknown.
     */
    public long installTime;
    /**
     * The page's properties plus the page and click names.
     */
    public JSONObject segmentation;

    public TrackEvent(String id, String evKey, long timestamp, String carrier, String networkType,
                      String vpn, long installTime, JSONObject segmentation) {
        this.id = id;
        this.evKey = evKey;
        this.timestamp = timestamp;
        this.carrier = carrier;
        this.networkType = networkType;
        this.vpn = vpn;
        this.installTime = installTime;
        this.segmentation = segmentation;
    }
}
