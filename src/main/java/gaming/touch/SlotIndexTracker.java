package gaming.touch;

import android.text.TextUtils;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import app.log.Logger2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tracks used slot indices for a given slot key prefix.
 */
public class SlotIndexTracker {
    /**
     * Prefix that display texts must start with; the slot number follows it.
     */
    public final String prefix;
    public final Pattern pattern;
    public final boolean[] slotUsed = new boolean[99];
    public int slotCount = 0;

    public SlotIndexTracker(String prefix) {
        this.prefix = prefix;
        // The whole display text must be the prefix followed only by digits: with prefix "K",
        // "K12" gives group 12 and "K12a" fails.
        this.pattern = Pattern.compile("^" + prefix + "(\\d+)$");
    }

    /**
     * Returns the slot index encoded in the display text of a slot item, or -1.
     */
    public final int indexOfItem(KeyMappingItem item) {
        if (item == null || item.type() != 15) {
            return -1;
        }
        return parseIndex(item.display);
    }

    public final int parseIndex(String display) {
        // Any text under three characters returns -1 without matching.
        if (display == null || display.length() < 3) {
            return -1;
        }
        Matcher matcher = pattern.matcher(display);
        if (matcher.find()) {
            String numberStr = matcher.group(1);
            if (!TextUtils.isEmpty(numberStr)) {
                try {
                    // A digit run too long for an int throws, is logged, and yields -1.
                    return Integer.parseInt(numberStr);
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }
        }
        return -1;
    }

    /**
     * Release a slot index (reset to unused, and lower slotCount to the freed position if needed).
     */
    public final void releaseSlot(int index) {
        // Indices are 1-based: 1..99 map to slotUsed[0..98]. Anything outside is ignored.
        if (index < 1 || index > 99) return;
        slotUsed[index - 1] = false;
        // slotCount only ever shrinks here: with slotCount 5, releasing index 3 sets it to 2.
        if (slotCount > index - 1) {
            slotCount = index - 1;
        }
    }
}
