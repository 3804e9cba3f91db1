/*
 * Lets a handler veto view clicks and adapter item clicks before the app's own listener sees them.
 * Each proxy holds the original listener and a ClickHooks handler, asks the handler first, and
 * forwards to the original only when the handler does not return true. Proxies pass themselves in,
 * so the handler can reach the wrapped listener through the proxy's public fields.
 */
package app.hook;

import android.view.View;
import android.widget.AdapterView;

/**
 * 点击事件自定义处理接口
 */
public interface ClickHooks {

    /**
     * Return true to consume the item click so the wrapped listener is skipped; false lets it run.
     */
    boolean interceptItemClick(ItemClickProxy itemClickProxy, AdapterView<?> adapterView,
                               View view, int pos);

    boolean interceptClick(ClickProxy clickProxy, View view);

    class ItemClickProxy implements AdapterView.OnItemClickListener {

        public AdapterView.OnItemClickListener wrappedItemListener;
        public ClickHooks handler;

        public ItemClickProxy(AdapterView.OnItemClickListener itemClickListener, ClickHooks handler) {
            this.wrappedItemListener = itemClickListener;
            this.handler = handler;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // A null handler counts as not intercepting, making the proxy a pass-through; a null
            // wrapped listener simply drops the event.
            boolean intercepted = (handler != null) && handler.interceptItemClick(this, adapterView, view, pos);
            if (!intercepted) {
                if (wrappedItemListener != null) {
                    wrappedItemListener.onItemClick(adapterView, view, pos, id);
                }
            }
        }
    }

    class ClickProxy implements View.OnClickListener {

        public View.OnClickListener wrappedClickListener;
        public ClickHooks handler;

        public ClickProxy(View.OnClickListener wrappedClickListener, ClickHooks handler) {
            this.wrappedClickListener = wrappedClickListener;
            this.handler = handler;
        }

        @Override
        public void onClick(View v) {
            boolean intercepted = (handler != null) && handler.interceptClick(this, v);
            if (!intercepted) {
                if (wrappedClickListener != null) {
                    wrappedClickListener.onClick(v);
                }
            }
        }
    }
}
