package com.data.model

import com.obvivik.weather.AnswerBean

/** Answer of the brain-teaser search: msg "ok" and a page of teasers */
data class SearchResult(val msg: String?, val result: AnswerBean)
