package gaming.touch;

/** Layout and touch helpers of the game screen (more members join with the input area, issue 9). */
public final class LayoutUtils {
    /** The game screen's landscape size in pixels, seeded from the first layout (0 = unknown). */
    public static int screenWidth;
    public static int screenHeight;

    private LayoutUtils() {
    }
}
