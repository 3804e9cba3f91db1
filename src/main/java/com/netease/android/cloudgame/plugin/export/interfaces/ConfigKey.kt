package com.netease.android.cloudgame.plugin.export.interfaces

/** Keys of the platform config (MiniPlatformManager.getConfig). */
enum class ConfigKey { GAME_ID, APP_CHANNEL, CLOUD_INIT, UNI_UDID }
