package com.lanretec.oksd.zsdw

import com.lanretec.oksd.battery2.PermissionRequest
import com.lanretec.oksd.battery2.DocumentSelectActivity as SPWMX
import org.jetbrains.anko.internals.AnkoInternals

class SPWMSClosure6x1(
    private val request: PermissionRequest
) : () -> Unit {

    override fun invoke() {
        AnkoInternals.internalStartActivityForResult(request.activity, SPWMX::class.java, 999, arrayOf())
    }
}
