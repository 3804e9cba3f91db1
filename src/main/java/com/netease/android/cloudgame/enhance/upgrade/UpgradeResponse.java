package com.netease.android.cloudgame.enhance.upgrade;

import com.netease.android.cloudgame.network.SimpleHttp;

import d.f.b.v.c;

public class UpgradeResponse extends SimpleHttp.Response {

    // 是否有升级
    @c("has_upgrade")
    public boolean hasUpgrade;

    // 创建时间
    @c("create_time")
    public int create_time;

    @c("version")
    public long version;

    // 版本tips
    @c("tips")
    public String tips;

    // 安装包大小，单位字节
    @c("size")
    public long size;

    // 安装包下载地址
    @c("download_url")
    public String downloadUrl;

    // 安装包md5
    @c("md5")
    public String md5;

    // 是否强制升级，true：是  false：否
    @c("force_update")
    public boolean forceUpdate;

    // 更新时间
    @c("update_time")
    public long updateTime;

    // 安装包包名
    @c("package_name")
    public String packageName;

    // 是否最新版本
    public boolean isNewVersion = false;

    public UpgradeResponse() {

    }
}
