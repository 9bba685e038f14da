/*
 * Builds, but does not show, an AlertDialog whose confirm and back buttons run optional callbacks;
 * closing by the back key and by a touch outside are set separately, the latter on the built
 * dialog.
 */
package com.melmera.yjzphf.ui.view

import android.app.AlertDialog
import android.content.Context

/** A question with a confirm and a back button. */
object BaseDialog {
    /**
     * [cancelable]: back key closes it; [outsideCancel]: a touch outside closes it;
     * [single]: only the confirm button is shown.
     */
    fun create(
        context: Context?, title: String, message: String,
        confirm: String, onConfirm: (() -> Unit)?, back: String, onBack: (() -> Unit)?,
        cancelable: Boolean, outsideCancel: Boolean, single: Boolean
    ): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(confirm) { _, _ -> onConfirm?.invoke() }
        if (!single) builder.setNegativeButton(back) { _, _ -> onBack?.invoke() }
        // setCanceledOnTouchOutside is a Dialog method, so it is applied after create().
        return builder.create().apply { setCanceledOnTouchOutside(outsideCancel) }
    }
}
