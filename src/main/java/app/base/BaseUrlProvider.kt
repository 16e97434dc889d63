package app.base

object BaseUrlProvider {
    
    @JvmStatic
    fun getBaseUrl(baseUrlType: Int): String {
        // An unknown type leaves host unset, so reading it throws
        lateinit var host: String
        when (baseUrlType) {
            1 -> host = "https://app-api.example/"
            
            2 -> host = "https://aip.baidubce.com/"
            3 -> host = "https://api.kuyinyun.com/"
            4 -> host = "https://api.jisuapi.com/"
        }
        return serverUrl(host)
    }

    /**
     * The setting "app.server" (a system property such as http://127.0.0.1:8080) points the app's servers at that host
     */
    @JvmStatic
    fun serverUrl(url: String): String {
        val server = System.getProperty("app.server") ?: return url
        return server.trimEnd('/') + "/" + url.substringAfter("://").substringAfter('/', "")
    }
    
}
