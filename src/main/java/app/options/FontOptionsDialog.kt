/*
 * Shows a bottom sheet where the user changes font size and font family, forwarding each change to
 * an injected BookmarkPresenter. onCreate injects the presenter before the view exists, so
 * onViewCreated can read the current family to preselect the spinner. Button clicks and spinner
 * selections go straight to the presenter. onCreateDialog adds a show listener that opens the
 * sheet fully expanded, and the window's dim flag is cleared so the content behind stays undimmed.
 */
package app.options

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import javax.inject.Inject

class FontOptionsDialog : BottomSheetDialogFragment() {

  @Inject
  lateinit var presenter: BookmarkPresenter

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.font_options_dialog, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Declared nullable, so the safe calls below skip attaching listeners when the layout has no
    // such buttons.
    val increaseButton: Button? = view.findViewById(R.id.increase_font)
    val decreaseButton: Button? = view.findViewById(R.id.decrease_font)
    val fontLabel: TextView = view.findViewById(R.id.font_label)
    val fontPicker: Spinner = view.findViewById(R.id.font_picker)

    // Hide the font picker below API 19.
    if (Build.VERSION.SDK_INT < 19) {
      fontLabel.visibility = View.GONE
      fontPicker.visibility = View.GONE
    }

    decreaseButton?.setOnClickListener { onDecreaseClicked(it) }
    increaseButton?.setOnClickListener { onIncreaseClicked(it) }

    val adapter: ArrayAdapter<String> = ArrayAdapter(view.context, R.layout.font_item,
      resources.getStringArray(R.array.font_list)
    )
    fontPicker.adapter = adapter
    // Preselects by matching the presenter's stored family string against the entries loaded from
    // font_list.
    fontPicker.setSelection(adapter.getPosition(presenter.getFontFamily()))
    fontPicker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        parent: AdapterView<*>,
        selectedView: View?,
        position: Int,
        id: Long
      ) {
        // Passes the entry text itself, so the strings in font_list are the exact values the
        // presenter receives.
        presenter.setFontFamily(adapter.getItem(position)!!)
      }

      override fun onNothingSelected(parent: AdapterView<*>) {}
    }

    // Remove native dim behind.
    removeDimBehind()
  }

  /**
   * Prevent the dialog from being dimmed behind.
   */
  private fun removeDimBehind() {
    // Safe calls make this a no-op when the dialog or its window is null.
    dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
  }

  /**
   * Create the dialog and adjust its bottom sheet once it is shown.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog: BottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

    dialog.setOnShowListener { di -> expandBottomSheet(dialog, di) }

    return dialog
  }

  private fun expandBottomSheet(dialog: BottomSheetDialog, di: DialogInterface) {
    // If the sheet container is not found, the sheet keeps its default state.
    val sheet: FrameLayout = dialog.findViewById(R.id.design_bottom_sheet) ?: return
    val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(sheet)
    // With collapsing skipped, dragging down hides the sheet instead of stopping halfway.
    behavior.skipCollapsed = true
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  private fun onDecreaseClicked(v: View) {
    presenter.decreaseFontSize()
  }

  private fun onIncreaseClicked(v: View) {
    presenter.increaseFontSize()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Throws if no user component exists; it must run here, before onViewCreated reads the
    // presenter.
    MyApplication.getUserComponent()!!.inject(this)
  }
}
