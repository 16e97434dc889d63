package com.obvivik.weather

/** A province, city or area of the bundled division list (pca_202008_ft_v1.json) */
class UserInfo {
    var name: String? = null
    var code: String? = null
    var nickname: String? = null
    var cityList: List<UserInfo>? = null
    var areaList: List<UserInfo>? = null
}
