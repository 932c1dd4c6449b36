package ru.cylalio.app.model

import java.util.UUID

/**
 * The default id is a fresh random UUID, so two default-built messages are unequal, while copy()
 * keeps the id.
 */
data class Message(
    val id: String = UUID.randomUUID().toString(),
    val type: Int = 0,
    val message: String = "",
    // ID Фото пользователя в ресурсах
    val userPhoto: Int = 0,
    val answer: String = "",
    // ID Фото в ресурсах
    val imageMessage: Int = 0,
    // URL фото вопроса
    val imageMessageUrl: String = "",
    // ID фото ответа в ресурсах
    val imageAnswer: Int = 0
)
