package com.netease.android.cloudgame.plugin.export.interfaces

/** Which sign-in the mini platform uses. */
enum class LoginImpl { M_PAY, UNI_SDK, URS_H5 }
