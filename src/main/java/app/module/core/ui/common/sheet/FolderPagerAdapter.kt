/*
 * Shows a list of options in a bottom sheet and passes the tapped option, with the sheet's type,
 * to the listener given at construction. showOptions builds an OptionsSheet, puts the items in its
 * arguments and sets the listener, type and cancelable flag on it directly, then shows it under
 * the type as its fragment tag. dismiss closes whichever sheet was shown last. OptionsSheet reads
 * the items back in onCreateView and makes one clickable row per item.
 */
package app.module.core.ui.common.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Shows options as a bottom sheet in the fragment manager; the chosen one goes to the listener. */
class FolderPagerAdapter(private val manager: FragmentManager, private val listener: FolderActionListener, private val cancelable: Boolean) {
    private var sheet: OptionsSheet? = null

    /**
     * Each call makes a new sheet and replaces the held one, so a later dismiss closes only the
     * latest sheet.
     */
    fun showOptions(items: ArrayList<MyBottomSheetDTO>, type: String) {
        sheet = OptionsSheet().apply {
            arguments = Bundle().apply { putParcelableArrayList(ITEMS, items) }
            listener = this@FolderPagerAdapter.listener
            sheetType = type
            isCancelable = cancelable
            show(manager, type)
        }
    }

    fun dismiss() {
        sheet?.dismiss()
        // Clearing the reference makes a second call do nothing.
        sheet = null
    }

    /** The sheet: one row (icon and label) an option. */
    class OptionsSheet : BottomSheetDialogFragment() {
        var listener: FolderActionListener? = null
        var sheetType: String? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            // A missing item list yields a sheet with no rows.
            requireArguments().getParcelableArrayList<MyBottomSheetDTO>(ITEMS).orEmpty().forEach { item ->
                list.addView(TextView(requireContext()).apply {
                    text = item.title
                    setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
                    // The spacing and padding values are raw pixels.
                    compoundDrawablePadding = 32
                    setPadding(48, 36, 48, 36)
                    // A tap does not close the sheet here; the listener or dismiss has to.
                    setOnClickListener { listener?.onBottomSheetItemClick(item, sheetType) }
                })
            }
            return list
        }
    }

    companion object {
        private const val ITEMS = "items"
    }
}
