package com.netease.android.cloud.push.data

/** Push "pc_free_time_last_week_expired": last week's free cloud-PC time has expired (no data). */
class ResponsePcWeekExpired : Response()
