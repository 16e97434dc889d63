/*
 * Wraps an API reply and yields its data, throwing ApiException for any code other than 200.
 */
package com.mivozo.vvfc

import app.api.base.ApiException

/**
 * @Description: 接口返回数据
 */
data class ApiResponse<T>(val code: Int, val message: String, var data: T?) {

    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        } else if (data != null) {
            return data
        }

        return null
    }
}
