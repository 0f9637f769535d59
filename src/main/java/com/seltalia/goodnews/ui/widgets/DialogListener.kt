package com.seltalia.goodnews.ui.widgets

import android.app.Dialog
import android.view.View

/** Receives the clicks of a DialogUtils dialog, with the dialog and the clicked view. */
abstract class DialogListener {
    abstract fun onClick(dialog: Dialog?, v: View)
}
