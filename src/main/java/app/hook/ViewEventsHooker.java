/*
 * Proxies existing click, item-click and EditText focus listeners across a view tree so a
 * registered ViewEventHandler can intercept them. hookView looks up the handler by a key built
 * from appKey and libTag, makes sure initReflection has resolved the handles into View's hidden
 * listener holder, then recurses through the tree, with hookClickListener swapping the stored
 * click listener in place. Lists also get a scroll or child-attach listener that hooks rows shown
 * later. One shared instance is reached through InstanceHolder.
 */
package app.hook;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.track.view.ViewGroupUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视图相关事件Hook工具类
 */
public class ViewEventsHooker {

    /**
     * Thread-safe map; registering again under the same key replaces the earlier handler.
     */
    public Map<String, ViewEventHandler> handlersMap;//已注册的各页面处理回调
    /**
     * These handles stay null until initReflection resolves them; hookClickListener uses them
     * directly, and a null handle makes the lookup throw into its catch.
     */
    public Method getListenerInfoMethod;//获取ListenerInfo方法
    public Field onClickListenerField;//获取ListenerInfo中mOnClickListener
    public Field onFocusListenerField;//获取ListenerInfo中mOnFocusChangeListener
    /** Lists that already have their scroll or child-attach listener, so a new visit adds none. */
    private final Set<View> watchedLists = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static class InstanceHolder {
        /**
         * Built on first access to InstanceHolder, relying on class initialization for one-time
         * creation without explicit locking.
         */
        public static final ViewEventsHooker instance = new ViewEventsHooker();
    }

    private ViewEventsHooker() {
        this.handlersMap = new ConcurrentHashMap<>();
    }

    /**
     * Walks the tree under root and wraps existing click, item-click and EditText focus listeners
     * in proxies that consult the handler registered for appKey and libTag. Visiting the same tree
     * again does not double-wrap, because proxies are detected, and adds no second list listener.
     */
    public void hookView(String appKey, String libTag, View root) {
        ViewEventHandler handler = handlersMap.get(AppUtils.buildKey(appKey, libTag));
        // Without a handler registered for these keys the whole tree is left untouched.
        if (handler == null) {
            AppUtils.log(appKey, libTag, "ViewEventsTriggeredHooker尚未进行初始化");
            return;
        }
        // initReflection is retried on each call while any handle is still null; if it fails,
        // nothing is hooked.
        if (!initReflection()) {
            AppUtils.log(appKey, libTag, "mHookMethod或mHookField初始化失败");
            return;
        }
        //不可见的视图元素过滤掉
        if (root.getVisibility() != View.VISIBLE) {
            // Returning here also skips the children, so a hidden container keeps its whole
            // subtree unhooked until a later pass finds it visible.
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (group instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) root;
                AdapterView.OnItemClickListener itemClickListener = adapterView.getOnItemClickListener();
                // The instanceof check stops repeated passes from nesting proxies; a list with no
                // item listener is left without one.
                if (itemClickListener != null && !(itemClickListener instanceof ClickHooks.ItemClickProxy)) {
                    adapterView.setOnItemClickListener(new ClickHooks.ItemClickProxy(itemClickListener, handler));
                }
                //监听列表滚动
                if (watchedLists.add(group)) group.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        //列表数据显示变化再hook一次
                        int childCount = group.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            // The observer's scroll callback fires for scrolls anywhere in this
                            // view tree, and each time every current child subtree is hooked
                            // again; already-proxied listeners are skipped.
                            ViewEventsHooker.this.hookView(appKey, libTag, group.getChildAt(i));
                        }
                    }
                });
            } else {
                //recyclerView的item点击
                if (ViewGroupUtils.isRecyclerView(group)) {
                    RecyclerView recyclerView = (RecyclerView) group;
                    // watchedLists is weak-keyed, so dropped lists are not kept alive, and add
                    // returns false for a list seen before, preventing a second listener.
                    if (watchedLists.add(recyclerView)) recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(View child) {
                        	// Each row is hooked as it attaches, covering rows created or recycled
                        	// after the first pass.
                        	ViewEventsHooker.this.hookView(appKey, libTag, child);
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(View child) {

                        }
                    });
                } else {
                    // Only plain containers get their own click listener hooked; AdapterView and
                    // RecyclerView containers are reached through their rows.
                    hookClickListener(group, handler);
				}
            }
            //递归监听所有子view相关事件变化并hook
            int numChild = group.getChildCount();
            for (int i = 0; i < numChild; i++) {
                View childView = group.getChildAt(i);
                // Children are visited in every ViewGroup branch, so rows already present are
                // hooked now rather than only on later scroll or attach events.
                hookView(appKey, libTag, childView);
            }
        } else {
            //视图节点直接hook点击事件
            hookClickListener(root, handler);
            //View节点进行焦点hook
            if (root instanceof EditText) {
                try {
                    // A null listener holder is treated the same as having no focus listener.
                    Object listenerInfo = getListenerInfoMethod.invoke(root);
                    View.OnFocusChangeListener focusChangeListener = listenerInfo == null ? null :
                            (View.OnFocusChangeListener) onFocusListenerField.get(listenerInfo);
                    if (focusChangeListener == null) {
                        // A proxy wrapping null still routes focus changes of an EditText without
                        // a listener to the handler.
                        root.setOnFocusChangeListener(new FocusHooks.FocusProxy(focusChangeListener, handler));
                    } else {
                        if (!(focusChangeListener instanceof FocusHooks.FocusProxy)) {
                            // Writing the field replaces the listener inside the holder directly
                            // instead of going through the setter.
                            onFocusListenerField.set(listenerInfo, new FocusHooks.FocusProxy(focusChangeListener, handler));
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Non-clickable views are skipped entirely; for clickable ones the current click listener is
     * read through reflection and wrapped in a ClickProxy.
     */
    public final void hookClickListener(View view, ViewEventHandler handler) {
        if (view.isClickable()) {
            try {
                Object listenerInfo = getListenerInfoMethod.invoke(view);
                View.OnClickListener clickListener = listenerInfo == null ? null :
                        (View.OnClickListener) onClickListenerField.get(listenerInfo);
                if (clickListener == null) {
                    //EditText没有点击监听时，手动设置一个代理监听
                    if (view instanceof EditText) {
                        // Only EditText gets a new proxy when no listener exists; other clickable
                        // views without one are left as they are.
                        view.setOnClickListener(new ClickHooks.ClickProxy(clickListener, handler));
                    }
                } else {
                    if (!(clickListener instanceof ClickHooks.ClickProxy)) {
                        // Any reflection failure is swallowed and the view keeps its original
                        // listener.
                        onClickListenerField.set(listenerInfo,
                        		new ClickHooks.ClickProxy(clickListener, handler));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resolves View.getListenerInfo and the mOnClickListener and mOnFocusChangeListener fields of
     * View$ListenerInfo once and caches them; any failure returns false and leaves that handle
     * null, so the next call tries again.
     */
    public final boolean initReflection() {
        if (this.getListenerInfoMethod == null) {
            try {
                Class<?> viewClass = Class.forName("android.view.View");
                Method mGetListenerInfoMethod = viewClass.getDeclaredMethod("getListenerInfo");
                // setAccessible lets invoke work on a method that is not public.
                mGetListenerInfoMethod.setAccessible(true);
                this.getListenerInfoMethod = mGetListenerInfoMethod;
            } catch (Exception e) {
                return false;
            }
        }
        // Each field is fetched only while still null, so an earlier partial success is kept.
        if (this.onClickListenerField == null || this.onFocusListenerField == null) {
            try {
                Class<?> listenerInfoClass = Class.forName("android.view.View$ListenerInfo");
                if (this.onClickListenerField == null) {
                    Field mOnClickListenerField = listenerInfoClass.getDeclaredField("mOnClickListener");
                    mOnClickListenerField.setAccessible(true);
                    this.onClickListenerField = mOnClickListenerField;
                }
                if (this.onFocusListenerField == null) {
                    Field mOnFocusListenerField = listenerInfoClass.getDeclaredField("mOnFocusChangeListener");
                    mOnFocusListenerField.setAccessible(true);
                    this.onFocusListenerField = mOnFocusListenerField;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

}
