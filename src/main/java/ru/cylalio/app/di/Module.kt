/*
 * Sets up Koin dependency injection with one shared RxWebsocket and two chat view models that are
 * both built from that same socket instance.
 */
package ru.cylalio.app.di

import com.navin.flintstones.rxwebsocket.RxWebsocket
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ru.cylalio.app.core.network.WebSocketBuilder
import ru.cylalio.app.fragment.chat.ChatViewModel
import ru.cylalio.app.fragment.chat.detail.ChatDetailViewModel

fun createAppModule() = module {
    single<RxWebsocket> {
        // The socket URL is read from the cylalio.socket.url system property, and the literal is
        // used when that property is not set.
        WebSocketBuilder.provideWebSocket(System.getProperty("cylalio.socket.url", "wss://shop.example:8085/site/newchat"))
    }
    viewModel {
        ChatViewModel(get<RxWebsocket>())
    }
    viewModel {
        ChatDetailViewModel(get<RxWebsocket>())
    }
}
