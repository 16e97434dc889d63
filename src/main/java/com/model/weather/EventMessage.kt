package com.model.weather

/** An EventBus message: what happened, by name ("notifi", "show") */
class EventMessage private constructor(val message: String) {
    companion object {
        @JvmStatic
        fun getInstance(message: String) = EventMessage(message)
    }
}
