/*
 * Pairs one content text with its answer, and both are required non-null.
 */
package com.obvivik.weather

data class BrainsBean (
        val content: String,
        val answer: String
)
