package com.rennolix.app.core.network

/**
 * OkHttp request tag naming the login session a request belongs to, so that a request started
 * under one account is never sent or refreshed under another.
 */
data class RequestAccount(val session: String)
