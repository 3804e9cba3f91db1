package com.netease.android.cloudgame.plugin.export.interfaces

/** Business controller kinds of MiniPlatformManager.getBizController. */
enum class BizType { OFFICIAL }
