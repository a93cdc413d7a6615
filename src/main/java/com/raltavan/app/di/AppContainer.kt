package com.raltavan.app.di

import android.content.Context
import com.raltavan.app.data.Repository
import com.raltavan.app.data.SessionStore
import com.raltavan.app.data.remote.ApiClient
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

/**
 * The app's single OkHttpClient, Json, session and repository. The system property
 * [API_BASE_PROPERTY] points the API at another server than [ApiClient.BASE].
 */
class AppContainer(context: Context) {
    private val base = System.getProperty(API_BASE_PROPERTY)?.toHttpUrl()

    private val client = OkHttpClient.Builder().apply {
        // Only the scheme, host and port change; ApiClient's paths and queries stay.
        if (base != null) addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
    }.build()

    private val json = Json { ignoreUnknownKeys = true }

    val session = SessionStore(context.applicationContext)
    val repository = Repository(ApiClient(client, json), session)

    companion object {
        const val API_BASE_PROPERTY = "raltavan.api.base"
    }
}
