/*
 * Declares the Retrofit endpoints of the server API, relative to the base URL that ApiClient
 * builds, with kotlinx-serialization DTOs for bodies and results. Every call is a suspend
 * function, and a non-2xx status throws retrofit2.HttpException, whose code the repository
 * inspects. Query parameters with defaults let callers pass only what differs, and Retrofit leaves
 * nullable query parameters out of the URL when they are null.
 */
package ru.alnetix.app.data.api

import kotlinx.serialization.json.JsonObject

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {
    /**
     * login and change-password both return a new token pair that the caller stores in prefs.
     */
    @POST("auth/login") suspend fun login(@Body body: LoginReq): TokenRes
    @POST("auth/logout") suspend fun logout(@Body body: RefreshReq)
    @POST("auth/change-password") suspend fun changePassword(@Body body: ChangePasswordReq): TokenRes

    @GET("me") suspend fun me(): MeDto
    /**
     * The default limit is 1000. status takes a comma-separated list; the repository passes values
     * such as new,in_progress,review.
     */
    @GET("orders") suspend fun orders(
        @Query("status") status: String? = null,
        @Query("include_items") includeItems: Boolean = false,
        @Query("updated_since") updatedSince: String? = null,
        @Query("limit") limit: Int = 1000,
    ): List<OrderDto>

    /**
     * Full card of one order, fetched by loadDetails together with its comments.
     */
    @GET("orders/{id}") suspend fun order(@Path("id") id: Long): OrderDto
    @POST("orders/{id}/start") suspend fun start(@Path("id") id: Long): OrderDto
    /**
     * Sends an order's dirty answers and its submit flag in a single request.
     */
    @POST("orders/{id}/sync") suspend fun sync(@Path("id") id: Long, @Body body: SyncReq): SyncRes
    @POST("orders/{id}/review") suspend fun review(@Path("id") id: Long, @Body body: ReviewReq): OrderDto

    /**
     * The body is sent as-is, without a multipart wrapper. The repository passes a JPEG file body
     * and a per-photo Idempotency-Key that stays the same across retries.
     */
    @POST("orders/{id}/items/{item}/photos")
    suspend fun uploadPhoto(
        @Path("id") id: Long,
        @Path("item") item: Long,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: RequestBody,
    ): OrderDto

    /**
     * Returns the updated order, which the repository merges without a second fetch.
     */
    @DELETE("photos/{id}") suspend fun deletePhoto(@Path("id") id: Long): OrderDto

    @GET("equipment") suspend fun equipment(): List<EquipmentItemDto>
    @GET("equipment-health") suspend fun health(): Map<String, HealthDto>
    @GET("equipment/{id}/history")
    suspend fun history(@Path("id") id: Long, @Query("types") types: String? = null, @Query("limit") limit: Int = 300): HistoryDto
    @POST("equipment/{id}/meter") suspend fun addMeter(@Path("id") id: Long, @Body body: MeterReq): EquipmentDto
    @POST("incidents") suspend fun createIncident(@Body body: IncidentReq): IncidentDto
    @POST("incidents/{id}/escalate") suspend fun escalateIncident(@Path("id") id: Long, @Body body: CloseReq): IncidentDto
    @POST("incidents/{id}/close") suspend fun closeIncident(@Path("id") id: Long, @Body body: FailureCloseReq): IncidentDto
    @GET("incidents") suspend fun incidents(
        @Query("equipment_id") equipmentId: Long? = null,
        @Query("limit") limit: Int = 30,
        @Query("status") status: String? = null,
        @Query("mine") mine: Boolean? = null,
        @Query("kind") kind: String? = null,
    ): List<IncidentDto>
    @GET("reports/equipment-state")
    suspend fun equipmentState(@Query("state") state: String = ""): StateReportDto

    @GET("orders/{id}/comments") suspend fun comments(@Path("id") orderId: Long): List<CommentDto>
    @POST("orders/{id}/comments") suspend fun addComment(@Path("id") id: Long, @Body body: CommentReq): CommentDto
    @GET("equipment/{id}/service-units") suspend fun units(@Path("id") equipmentId: Long): List<UnitBriefDto>
    @POST("service-units/{id}/reset") suspend fun resetUnit(@Path("id") id: Long, @Body body: ResetReq): UnitDto

    @GET("map") suspend fun map(@Query("kind") kind: String = "plant"): MapDto

    @GET("tasks") suspend fun tasks(
        @Query("mine") mine: Boolean = true,
        @Query("active") active: Boolean = false,
        @Query("limit") limit: Int = 100,
        @Query("created_by_me") createdByMe: Boolean? = null,
        @Query("status") status: String? = null,
    ): List<TaskDto>
    @GET("tasks/{id}") suspend fun task(@Path("id") id: Long): TaskDto
    @POST("tasks/{id}/status") suspend fun taskStatus(@Path("id") id: Long, @Body body: TaskStatusReq): TaskDto
    @POST("tasks/{id}/transfer") suspend fun transferTask(@Path("id") id: Long, @Body body: TransferReq): TaskDto
    @POST("tasks") suspend fun createTask(@Body body: TaskCreateReq): TaskDto
    @GET("tool-requests") suspend fun toolRequests(@Query("mine") mine: Boolean = true): List<ToolRequestDto>

    @POST("tool-requests") suspend fun createToolRequest(@Body body: ToolRequestReq): ToolRequestDto
    @GET("me/inventory") suspend fun myInventory(): List<StockDto>
    /**
     * Takes a raw request body without a multipart wrapper, like uploadPhoto.
     */
    @POST("tasks/{id}/photos") suspend fun taskPhoto(
        @Path("id") id: Long, @Body body: RequestBody,
    ): TaskDto

    @GET("users") suspend fun people(): List<PersonDto>
    @POST("push/device") suspend fun registerDevice(@Body body: DeviceReq)

    @GET("app/version") suspend fun appVersion(): AppVersionDto

    @GET("assistant/status") suspend fun assistantStatus(): AssistantStatus
    @POST("assistant/chat") suspend fun assistantChat(@Body body: ChatReq): ChatRes

    /**
     * The reply is read as a loose JsonObject rather than a typed DTO.
     */
    @POST("feedback") suspend fun feedback(@Body body: FeedbackReq): JsonObject

    // Выход из демо-режима на сервере.
    @POST("demo/leave") suspend fun demoLeave(): TokenRes
}
