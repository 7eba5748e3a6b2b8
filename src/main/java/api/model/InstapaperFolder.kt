package api.model

import com.jalnevex.leaninstapaper.model.Folder

/** A folder as the Instapaper API gives it. */
data class InstapaperFolder(
    val folderId: String,
    val title: String? = null,
    val displayTitle: String? = null,
    val position: Long = 0L,
    val syncToMobile: Int = 1
) {
    /** Id 0: the local id is given when it is stored. */
    fun toFolder() = Folder(0, folderId, title, displayTitle, position, syncToMobile)
}
