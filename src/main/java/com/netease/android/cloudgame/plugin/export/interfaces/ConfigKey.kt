package com.netease.android.cloudgame.plugin.export.interfaces

/** Keys of MiniPlatformManager.getConfig. */
enum class ConfigKey { GAME_ID, APP_CHANNEL, CLOUD_INIT, UNI_UDID }
