/*
 * Declares the Retrofit endpoints for the industry catalog, preferences, paged feed, item detail,
 * following, alert location and outcome reporting, plus helpers built around their responses.
 * Callers unwrap each ApiResponse through checked or value, which turn a nonzero code into an
 * IndustryError. The remaining helpers decide whether an item can be acted on and turn raw date
 * strings and stage codes into display text.
 */
package com.rennolix.app.feature.industry

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.PageResponse
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface IndustryApi {
    @GET("industry/catalog")
    suspend fun catalog(): ApiResponse<IndustryCatalog>
    @GET("industry/preferences")
    suspend fun preferences(): ApiResponse<IndustryPreferences>
    @PUT("industry/preferences")
    suspend fun save(@Body value: IndustryPreferences): ApiResponse<JsonElement>
    @GET("industry/feed")
    suspend fun feed(@Query("section") section: String, @Query("industry") industry: String?, @Query("topic") topic: String?, @Query("region") region: String?,
                     @Query("following") following: Boolean?, @Query("page") page: Int, @Query("pageSize") pageSize: Int = 20,
                     @Query("enterprise") enterprise: Boolean? = null, @Query("openOpportunity") openOpportunity: Boolean? = null,
                     @Query("homeVisible") homeVisible: Boolean? = null): ApiResponse<PageResponse<IndustryItem>>
    @GET("industry/items/{id}")
    suspend fun item(@Path("id") id: String): ApiResponse<IndustryItem>
    @PUT("industry/items/{id}/follow")
    suspend fun follow(@Path("id") id: String, @Body body: Map<String, Boolean>): ApiResponse<JsonElement>
    @PUT("industry/alert-location")
    suspend fun location(@Body point: Map<String, Double>): ApiResponse<JsonElement>
    @DELETE("industry/alert-location")
    suspend fun removeLocation(): ApiResponse<JsonElement>
    @POST("industry/items/{id}/outcomes")
    suspend fun outcome(@Path("id") id: String, @Body body: Map<String, String>): ApiResponse<JsonElement>
}

/**
 * The keys are the section codes used by the feed and canAct, and the values are display labels;
 * linkedMapOf keeps iteration in the listed order.
 */
val industrySections = linkedMapOf("NEWS" to "看动态", "PROJECT" to "找项目", "COOPERATION" to "找合作", "EVENT" to "去活动")
val industryOutcomes = linkedMapOf("INQUIRY" to "已咨询", "PROPOSAL" to "已提交方案", "SHORTLIST" to "已入围", "SIGNED" to "已签约")

/**
 * A nonzero code throws IndustryError with the text chosen by ErrorMessages; code 0 returns data,
 * which can still be null.
 */
fun <T> ApiResponse<T>.checked(): T? {
    if (code != 0) throw IndustryError(ErrorMessages.messageFor(code, message))
    return data
}

/**
 * Works like checked, but also treats a successful response with null data as an error.
 */
fun <T> ApiResponse<T>.value(): T = checked() ?: throw IndustryError("暂时无法读取内容，请重试")

fun IndustryItem.canAct(now: Instant = Instant.now()): Boolean {
    // Both links must be present before the section and deadline checks run.
    if (actionUrl.isNullOrBlank() || sourceUrl.isNullOrBlank()) return false
    // PROJECT qualifies only in the TENDER stage with a response deadline, while COOPERATION and
    // EVENT need a stage equal to their section code; NEWS and any other section never qualify.
    val supported = when (section) {
        "PROJECT" -> stage == "TENDER" && responseDeadline != null
        "COOPERATION" -> stage == section
        "EVENT" -> stage == section
        else -> false
    }
    if (!supported) return false
    // Every known deadline must still lie ahead; unparsable dates count as passed.
    return listOfNotNull(documentDeadline, responseDeadline, eventEnd)
        .all { runCatching { OffsetDateTime.parse(it).toInstant().isAfter(now) }.getOrDefault(false) }
}

/**
 * Converts an offset timestamp to Asia/Shanghai local time. For example, 02:00 with offset Z is
 * shown as 10:00 on the same day.
 */
fun industryDate(value: String?): String? {
    if (value.isNullOrBlank()) return null
    return try {
        OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.of("Asia/Shanghai"))
            .format(DateTimeFormatter.ofPattern("yyyy年M月d日 HH:mm"))
    } catch (e: DateTimeParseException) {
        // Text that cannot be parsed is returned unchanged, so callers show the raw value instead
        // of nothing.
        value
    }
}

/**
 * CLOSED and EXPIRED share one label; null or any unlisted code passes through unchanged.
 */
fun industryStage(code: String?): String? = when (code) {
    "AWARD" -> "中标结果"
    "CANCELLED" -> "已取消"
    "CLOSED", "EXPIRED" -> "已截止"
    "CONSTRUCTION" -> "建设中"
    "COOPERATION" -> "合作对接"
    "EIA" -> "环评"
    "AWARDED" -> "结果已公布"
    "EVENT" -> "活动"
    "GRID" -> "并网"
    "NEWS" -> "资讯"
    "OPEN" -> "对接中"
    "OPERATIONS" -> "投产运维"
    "PLAN" -> "规划备案"
    "TENDER" -> "采购招标"
    "UPCOMING" -> "即将开始"
    else -> code
}
