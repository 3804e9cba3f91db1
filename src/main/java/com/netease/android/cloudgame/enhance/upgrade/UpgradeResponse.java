/*
 * Data model for the server's upgrade-check reply. Gson fills the annotated fields from JSON keys,
 * and Serializable lets one instance travel in Intent extras to UpgradeActivity and WorkService.
 */
package com.netease.android.cloudgame.enhance.upgrade;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradeResponse extends SimpleHttp.Response implements Serializable {

    // 是否有升级
    @SerializedName("has_upgrade")
    public boolean hasUpgrade;

    // 创建时间
    @SerializedName("create_time")
    public int create_time;

    @SerializedName("version")
    public long version;

    // 版本tips
    @SerializedName("tips")
    public String tips;

    // 安装包大小，单位字节
    @SerializedName("size")
    public long size;

    // 安装包下载地址
    @SerializedName("download_url")
    public String downloadUrl;

    // 安装包md5
    @SerializedName("md5")
    public String md5;

    // 是否强制升级，true：是  false：否
    @SerializedName("force_update")
    public boolean forceUpdate;

    // 更新时间
    @SerializedName("update_time")
    public long updateTime;

    // 安装包包名
    @SerializedName("package_name")
    public String packageName;

    // 是否最新版本
    public boolean isNewVersion = false;

    /**
     * A no-argument constructor lets Gson build instances normally, so field initializers such as
     * isNewVersion = false apply.
     */
    public UpgradeResponse() {

    }
}
