/*
 * Turns an exception into display text, with a generic network fallback.
 */
@file:JvmName("PersonalCenterViewModelKt")

package com.rennolix.app.feature.profile

fun mineRequestError(error: Exception): String = (error as? MineRequestFailure)?.message ?: "网络异常，请稍后重试"
