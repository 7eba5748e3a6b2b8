package network

import com.google.gson.annotations.SerializedName
import com.jalnevex.leaninstapaper.model.Highlight

/** A highlight as the Instapaper API gives it; dbId is its id on the server. */
data class RemoteHighlight(
    @SerializedName("highlight_id") val dbId: Int,
    val text: String? = "",
    val note: String? = "",
    val bookmarkId: Int,
    val time: Long = 0,
    val position: Int = 0
) {
    /**
     * The first argument is 0 and the server's highlight_id goes second; the other fields pass
     * through unchanged.
     */
    fun toHighlight() = Highlight(0, dbId, text, note, bookmarkId, time, position)
}
