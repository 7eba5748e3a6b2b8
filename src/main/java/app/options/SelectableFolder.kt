/*
 * Holds a folder id plus an optional title, as a string resource or text.
 */
package app.options

import androidx.annotation.StringRes

data class SelectableFolder(
  val folderId: String,
  @StringRes val titleId: Int? = null,
  val title: String? = null
)
