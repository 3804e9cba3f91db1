package app.push.model;

/**
 * Display size as width and height, plus the external IP string.
 */
public class DisplayInfo {
    @d.f.b.v.c("width")
    public int width;
    @d.f.b.v.c("height")
    public int height;
    @d.f.b.v.c("external_ip")
    public String externalIp;
}
