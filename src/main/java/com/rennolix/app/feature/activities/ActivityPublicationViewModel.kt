/*
 * Drives the screen for publishing or editing an activity. On creation it loads categories, cities
 * and, when a submission id is in the saved state, that submission and its place, then starts a
 * place search for the chosen city. The UI reads one ActivityPublicationState flow and calls
 * methods that copy and replace it; addPlace, submit and uploadPhoto validate locally first and do
 * network work in viewModelScope coroutines. runSave gives place and activity saves one shared
 * saving flag, so one blocks the other, while private fields keep idempotency keys, the edit
 * version and the last uploaded cover between calls.
 */
package com.rennolix.app.feature.activities

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ActivitiesApi
import com.rennolix.app.core.network.ActivityCategoryLabels
import com.rennolix.app.core.network.ActivityCity
import com.rennolix.app.core.network.ActivityPlace
import com.rennolix.app.core.network.ActivityPlaceRequest
import com.rennolix.app.core.network.ActivityPublicationApi
import com.rennolix.app.core.network.ActivitySubmission
import com.rennolix.app.core.network.ActivitySubmissionRequest
import com.rennolix.app.core.network.ApiResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import java.net.URI
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A fixed named zone rather than the device default, so anything using it gets the same offsets on
 * every device.
 */
val activityZone: ZoneId = ZoneId.of("Asia/Shanghai")

// Accepts only https links with a host and without embedded user info.
fun isActivityHttpsLink(text: String): Boolean = runCatching {
    // Any parse failure, such as a space inside the link, is caught by runCatching and yields
    // false; a missing scheme compares as not equal.
    val uri = URI(text.trim())
    uri.scheme.equals("https", ignoreCase = true) &&
        !uri.host.isNullOrBlank() &&
        uri.userInfo == null
}.getOrDefault(false)

/**
 * Yields data only when code is 0 and data is non-null; otherwise throws ActivityRequestError with
 * the server message, or fallback when that message is blank, so code 0 with null data still
 * throws.
 */
fun <T> ApiResponse<T>.requireData(fallback: String): T =
    (if (code == 0) data else null) ?: throw ActivityRequestError(message.ifBlank { fallback })

/**
 * Only messages from ActivityRequestError and IllegalArgumentException reach the user, as this
 * code raises both with prepared text; any other exception, or a null message, becomes fallback.
 */
fun Exception.activityError(fallback: String): String =
    when (this) {
        is ActivityRequestError -> message
        is IllegalArgumentException -> message
        else -> null
    } ?: fallback

/**
 * Start or end that fails to parse becomes null, so submit rejects the form until times are picked
 * again; an unknown category gets an empty label.
 */
private fun ActivitySubmission.toForm(): ActivityPublicationForm =
    ActivityPublicationForm(
        title = title,
        category = category,
        categoryLabel = ActivityCategoryLabels[category].orEmpty(),
        detail = detail.orEmpty(),
        start = runCatching { OffsetDateTime.parse(startAt) }.getOrNull(),
        end = runCatching { OffsetDateTime.parse(endAt) }.getOrNull(),
        feeStatus = feeStatus,
        feeText = feeText.orEmpty(),
        registrationUrl = registrationUrl.orEmpty(),
        registrationText = registrationText.orEmpty(),
        sourceUrl = sourceUrl.orEmpty(),
        interestTags = interestTags,
    )

@HiltViewModel
class ActivityPublicationViewModel @Inject constructor(
    private val api: ActivityPublicationApi,
    private val activities: ActivitiesApi,
    private val savedState: SavedStateHandle,
) : ViewModel() {
    // Saved-state key "city"; a missing or blank value falls back to "nanjing", which initialize
    // must find among the loaded cities or it fails.
    private val initialCity = savedState.get<String>("city")
        ?.takeIf(String::isNotBlank) ?: "nanjing"
    // Blank means a new activity; otherwise initialize loads this submission and submit edits it.
    private val editId = savedState.get<String>("submissionId").orEmpty()
    // The placeholder city only carries the code until initialize swaps in the matching entry from
    // the city list.
    private val _state = MutableStateFlow(
        ActivityPublicationState(city = ActivityCity(initialCity, "活动城市")),
    )
    val state: StateFlow<ActivityPublicationState> = _state.asStateFlow()

    // The current debounced place search, cancelled by the next search call.
    private var lookup: Job? = null
    // The last new-activity request with its requestId, so retrying identical content reuses the
    // key.
    private var lastSubmission: ActivitySubmissionRequest? = null
    // The last place request with its requestId, kept for the same key reuse in addPlace.
    private var placeRequest: ActivityPlaceRequest? = null
    // Version of the loaded submission, sent with submit; stays null for a new activity.
    private var version: Long? = null
    // Cover URI string paired with the key the server returned for it.
    private var uploadedCover: Pair<String, String>? = null

    init {
        initialize()
    }

    // Can be called again after initializationError to retry; it resets loading and clears errors
    // first. Requests run one after another, and any failure leaves city and lists as they were.
    fun initialize() {
        _state.update { it.copy(loading = true, initializationError = false, error = null) }
        viewModelScope.launch {
            try {
                val categories = api.categoryCatalog().requireData("活动分类加载失败")
                val cities = activities.cities().requireData("城市列表加载失败")
                val source = editId.takeIf(String::isNotBlank)
                val detail = source?.let {
                    api.submission(it).requireData("活动加载失败")
                }
                // The elvis binds tighter than ==, so this matches the submission's cityCode when
                // editing and initialCity otherwise; editing a submission in city "x" ignores the
                // saved "city" key.
                val city = cities.firstOrNull { it.code == detail?.cityCode ?: initialCity }
                    ?: throw ActivityRequestError("所选城市不可用")
                val place = detail?.let {
                    api.place(it.placeId).requireData("地点加载失败")
                }
                version = detail?.version
                _state.update {
                    it.copy(
                        loading = false,
                        city = city,
                        cities = cities,
                        categories = categories,
                        selectedPlace = place,
                        form = detail?.toForm() ?: it.form,
                    )
                }
                // Fills the place list for the resolved city; reached only after a successful
                // load.
                search("")
            } catch (error: CancellationException) {
                // Rethrown so a cancelled coroutine stops instead of being reported as a load
                // error.
                throw error
            } catch (error: Exception) {
                _state.update {
                    it.copy(
                        loading = false,
                        initializationError = true,
                        error = error.activityError("发布页面加载失败"),
                    )
                }
            }
        }
    }

    // Re-picking the current city keeps the place and results; a new city clears the place because
    // places are searched per city code.
    fun chooseCity(city: ActivityCity) {
        if (_state.value.city.code == city.code) return
        _state.update { it.copy(city = city, selectedPlace = null, error = null) }
        search("")
    }

    // Clears results at once and waits 240 ms before querying; a newer call cancels this one
    // during the wait or the request, so only the latest query writes places. The city code is
    // read now, at call time.
    fun search(query: String) {
        lookup?.cancel()
        val city = _state.value.city.code
        _state.update {
            it.copy(places = emptyList(), query = query, searching = true, searchError = null)
        }
        lookup = viewModelScope.launch {
            delay(240)
            try {
                val result = api.places(city, query.trim()).requireData(
                    "地点搜索失败",
                )
                _state.update { it.copy(places = result.list, searching = false) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update {
                    it.copy(
                        searching = false,
                        searchError = error.activityError("地点搜索失败"),
                    )
                }
            }
        }
    }

    // Passing null also clears the selection.
    fun choosePlace(place: ActivityPlace?) {
        // Choosing the selected place again removes it; the form's remove button relies on this.
        _state.update { it.copy(selectedPlace = place?.takeIf { p -> p.id != it.selectedPlace?.id }, error = null) }
    }

    // The lambda receives the current form and returns its replacement; every edit clears the
    // shown error.
    fun updateForm(update: ActivityPublicationForm.() -> ActivityPublicationForm) {
        _state.update { it.copy(form = it.form.update(), error = null) }
    }

    // Validation failures only set error and return without saving; an ongoing save makes the call
    // a no-op.
    internal fun addPlace(
        name: String,
        address: String,
        point: ActivityMapPoint?,
        sourceUrl: String?,
    ) {
        if (_state.value.saving) return
        if (name.isBlank() || address.isBlank()) {
            _state.update { it.copy(error = "请填写公开地点名称和详细地址") }
            return
        }
        // A blank link passes and is sent as null.
        if (!sourceUrl.isNullOrBlank() && !isActivityHttpsLink(sourceUrl)) {
            _state.update { it.copy(error = "场地链接须为有效的 HTTPS 链接") }
            return
        }
        // requestId stays blank here so the request can be compared with the stored one ignoring
        // its key; a retry with the same name and address reuses the stored UUID, while a changed
        // address gets a new one and replaces placeRequest.
        val request = ActivityPlaceRequest(
            requestId = "",
            cityCode = _state.value.city.code,
            name = name.trim(),
            addressText = address.trim(),
            lat = point?.latitude,
            lng = point?.longitude,
            sourceUrl = sourceUrl?.trim()?.takeIf(String::isNotBlank),
        )
        // Keep the previous idempotency key while the request is unchanged.
        val current = placeRequest?.takeIf { it.copy(requestId = "") == request }
            ?: request.copy(
                requestId = UUID.randomUUID().toString(),
            ).also { placeRequest = it }
        // On success the server's place becomes the selection used by submit.
        runSave("地点提交失败") {
            val place = api.submitPlace(current).requireData("地点提交失败")
            _state.update { it.copy(selectedPlace = place) }
        }
    }

    // Checks run in order and only the first failing message is shown; a PAID or MIXED fee with
    // blank text is reported only after place, title, category and times pass.
    fun submit(contentResolver: ContentResolver) {
        val state = _state.value
        if (state.saving) return
        val form = state.form
        val place = state.selectedPlace
        val start = form.start
        val end = form.end
        val validation = when {
            place == null -> "请选择活动地点"
            form.title.isBlank() || form.category.isBlank() -> "请填写活动名称并选择分类"
            start == null || end == null || !end.isAfter(start) -> "请选择有效的开始与结束时间"
            // End must be later than both start and the current time.
            !end.isAfter(OffsetDateTime.now()) -> "结束时间必须晚于当前时间"
            form.feeStatus in setOf("PAID", "MIXED") && form.feeText.isBlank() -> "请填写费用说明"
            form.registrationUrl.isNotBlank() &&
                !isActivityHttpsLink(form.registrationUrl) -> "报名链接须为有效的 HTTPS 链接"
            form.sourceUrl.isNotBlank() && !isActivityHttpsLink(form.sourceUrl) -> "原帖链接须为有效的 HTTPS 链接"
            else -> null
        }
        if (validation != null) {
            _state.update { it.copy(error = validation) }
            return
        }
        // Cannot throw: the checks above returned early for a null place, start or end.
        val selectedPlace = requireNotNull(place)
        val startValue = requireNotNull(start)
        val endValue = requireNotNull(end)
        runSave("活动提交失败") {
            // Reuses the key while the URI matches uploadedCover, so a retry or an earlier
            // uploadPhoto avoids a second upload; a failed upload ends the save with its message.
            val coverKey = form.coverUri?.let { uri ->
                uploadedCover
                    ?.takeIf { it.first == uri }
                    ?.second
                    ?: uploadCover(contentResolver, Uri.parse(uri)).also {
                        uploadedCover = uri to it
                    }
            }
            // Blank optional texts are sent as null rather than empty strings.
            val submission = ActivitySubmissionRequest(
                placeId = selectedPlace.id,
                title = form.title.trim(),
                category = form.category,
                detail = form.detail.trim().takeIf(String::isNotBlank),
                startAt = startValue.toString(),
                endAt = endValue.toString(),
                feeStatus = form.feeStatus,
                feeText = form.feeText.trim().takeIf(String::isNotBlank),
                registrationUrl = form.registrationUrl.trim().takeIf(String::isNotBlank),
                registrationText = form.registrationText.trim().takeIf(String::isNotBlank),
                sourceUrl = form.sourceUrl.trim().takeIf(String::isNotBlank),
                interestTags = form.interestTags,
                coverKey = coverKey,
                version = version,
            )
            // New activities get an idempotency key; edits go by editId and carry version instead.
            val response = if (editId.isBlank()) {
                // Keep the previous idempotency key while the submission is unchanged.
                val current = lastSubmission
                    ?.takeIf { it.copy(requestId = null) == submission }
                    ?: submission.copy(requestId = UUID.randomUUID().toString())
                        .also { lastSubmission = it }
                api.submit(current)
            } else {
                api.edit(editId, submission)
            }
            val result = response.requireData("活动提交失败")
            // Setting published is the only success signal here; runSave clears saving afterwards.
            _state.update { it.copy(published = result) }
        }
    }

    /**
     * Uploads the chosen photo ahead of submit. The key is kept with its URI, so submit reuses it
     * instead of uploading the same cover again.
     */
    fun uploadPhoto(contentResolver: ContentResolver) {
        val state = _state.value
        // Skips while a save or another upload is running.
        if (state.saving || state.uploadingImage) return
        val uri = state.form.coverUri
        if (uri.isNullOrBlank()) {
            _state.update { it.copy(error = "请先选择照片") }
            return
        }
        _state.update { it.copy(uploadingImage = true, error = null) }
        viewModelScope.launch {
            try {
                // An upload already done for this URI, by submit or an earlier call, is not
                // repeated.
                if (uploadedCover?.first != uri) {
                    uploadedCover = uri to uploadCover(contentResolver, Uri.parse(uri))
                }
                // The display name is queried off the main thread.
                val fileName = withContext(Dispatchers.IO) { displayName(contentResolver, Uri.parse(uri)) }
                // A photo picked again meanwhile keeps its own (still empty) file name.
                _state.update { if (it.form.coverUri == uri) it.copy(form = it.form.copy(photoFileName = fileName)) else it }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(error = error.activityError("照片上传失败")) }
            } finally {
                // In finally, so success, failure and cancellation all clear the flag.
                _state.update { it.copy(uploadingImage = false) }
            }
        }
    }

    // Takes DISPLAY_NAME from the first row; a query failure, no cursor or no row falls back to
    // the URI's last path segment, which may itself be null.
    private fun displayName(resolver: ContentResolver, uri: Uri): String? =
        runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull() ?: uri.lastPathSegment

    // Type check, reading and part building run on Dispatchers.IO; only the upload call runs in
    // the caller's context. Returns the server's cover key.
    private suspend fun uploadCover(resolver: ContentResolver, uri: Uri): String {
        val part = withContext(Dispatchers.IO) {
            val media = resolver.getType(uri)
            // Only JPEG and PNG pass; a null type from the resolver is rejected too.
            if (media !in setOf("image/jpeg", "image/png")) {
                throw IllegalArgumentException("请选择 JPG 或 PNG 图片")
            }
            val bytes = resolver.openInputStream(uri)?.use { input ->
                val output = ByteArrayOutputStream()
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Checked before writing, so exactly 5 MiB (5,242,880 bytes) passes; 5,240,000
                    // bytes buffered plus an 8,192-byte read gives 5,248,192 and throws.
                    if (output.size() + read > 5 * 1024 * 1024) {
                        throw IllegalArgumentException("海报图片需小于 5 MB")
                    }
                    output.write(buffer, 0, read)
                }
                output.toByteArray()
            } ?: throw IllegalArgumentException("无法读取海报图片")
            // Non-null here because the type check above rejected null.
            val type = checkNotNull(media)
            val part = MultipartBody.Part.createFormData(
                "file",
                if (type == "image/png") "poster.png" else "poster.jpg",
                bytes.toRequestBody(type.toMediaType()),
            )
            part
        }
        return api.uploadCover(part).requireData("海报上传失败").coverKey
    }

    // Sets saving before launching, so the callers' saving check blocks a second tap at once.
    // Errors become state.error through activityError, and saving is cleared in finally.
    private fun runSave(fallback: String, block: suspend () -> Unit) {
        _state.update { it.copy(saving = true, error = null) }
        viewModelScope.launch {
            try {
                block()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(error = error.activityError(fallback)) }
            } finally {
                _state.update { it.copy(saving = false) }
            }
        }
    }
}
