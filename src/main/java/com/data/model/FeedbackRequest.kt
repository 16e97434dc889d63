package com.data.model

/** Request of feedback/add.json */
class FeedbackRequest
