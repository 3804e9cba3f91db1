/*
 * Holds display width, height and external IP, which Gson maps to the JSON keys width, height and
 * external_ip.
 */
package app.push.model;

public class DisplayInfo {
    @com.google.gson.annotations.SerializedName("width")
    public int width;
    @com.google.gson.annotations.SerializedName("height")
    public int height;
    @com.google.gson.annotations.SerializedName("external_ip")
    public String externalIp;
}
