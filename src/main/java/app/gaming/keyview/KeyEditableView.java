/*
 * Contract for key views bound to a KeyMappingItem: bind applies item, edit mode and scale;
 * applyItem reports whether the item type is handled.
 */
package app.gaming.keyview;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

public interface KeyEditableView {

    KeyEditableView bind(KeyMappingItem item, boolean shownText, HalfScreenProvider keyInjector);

    KeyMappingItem get();

    /**
     * 应用键值信息到视图对象
     *
     * @param item 键值对象
     * @return 是否处理键值对象
     */
    boolean applyItem(KeyMappingItem item);

    void setEdit(boolean editMode);

    void setScale(int percentage);
}
