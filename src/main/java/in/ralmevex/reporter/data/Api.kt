/*
 * Retrofit interface for the JSON endpoints, each a suspend function resolved against Graph's base
 * URL, whose interceptor adds the auth and language headers. Login and two-factor verification
 * both return a LoginResponse; the other endpoints cover the current user, sessions, the
 * dashboard, articles, media uploads and a pending-review queue.
 */
package `in`.ralmevex.reporter.data

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * /api/app/v1 — the endpoints used by this app.
 */
interface Api {

    /**
     * A 401 here does not expire the session; see Graph's interceptor.
     */
    @POST("login")
    suspend fun login(@Body body: LoginRequest): LoginResponse

    @POST("2fa/verify")
    suspend fun twoFactor(@Body body: TwoFactorRequest): LoginResponse

    @GET("me")
    suspend fun me(): MeResponse

    @POST("web-session")
    suspend fun webSession(@Body body: WebSessionRequest): WebSession

    @POST("logout")
    suspend fun logout(): Message

    @POST("logout-all")
    suspend fun logoutAll(): Message

    /** One call for the whole dashboard. */
    @GET("dashboard")
    suspend fun dashboard(): DashboardEnvelope

    @GET("categories")
    suspend fun categories(): CategoryList

    /**
     * A null status or q is left out of the query string, e.g. articles(q = "x") requests
     * articles?q=x&page=1.
     */
    @GET("articles")
    suspend fun articles(
        @Query("status") status: String? = null,
        @Query("q") q: String? = null,
        @Query("page") page: Int = 1,
    ): ArticleList

    /**
     * The caller supplies requestId, which is sent as the X-Request-Id header.
     */
    @POST("articles")
    suspend fun createArticle(
        @Body body: ArticleRequest,
        @Header("X-Request-Id") requestId: String,
    ): ArticleEnvelope

    @GET("articles/{id}")
    suspend fun article(@Path("id") id: Int): ArticleEnvelope

    /**
     * Update sends the full ArticleRequest by PUT and carries no request id header.
     */
    @PUT("articles/{id}")
    suspend fun updateArticle(
        @Path("id") id: Int,
        @Body body: ArticleRequest,
    ): ArticleEnvelope

    @DELETE("articles/{id}")
    suspend fun deleteArticle(@Path("id") id: Int): Message

    /**
     * Each upload sends exactly one multipart part built by the caller.
     */
    @Multipart
    @POST("media")
    suspend fun uploadPhoto(@Part file: MultipartBody.Part): UploadedPhoto

    @Multipart
    @POST("media/video")
    suspend fun uploadVideo(@Part file: MultipartBody.Part): UploadedVideo

    @GET("pending")
    suspend fun pending(@Query("page") page: Int = 1): PendingList

    @GET("pending/{id}")
    suspend fun pendingItem(@Path("id") id: Int): PendingEnvelope

    @POST("pending/{id}/approve")
    suspend fun approve(@Path("id") id: Int): Message

    /**
     * Rejection sends a ReasonRequest body; approval sends none.
     */
    @POST("pending/{id}/reject")
    suspend fun reject(@Path("id") id: Int, @Body body: ReasonRequest): Message
}
