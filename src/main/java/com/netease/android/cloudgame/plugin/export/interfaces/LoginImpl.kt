package com.netease.android.cloudgame.plugin.export.interfaces

/** Which login SDK the build signs in with. */
enum class LoginImpl { M_PAY, UNI_SDK, URS_H }
