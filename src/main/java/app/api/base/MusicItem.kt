package app.api.base

import ud3b8ud3b8uc608uc608ub2e4.ud558ud3b8uc608ub2e4ud558ud3b8uc608

class MusicItem(hostType: Int) : BaseApiClient() {
    private val callbackHolder: Callback by lazy { createService(Callback::class.java, hostType) }
    override fun configureRetrofit(builder: ud558ud3b8uc608ub2e4ud558ud3b8uc608.ud3b8ub2e4uc608ub2e4ud558ub2e4ud3b8ud558ud3b8) {
        builder.예다하하예예(CookieJarHolder.instance.getCookieJar())
    }
    fun callback(): Callback {
        return callbackHolder
    }
}
