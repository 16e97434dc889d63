package com.data.model

/** Request of feedback/add.json: what the user wrote, and the app it is about */
data class FeedbackRequest(val content: String, val appSource: String = "rjwjgl")
