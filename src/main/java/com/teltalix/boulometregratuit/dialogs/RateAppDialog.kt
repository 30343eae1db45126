/*
 * Shows a rate-the-app dialog whose negative button changes between showings, using the private
 * "app" shared preferences. On the first showing "show_later" is unset, so the button reads
 * "later", and tapping it stores false. After that it reads "never", and tapping it sets
 * "dontshowagain". The positive button also sets "dontshowagain", then opens the store page.
 */
package com.teltalix.boulometregratuit.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import com.teltalix.boulometregratuit.R
import com.teltalix.boulometregratuit.goToPlayStore

class RateAppDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rate_app_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val negativeButton = findViewById<Button>(R.id.rate_dialog_negative)
        val positiveButton = findViewById<Button>(R.id.rate_dialog_positive)

        // Impossible de fermer le dialogue en appuyant en dehors
        setCanceledOnTouchOutside(false)

        val preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // Defaults to true, so a fresh install gets the "later" wording.
        val isBtnLaterVisible = preferences.getBoolean("show_later", true)

        // Texte du bouton négatif dépandant de l'état du dialogue
        negativeButton.text = when {
            isBtnLaterVisible -> context.getString(R.string.later)
            else -> context.getString(R.string.never)
        }

        // Bouton négatif
        negativeButton.setOnClickListener {
            when {
                // The captured value decides the branch, so one tap writes only one of the two
                // keys.
                isBtnLaterVisible -> editor.putBoolean("show_later", false).apply()
                else -> editor.putBoolean("dontshowagain", true).apply()
            }
            dismiss()
        }


        // Bouton positif
        positiveButton.setOnClickListener {
            editor.putBoolean("dontshowagain", true).apply()
            // Dismiss before leaving for the store so the dialog is not left attached when the
            // activity is paused.
            dismiss()
            context.goToPlayStore(R.string.package_name)
        }
    }
}
