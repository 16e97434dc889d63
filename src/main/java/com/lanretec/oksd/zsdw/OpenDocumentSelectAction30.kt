/*
 * Starts SPWMX from the permission request's activity, passing 999, each time this function object
 * is invoked.
 */
package com.lanretec.oksd.zsdw

import common.ktx.data.launch.startActivityWithParams

class OpenDocumentSelectAction30(
    private val request: PermissionRequest
) : () -> Unit {

    override fun invoke() {
        request.activity.startActivityWithParams(
            SPWMX::class.java,
            999
        )
    }
}
