package app.module.core.ui.common.sheet

import co.valmera.app.ui.common.bottomSheet.MyBottomSheetDTO

/** Hears the option chosen in a folder's bottom sheet. */
interface FolderActionListener {
    fun onBottomSheetItemClick(data: MyBottomSheetDTO, type: String?)
}
