/*
 * Exposes the repository's card and starts a refresh when the ViewModel is created.
 * resolveSupportGuide overlays a server object on the bundled defaults, decodes the result and
 * then filters the image, QR code and WeChat fields by groupEnabled.
 */
package com.rennolix.app.feature.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.SupportCard
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@HiltViewModel
class SupportGuideViewModel @Inject constructor(
    repository: SupportGuideRepository,
) : ViewModel() {
    val guide: StateFlow<SupportCard> = repository.guide

    init {
        // A refresh still running is cancelled when the ViewModel is cleared.
        viewModelScope.launch { repository.refresh() }
    }
}

fun resolveSupportGuide(defaults: JsonObject, response: JsonObject?): SupportCard {
    val imageUrl = publicSupportImageUrl(response?.get("imageUrl"))
    // The response counts only if it has groupEnabled, heroTitle or a usable https imageUrl;
    // otherwise the card comes from defaults alone.
    val safeRemote = response?.takeIf {
        it.containsKey("groupEnabled") ||
            it.containsKey("heroTitle") ||
            imageUrl != null
    }
    val merged = mergeCopy(defaults, safeRemote)
    val card = Json.decodeFromJsonElement<SupportCard>(merged)
    // An explicit qrCodeUrl key wins even when it is invalid and yields null; otherwise imageUrl
    // is used. Both fields come only from the response and are null whenever groupEnabled is
    // false.
    val qr = (
        if (safeRemote?.containsKey("qrCodeUrl") == true) {
            publicSupportImageUrl(safeRemote["qrCodeUrl"])
        } else {
            imageUrl
        }
        ).takeIf { card.groupEnabled }
    return card.copy(
        imageUrl = qr,
        qrCodeUrl = qr,
        wechatId = card.wechatId?.trim()?.takeIf { card.groupEnabled && it.isNotEmpty() },
    )
}

/**
 * Only keys present in defaults survive, and nested objects merge recursively. In the final else
 * branch, a non-string default accepts only a non-string boolean override.
 */
private fun mergeCopy(defaults: JsonObject, remote: JsonObject?): JsonObject = buildJsonObject {
    defaults.forEach { (key, fallback) ->
        val override = remote?.get(key)
        when {
            fallback is JsonObject -> put(
                key,
                mergeCopy(fallback, override as? JsonObject),
            )
            override == null -> put(key, fallback)
            // A null default accepts only a string override; any other value stays null.
            fallback === JsonNull -> put(
                key,
                (override as? JsonPrimitive)
                    ?.takeIf(JsonPrimitive::isString)
                    ?: JsonNull,
            )
            // A string default accepts only non-blank strings, except that subtitle may be set to
            // blank.
            fallback is JsonPrimitive && fallback.isString -> put(
                key,
                (override as? JsonPrimitive)
                    ?.takeIf { it.isString && (key == "subtitle" || it.content.isNotBlank()) }
                    ?: fallback,
            )
            else -> put(
                key,
                (override as? JsonPrimitive)
                    ?.takeIf { it.isString.not() && it.booleanOrNull != null }
                    ?: fallback,
            )
        }
    }
}

private fun publicSupportImageUrl(value: JsonElement?): String? {
    val text = (value as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.content?.trim() ?: return null
    val url = text.toHttpUrlOrNull() ?: return null
    return text.takeIf {
        url.isHttps &&
            url.username.isEmpty() &&
            url.password.isEmpty()
    }
}
