/*
 * Builds the app's custom dialogs from layouts: create gives each one a transparent window
 * background, makes it non-cancelable and forwards clicks on the listed view ids to the
 * DialogListener together with the dialog.
 */
package com.seltalia.goodnews.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.seltalia.goodnews.R

object DialogUtils {

    /** The guest newcomer gift: iv_close and tv_start go to the listener. */
    fun showNewcomer(context: Context, listener: DialogListener, coin: Int, di: Int) {
        val dialog = create(context, R.layout.dialog_newcomer, listener, R.id.iv_close, R.id.tv_start)
        dialog.findViewById<TextView>(R.id.tv_newcomer_coin).text = "+${coin}金币"
        dialog.findViewById<TextView>(R.id.tv_newcomer_di).text = "+${di}张"
        dialog.show()
    }

    /** The daily sign reminder: bg_sign and tv_sign go to the listener. */
    fun showSignDialog(context: Context, listener: DialogListener) {
        create(context, R.layout.dialog_sign_tip, listener, R.id.bg_sign, R.id.tv_sign).show()
    }

    private fun create(context: Context, layoutId: Int, listener: DialogListener, vararg ids: Int): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(layoutId)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        // The dialog is not dismissed here; the listener must close it, since back presses and
        // outside taps cannot.
        ids.forEach { id -> dialog.findViewById<View>(id).setOnClickListener { listener.onClick(dialog, it) } }
        return dialog
    }
}
