/*
 * Click handler for a ChooseDialog that does nothing when an option is chosen.
 */
package com.syvovan.main.module.edit

import com.syvovan.commonlib.dialog.choose.ChooseDialog

internal object SaveVideoDialogListener : ChooseDialog.OnChooseDialogInterface {

    override fun onClick(dialog: ChooseDialog) {
    }
}
