/*
 * Starts DocumentSelectActivity for a result from the request's activity, with request code 999
 * and no extras; it can be passed anywhere a no-argument lambda is expected.
 */
package com.lanretec.oksd.zsdw

import com.lanretec.oksd.battery2.PermissionRequest
import com.lanretec.oksd.battery2.DocumentSelectActivity
import org.jetbrains.anko.internals.AnkoInternals

class DocumentSelectLauncher(
    private val request: PermissionRequest
) : () -> Unit {

    override fun invoke() {
        AnkoInternals.internalStartActivityForResult(request.activity, DocumentSelectActivity::class.java, 999, arrayOf())
    }
}
