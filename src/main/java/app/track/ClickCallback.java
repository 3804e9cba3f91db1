/*
 * Single-method listener through which a click tracker reports each named click.
 */
package app.track;

import java.util.Map;

/** Receives each tracked click: the page name, the click name and the page's extra properties. */
public interface ClickCallback {
    void onViewClicked(String pageName, String clickName, Map<String, Object> pageProperties);
}
