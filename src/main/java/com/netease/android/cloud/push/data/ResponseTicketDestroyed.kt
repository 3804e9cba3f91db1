package com.netease.android.cloud.push.data

/** The ticket was cancelled, e.g. from another client. */
class ResponseTicketDestroyed : Response()
