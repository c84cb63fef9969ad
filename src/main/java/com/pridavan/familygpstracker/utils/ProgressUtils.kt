/*
 * Keeps at most one indeterminate, non-cancelable loading dialog in a shared field: showing one
 * first dismisses the current one, and cancelling clears the field.
 */
package com.pridavan.familygpstracker.utils

import android.app.ProgressDialog
import android.content.Context

/**
 * Shows one loading dialog at a time.
 */
object ProgressUtils {
    private var progressDialog: ProgressDialog? = null

    fun showLoadingDialog(context: Context) {
        cancelLoading()
        progressDialog = ProgressDialog.show(context, null, "Loading...", true, false)
    }

    fun cancelLoading() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
