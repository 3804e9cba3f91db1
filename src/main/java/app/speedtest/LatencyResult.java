/*
 * Holds one UDP endpoint's latency and loss, and derives a 0..100 score from them once, at
 * construction.
 */
package app.speedtest;

/** One UDP endpoint's probe result: mean round trip (-1 when nothing came back), loss 0..1, score 0..100. */
public class LatencyResult {
    public final long latencyMs;
    public final double packetLoss;
    public final double score;

    public LatencyResult(long latencyMs, double packetLoss) {
        this.latencyMs = latencyMs;
        this.packetLoss = packetLoss;
        // Each ms costs half a point and each percent of loss one point, floored at 0: 40 ms with
        // 1/3 loss gives 100-20-33.3=46.7.
        this.score = latencyMs < 0 ? 0 : Math.max(0, 100 - latencyMs / 2.0 - packetLoss * 100);
    }

    @Override
    public String toString() {
        return "{\"latency\":" + latencyMs + ",\"loss\":" + packetLoss + ",\"score\":" + score + "}";
    }
}
