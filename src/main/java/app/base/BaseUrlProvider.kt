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
        return host
    }
    
}
