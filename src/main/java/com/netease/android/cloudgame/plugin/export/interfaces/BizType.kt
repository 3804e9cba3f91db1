package com.netease.android.cloudgame.plugin.export.interfaces

/** Business line a controller is asked for (MiniPlatformManager.getBizController). */
enum class BizType { OFFICIAL }
