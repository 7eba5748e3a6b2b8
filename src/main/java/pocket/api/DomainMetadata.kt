/*
 * Gson model of a domain's name and logo, each null when absent.
 */
package pocket.api

import com.google.gson.annotations.SerializedName

data class DomainMetadata(
    @SerializedName("name") val name: String? = null,
    @SerializedName("logo") val logo: String? = null
)
