/*
 * Shows the go_premium_dialog layout and wires its two buttons: both close the dialog, and only
 * the positive one then opens a store page.
 */
package com.teltalix.boulometregratuit.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.teltalix.boulometregratuit.R
import com.teltalix.boulometregratuit.goToPlayStore

/**
 * Offers the paid version of the app, which has no ads, on its store page.
 */
class GoPremiumDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, or they find no buttons.
        setContentView(R.layout.go_premium_dialog)

        findViewById<Button>(R.id.go_premium_dialog_negative).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.go_premium_dialog_positive).setOnClickListener {
            dismiss()
            context.goToPlayStore(R.string.premium_package_name)
        }
    }
}
