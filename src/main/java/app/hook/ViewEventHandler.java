package app.hook;

/**
 * 对view相关事件进行自定义处理接口
 */
public interface ViewEventHandler extends ClickHooks, FocusHooks {

}
