/*
 * Turns intercepted view clicks, adapter item clicks and EditText focus gains into named click
 * events, and reports them to the listener together with the page name and page properties. Events
 * are reported only when the view's Context implements PageTrackable and gives a non-null page
 * name. For a plain click, the name comes from the first source that yields one: a view tag
 * starting with mcountPrefix, a String under the keyed tag -65534, the per-position name list on
 * the nearest AdapterView or RecyclerView ancestor, and finally the page's "click" entries in
 * TrackConfig. Every handler returns false.
 */
package app.track;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.hook.PageTrackable;
import app.hook.ViewEventHandler;
import app.hook.ClickHooks.ClickProxy;
import app.hook.ClickHooks.ItemClickProxy;
import app.hook.FocusHooks.FocusProxy;
import app.util.AppUtils;
import app.track.view.ViewGroupUtils;
import app.track.view.ViewPathUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewClickTracker implements ViewEventHandler {
    public String appKey;
    public String channel;
    /**
     * When this is null, names are still resolved, but nothing is reported.
     */
    public ClickCallback listener;
    /**
     * A plain view tag that starts with this prefix gives the click name after it, so the tag
     * "mcount_buy" reports "buy".
     */
    public String mcountPrefix = "mcount_";

    /**
     * Handles item clicks: it tries the parent's per-position name list and falls back to a config
     * lookup by view path.
     */
    @Override
    public boolean interceptItemClick(ItemClickProxy proxy, AdapterView<?> parent, View view, int position) {
        AppUtils.log(appKey, channel, "onProxyItemClick: " + ViewPathUtils.getPath(view));
        Context c = view.getContext();
        String pageName = null;
        if (c instanceof PageTrackable) {
            pageName = ((PageTrackable) c).getTrackName(c);
        }

        Map<String, Object> pageProp = null;
        Context viewCx = view.getContext();
        if (viewCx instanceof PageTrackable) {
            pageProp = ((PageTrackable) viewCx).getTrackProperties(viewCx);
        }

        if (pageName != null) {
            String clickName = null;
            // tag holding the click names per adapter position
            Object positions = parent.getTag(-65533);
            if (positions instanceof List) {
                List<Object> objects = (List) positions;
                // The list is trusted only when its size equals parent.getCount(), so that indexes
                // line up with adapter positions. With 5 items and 5 names, position 2 takes
                // names.get(2). A size mismatch or a null entry falls through to findClickName.
                if (parent.getCount() == objects.size()) {
                    Object value = objects.get(position);
                    if (value != null) {
                        clickName = value.toString();
                    } else {
                        clickName = findClickName(view, pageName);
                    }
                } else {
                    clickName = findClickName(view, pageName);
                }
            } else {
                clickName = findClickName(view, pageName);
            }
            // A click with no resolved name produces no event.
            if (clickName != null && this.listener != null) {
                this.listener.onViewClicked(pageName, clickName, pageProp);
            }
        }
        return false;
    }

    /**
     * The proxy argument is never read, so a null proxy, as passed by interceptFocusChange, is
     * accepted.
     */
    @Override
    public boolean interceptClick(ClickProxy proxy, View view) {
        AppUtils.log(appKey, channel, "onProxyClick: " + ViewPathUtils.getPath(view));
        Context c = view.getContext();
        String pageName = null;
        if (c instanceof PageTrackable) {
            pageName = ((PageTrackable) c).getTrackName(c);
        }

        Map<String, Object> prop = null;
        Context viewCx = view.getContext();
        if (viewCx instanceof PageTrackable) {
            prop = ((PageTrackable) viewCx).getTrackProperties(viewCx);
        }

        if (pageName != null) {
            String clickName = null;
            Object tag = view.getTag();
            // The prefix tag takes precedence over every other naming source.
            if (tag != null && tag.toString().startsWith(mcountPrefix)) {
                clickName = tag.toString().substring(mcountPrefix.length());
            } else {
                // tag holding an explicit click name for the view
                tag = view.getTag(-65534);
                if (tag instanceof String) {
                    clickName = (String) tag;
                } else {
                    // Only list ancestors are searched here, because per-position names live on
                    // the AdapterView or RecyclerView, not on the row views.
                    ParentChild pc = findParentChild(view);
                    if (pc != null) {
                        if (pc.parent instanceof AdapterView) {
                            AdapterView<?> adapterView = (AdapterView<?>) pc.parent;
                            // getPositionForView returns a negative value when the child is not
                            // bound to an adapter row, so the list lookup is skipped.
                            int position = adapterView.getPositionForView(pc.child);
                            if (position >= 0) {
                                Object obj = adapterView.getTag(-65533);
                                if (obj instanceof List) {
                                    List<Object> objects = (List) obj;
                                    Adapter adapter = adapterView.getAdapter();
                                    if (adapter != null) {
                                        // This is the same size check as for item clicks: the
                                        // names apply only while the list length matches the
                                        // adapter count.
                                        if (adapter.getCount() == objects.size()) {
                                            obj = objects.get(position);
                                            if (obj != null) {
                                                clickName = obj.toString();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (ViewGroupUtils.isRecyclerView(pc.parent)) {
                            RecyclerView recyclerView = (RecyclerView) pc.parent;
                            int position = ViewPathUtils.getPosition(pc.child, recyclerView);
                            if (position >= 0) {
                                Object obj = recyclerView.getTag(-65533);
                                if (obj instanceof List) {
                                    List<Object> objects = (List) obj;

                                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                                    if (adapter != null) {
                                        if (adapter.getItemCount() == objects.size()) {
                                            obj = objects.get(position);
                                            if (obj != null) {
                                                clickName = obj.toString();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // This is reached when the list lookup found no usable entry, so a view
                        // inside a list can still be named by the config.
                        if (clickName == null) {
                            clickName = findClickName(view, pageName);
                        }

                    } else {
                        clickName = findClickName(view, pageName);
                    }
                }
            }
            if (clickName != null && this.listener != null) {
                this.listener.onViewClicked(pageName, clickName, prop);
            }
        }
        return false;
    }
    /**
     * Reloads TrackConfig on each call and walks the page's "click" entries in order. The first
     * entry whose viewPath equals the view's path, or compiles to a regex that fully matches it,
     * supplies the clickName. Returns null when the page, the "click" array or any match is
     * missing.
     */
    private String findClickName(View view, String pageName) {
        String clickName = null;
        String viewPath = ViewPathUtils.getPath(view);
        // 检测配置中是否有这样视图的事件
        TrackConfig cfg = TrackConfig.load(appKey, channel);
        Map<String, JSONArray> typeClickName2 = cfg.tracks.get(pageName);
        if (typeClickName2 != null) {
            JSONArray click = typeClickName2.get("click");
            if (click != null) {
                for (int i = 0; i < click.length(); i++) {
                    try {
                        JSONObject jsonObject = click.getJSONObject(i);
                        String vp = jsonObject.getString("viewPath");
                        boolean contains = viewPath.equals(vp);
                        if (!contains && !TextUtils.isEmpty(viewPath) && !TextUtils.isEmpty(vp)) {
                            try {
                                // For example, the entry ".*btn" matches the path "root/list/btn"
                                // through matches(). An invalid pattern is printed and the entry
                                // counts as no match.
                                contains = Pattern.compile(vp).matcher(viewPath).matches();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (contains) {
                            clickName = jsonObject.getString("clickName");
                            break;
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        }
        return clickName;
    }

    /**
     * Pairs a list container with its direct child that contains the clicked view, which is the
     * row view that the position lookups need.
     */
    public class ParentChild {
        public ViewGroup parent;
        public View child;

        public ParentChild(ViewGroup parent, View child) {
            this.parent = parent;
            this.child = child;
        }
    }
    // Finds the nearest AdapterView or RecyclerView ancestor together with its direct child on the path.
    private ParentChild findParentChild(View view) {
        ParentChild pc = null;
        View child = view;
        ViewGroup targetParent = null;
        // Climbs until the first ViewGroup ancestor that is an AdapterView or RecyclerView. If the
        // root is reached first, the result is null. For a view placed directly in the list, child
        // is the view itself.
        while (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent instanceof AdapterView
                    || ViewGroupUtils.isRecyclerView(parent)) {
                targetParent = parent;
                break;
            }
            child = parent;
        }
        if (targetParent != null) {
            pc = new ParentChild(targetParent, child);
        }
        return pc;
    }
    public ViewClickTracker(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
    }

    /**
     * An EditText gaining focus is treated as a click on it. Focus loss and other view types are
     * ignored.
     */
    @Override
    public boolean interceptFocusChange(FocusProxy proxy, View v, boolean hasFocus) {
        if (v instanceof EditText) {
            if (hasFocus) {
                this.interceptClick(null, v);
            }
        }
        return false;
    }

}
