/*
 * Builds a reactive WebSocket client for a given URL on top of an OkHttp client and a Gson-based
 * message converter. provideWebSocket assembles the parts on every call, so each socket gets its
 * own OkHttp client and Gson instance and nothing is shared between sockets.
 */
package ru.cylalio.app.core.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.navin.flintstones.rxwebsocket.RxWebsocket
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import ru.cylalio.app.core.network.socket.WebSocketConverterFactory

object WebSocketBuilder {

    /**
     * NONE keeps the headers and bodies sent through this client, the socket handshake's token
     * included, out of the device log.
     */
    private fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.NONE)
        return logging
    }

    private fun provideOkHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
        // Modern TLS suites plus two extra ECDSA CBC suites
        val cipherSuites = ArrayList<CipherSuite>()
        ConnectionSpec.MODERN_TLS.cipherSuites()?.let { cipherSuites.addAll(it) }
        cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA)
        cipherSuites.add(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA)

        // The spec keeps the MODERN_TLS settings and only replaces its cipher suite list with the
        // extended one.
        val spec = ConnectionSpec
                .Builder(ConnectionSpec.MODERN_TLS)
                .cipherSuites(*cipherSuites.toTypedArray())
                .build()

        return OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectionSpecs(listOf(spec, ConnectionSpec.CLEARTEXT))
                .build()
    }

    fun provideGson(): Gson {
        // Lenient mode accepts slightly malformed JSON, such as unquoted names or single-quoted
        // strings, instead of throwing.
        return GsonBuilder()
                .setLenient()
                .create()
    }

    fun provideWebSocket(url: String): RxWebsocket {
        return RxWebsocket
                .Builder()
                .addConverterFactory(WebSocketConverterFactory.create(provideGson())) // Used to parse msgs to socket.
                .build(provideOkHttpClient(provideHttpLoggingInterceptor()), url)
    }
}
