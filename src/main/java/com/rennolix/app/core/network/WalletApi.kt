/*
 * Retrofit suspend endpoints for reading the wallet and its paged transactions and withdrawals,
 * and for quoting and creating withdrawals, each wrapped in ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface WalletApi {
    @GET("wallet")
    suspend fun getWallet(): ApiResponse<Wallet>

    /**
     * Paging starts at page 1 with 10 items per page unless the caller overrides it.
     */
    @GET("wallet/transactions")
    suspend fun getTransactions(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
    ): ApiResponse<PageResponse<WalletTransaction>>

    @POST("wallet/withdrawals/quote")
    suspend fun quoteWithdrawal(@Body body: WithdrawalQuoteRequest): ApiResponse<WithdrawalQuote>

    /**
     * The caller-supplied key travels as the Idempotency-Key header, separate from the request
     * body.
     */
    @POST("wallet/withdrawals")
    suspend fun createWithdrawal(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: WithdrawalCreateRequest,
    ): ApiResponse<Withdrawal>

    @GET("wallet/withdrawals")
    suspend fun getWithdrawals(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10,
    ): ApiResponse<PageResponse<Withdrawal>>
}
