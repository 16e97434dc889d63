/*
 * Exception that carries a numeric code alongside its mutable message.
 */
package app.api.base

class ApiException(var code: Int, override var message: String) : RuntimeException()
