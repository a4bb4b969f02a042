/*
 * Declares Retrofit endpoints for the order lifecycle: payment, creation, listing and detail,
 * evidence photos, call recordings, status logs, review, delivery, start, acceptance, cancellation
 * and disputes. Each method suspends and returns an ApiResponse wrapper, and each id path segment
 * is the order's numeric id. Order creation and payment both need an Idempotency-Key header that
 * the caller supplies.
 */
package com.rennolix.app.core.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** 订单相关 */
interface OrderApi {
    /**
     * Under the usual meaning of the Idempotency-Key header, a retry of the same payment should
     * resend the same key rather than a new one.
     */
    @POST("pay/orders")
    suspend fun payOrder(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: PayOrderRequest,
    ): ApiResponse<Unit>

    /** 模拟支付回调 */
    @POST("pay/callbacks/mock")
    suspend fun mockPayCallback(@Body body: MockPayCallbackRequest): ApiResponse<Unit>

    @POST("orders")
    suspend fun createOrder(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: OrderCreateRequest,
    ): ApiResponse<OrderCreateResult>

    /**
     * By default this fetches page 1 of the buyer's orders, 10 per page. A null status leaves the
     * status parameter out of the query, so no status filter is sent.
     */
    @GET("orders")
    suspend fun getOrders(
        @Query("role") role: String = "buyer",
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
    ): ApiResponse<PageResponse<Order>>

    /**
     * The data type is nullable, so a successful response may still carry no order.
     */
    @GET("orders/{id}")
    suspend fun getOrder(
        @Path("id") id: Long,
    ): ApiResponse<Order?>

    /**
     * key names one stored evidence photo, such as the OrderEvidencePhotoKey that
     * uploadEvidencePhoto returns.
     */
    @GET("orders/{id}/evidence/photo-link")
    suspend fun getEvidencePhoto(
        @Path("id") id: Long,
        @Query("key") key: String,
    ): ApiResponse<OrderEvidencePhotoLink?>

    /**
     * Sent as multipart form data. The caller builds the photo part, including its form field name
     * and media type.
     */
    @Multipart
    @POST("orders/{id}/evidence/photos")
    suspend fun uploadEvidencePhoto(
        @Path("id") id: Long,
        @Part photo: MultipartBody.Part,
    ): ApiResponse<OrderEvidencePhotoKey>

    @GET("orders/{id}/dispute")
    suspend fun getDispute(
        @Path("id") id: Long,
    ): ApiResponse<OrderDispute?>

    @GET("orders/{id}/status-logs")
    suspend fun getStatusLogs(
        @Path("id") id: Long,
    ): ApiResponse<List<OrderStatusLog>>

    @GET("orders/{id}/call-recordings")
    suspend fun listCallRecordings(
        @Path("id") id: Long,
    ): ApiResponse<List<OrderCallRecordingDto>>

    @POST("orders/{id}/call-recordings")
    suspend fun registerCallRecording(
        @Path("id") id: Long,
        @Body body: RegisterOrderCallRecordingRequest,
    ): ApiResponse<OrderCallRecordingDto?>

    @POST("orders/{id}/dispute/photos")
    suspend fun addDisputePhotos(
        @Path("id") id: Long,
        @Body body: DisputePhotosRequest,
    ): ApiResponse<Unit>

    @POST("orders/{id}/evaluate")
    suspend fun evaluate(
        @Path("id") id: Long,
        @Body body: ReviewRequest,
    ): ApiResponse<Unit>

    @POST("orders/{id}/deliver")
    suspend fun deliverOrder(
        @Path("id") id: Long,
        @Body body: DeliverRequest,
    ): ApiResponse<Unit>

    @POST("orders/{id}/start")
    suspend fun startOrder(
        @Path("id") id: Long,
    ): ApiResponse<Unit>

    @POST("orders/{id}/accept")
    suspend fun acceptOrder(
        @Path("id") id: Long,
        @Body body: AcceptConfirmRequest,
    ): ApiResponse<Unit>

    /**
     * This is separate from acceptOrder: it posts to the acceptance path with an AcceptanceRequest
     * body instead of the accept path.
     */
    @POST("orders/{id}/acceptance")
    suspend fun submitAcceptance(
        @Path("id") id: Long,
        @Body body: AcceptanceRequest,
    ): ApiResponse<Unit>

    @POST("orders/{id}/cancel")
    suspend fun cancelOrder(
        @Path("id") id: Long,
    ): ApiResponse<Unit>

    @POST("disputes")
    suspend fun createDispute(
        @Body body: DisputeCreateRequest,
    ): ApiResponse<Unit>
}
