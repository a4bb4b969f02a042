package com.rennolix.app.feature.industry

import com.rennolix.app.core.network.ErrorMessages
import java.io.IOException
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException

private const val FAILED = "操作失败，请稍后重试"

/**
 * Runs block and hands a message fit for the user to onError when it fails. Cancellation is
 * rethrown, so a screen that leaves stops the work instead of reporting it.
 */
internal suspend fun attempt(onError: (String) -> Unit, block: suspend () -> Unit) {
    try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: IndustryError) {
        onError(error.message ?: FAILED)
    } catch (error: IOException) {
        onError(ErrorMessages.NETWORK)
    } catch (error: HttpException) {
        // A 401 left after the token refresh means the session is gone (business code 1002).
        onError(if (error.code() == 401) ErrorMessages.messageFor(1002, null) else FAILED)
    } catch (error: Exception) {
        onError(FAILED)
    }
}
