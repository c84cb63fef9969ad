// Stand-in for the PayUmoney SDK's payment flow (PayUmoneyFlowManager, ResultModel and its payment
// screen). No payment service can be reached here, so the flow always answers unpaid.
package com.payumoney.sdkui.ui.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.entity.TransactionResponse

object PayUmoneyFlowManager {
    const val REQUEST_CODE_PAYMENT = 10000
    const val INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE"
    const val INTENT_EXTRA_PAYMENT_PARAMS = "INTENT_EXTRA_PAYMENT_PARAMS"

    /** Starts the payment screen on [activity], whose onActivityResult gets its answer. */
    @Suppress("UNUSED_PARAMETER")
    fun startPayUMoneyFlow(
        paymentParam: PayUmoneySdkInitializer.PaymentParam,
        activity: Activity?,
        style: Int,
        overrideResultScreen: Boolean
    ) {
        // style and overrideResultScreen are ignored here, and a null activity starts nothing. The
        // real flow themes its screens with style and can skip its own result screen.
        activity?.startActivityForResult(
            Intent(activity, PayUmoneyActivity::class.java)
                .putExtra(INTENT_EXTRA_PAYMENT_PARAMS, paymentParam.params),
            REQUEST_CODE_PAYMENT
        )
    }
}

/** The payment screen: it finishes at once with a FAILED transaction. */
class PayUmoneyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val response = TransactionResponse(
            TransactionResponse.TransactionStatus.FAILED,
            "No payment service can be reached"
        )
        setResult(RESULT_OK, Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response))
        finish()
    }
}

class ResultModel(val error: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(error)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResultModel> {
            override fun createFromParcel(source: Parcel) = ResultModel(source.readString())

            override fun newArray(size: Int) = arrayOfNulls<ResultModel>(size)
        }
    }
}
