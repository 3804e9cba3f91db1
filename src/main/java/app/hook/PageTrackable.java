package app.hook;

import android.content.Context;

import java.util.Map;

/**
 * 页面信息可追踪接口
 * 填写上报的appKey和libTag，匹配后才会进行上报
 */
public interface PageTrackable {

    //上报用的appKey
    String getAppKey();

    //库标识
    String getLibTag();

    //获取页面名称
    String getTrackName(Context context);

    //获取额外页面信息
    Map<String, Object> getTrackProperties(Context context);

    //是否需要忽略该页面不进行上报
    boolean isIgnored();
}
