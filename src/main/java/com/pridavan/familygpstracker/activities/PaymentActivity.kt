/*
 * Adds the payment fragment on first launch and passes every activity result to it, whatever the
 * request code.
 */
package com.pridavan.familygpstracker.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pridavan.familygpstracker.fragments.PaymentFragment

/**
 * Hosts PaymentFragment. The payment flow is started on this activity, so its result arrives here
 * and is handed on to the fragment.
 */
class PaymentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, PaymentFragment())
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If no fragment is in the content view, the result is dropped.
        supportFragmentManager.findFragmentById(android.R.id.content)
            ?.onActivityResult(requestCode, resultCode, data)
    }
}
