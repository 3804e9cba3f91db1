/*
 * Holder for a mutable list of strings that starts empty.
 */
package app.gaming.web;

import java.util.ArrayList;

public final class StringListHolder {
    public final ArrayList<String> items = new ArrayList<String>();
}
