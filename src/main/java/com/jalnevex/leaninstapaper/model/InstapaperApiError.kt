package com.jalnevex.leaninstapaper.model

import com.google.gson.annotations.SerializedName

// Error JSON e.g.:
// {"error_code":1243, "type":"error", "message":"Not found"}
data class InstapaperApiError(
    @SerializedName("error_code") val errorCode: Int,
    val message: String,
    val type: String,
)
