/*
 * Builds the process's shared objects once: a Session and an Outbox from the Application, an
 * OkHttp client whose interceptor adds headers and watches for 401s, a Retrofit Api on that
 * client, and a Repo that combines them. Property initializers run in declaration order, so the
 * Repo constructor call sees an already-built api, session and outbox.
 */
package `in`.ralmevex.reporter

import android.app.Application
import `in`.ralmevex.reporter.data.Api
import `in`.ralmevex.reporter.data.Net
import `in`.ralmevex.reporter.data.Outbox
import `in`.ralmevex.reporter.data.Repo
import `in`.ralmevex.reporter.data.Session
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Simple manual dependency graph — one [Api] + [Repo]
 * instance for the whole process.
 */
class Graph(app: Application) {
    val session = Session(app)
    val outbox = Outbox(app)

    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                // Arrives already language-switched (see Language.wrap).
                .header("Accept-Language", Locale.getDefault().language)
                .apply {
                    // The token is read on every request, so a login or an expiry takes effect
                    // without rebuilding the client; with no token, no Authorization header is
                    // sent.
                    session.token?.let { header("Authorization", "Bearer $it") }
                }
                .build()
            // The path check uses the request's path, e.g. a 401 from .../v1/login keeps the
            // session while a 401 from .../v1/me expires it.
            val response = chain.proceed(request)
            // Global 401 handling: drop the session, except on a
            // bad-credentials login attempt.
            if (response.code == 401 &&
                !chain.request().url.encodedPath.endsWith("/login")
            ) session.expire()
            // The response is returned unchanged either way, so the caller still receives the 401.
            response
        }
        .build()

    val api: Api = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(http)
        .addConverterFactory(Net.json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(Api::class.java)

    val repo = Repo(api, session, outbox)
}
