/*
 * Launches AgreementActivity through an explicit Intent that carries url, title and type extras.
 */
package app.cache.page.share

import android.content.Context
import android.content.Intent
import com.lanretec.oksd.vvcf.AgreementActivity

object WebPageStarter {
    /**
     * 打开网页
     */
    fun open(context: Context?, url: String?, title: String?, type: Int = 0) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // Callers that omit type send 0.
        intent.putExtra("type", type)
        // A null context throws NullPointerException here, before any activity starts.
        intent.setClass(context!!, AgreementActivity::class.java)
        context.startActivity(intent)
    }
}
