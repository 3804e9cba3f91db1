/*
 * Wraps a View.OnFocusChangeListener like the click proxies do: the FocusHooks handler is asked
 * first, and the wrapped listener runs only when the handler is null or returns false.
 */
package app.hook;

import android.view.View;

/**
 * 输入框焦点事件自定义处理接口
 */
public interface FocusHooks {

    boolean interceptFocusChange(FocusProxy focusProxy, View view, boolean focus);

    class FocusProxy implements View.OnFocusChangeListener {
        public FocusHooks handler;
        public View.OnFocusChangeListener wrappedFocusListener;

        public FocusProxy(View.OnFocusChangeListener onFocusChangeListener, FocusHooks handler) {
            this.handler = handler;
            this.wrappedFocusListener = onFocusChangeListener;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            boolean interceptState = handler != null && handler.interceptFocusChange(this, v, hasFocus);
            if (!interceptState) {
                // A proxy wrapping null, as installed on fields without a listener, does nothing
                // further.
                if (wrappedFocusListener != null) {
                    wrappedFocusListener.onFocusChange(v, hasFocus);
                }
            }
        }
    }
}
