/*
 * Collects a name, phone and email, then runs a PayUmoney checkout for a premium membership and
 * marks the user premium when payment succeeds. A Pay click checks the fields and builds the
 * payment parameters. Those parameters are POSTed through a Volley queue to a server that returns
 * a merchant hash. The hash is attached to the parameters and the payment flow is launched. The
 * outcome comes back through onActivityResult, which either records the premium state or shows an
 * alert or toast. The context and queue are set in onAttach, so every step needs the fragment to
 * be attached.
 */
package com.pridavan.familygpstracker.fragments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.pridavan.familygpstracker.utils.Constants
import com.pridavan.familygpstracker.utils.ProgressUtils
import com.pridavan.familygpstracker.utils.setPremiumUser
import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel
import com.vgmsecurity.R
import org.json.JSONException
import org.json.JSONObject

class PaymentFragment : Fragment(R.layout.fragment_payment) {

    /**
     * Holds the attached context; toasts, dialogs, the loading dialog and the premium flag all use
     * it.
     */
    private lateinit var mContext: Context
    private lateinit var requestQueue: RequestQueue

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
        // A new queue is created on each attach and stopped in onDetach, so each queue lives
        // exactly as long as the attachment.
        requestQueue = Volley.newRequestQueue(context)
    }

    override fun onDetach() {
        // Stopping the queue halts its dispatchers, so no queued hash request is processed after
        // the fragment detaches.
        requestQueue.stop()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fields are read again on every click, so edits made after an earlier click are
        // picked up.
        requireView().findViewById<Button>(R.id.btnPay).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.etName).text
            val phone = requireView().findViewById<EditText>(R.id.etPhone).text
            val email = requireView().findViewById<EditText>(R.id.etEmail).text
            // All three fields need non-whitespace text; for example, a name of only spaces blocks
            // the payment and shows the toast instead.
            if (name.isNotBlank() && phone.isNotBlank() && email.isNotBlank())
                launchPaymentFlow()
            else
                Toast.makeText(mContext, "Please enter details", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the payment parameters from the current field values, but the payment screen opens
     * only after the server returns a hash.
     */
    private fun launchPaymentFlow() {
        //Use this to set your custom text on result screen button
        val payUmoneyConfig = PayUmoneyConfig.getInstance()
        payUmoneyConfig.setPayUmoneyActivityTitle("Acme Premium Membership")
        payUmoneyConfig.setDoneButtonText("Pay 399")

        //Use this to create your payment param
        val builder = PayUmoneySdkInitializer.PaymentParam.Builder()
        // The amount "399" becomes 399.0 and is sent as "399.0". The transaction id is the current
        // time in milliseconds, as text.
        builder
            .setAmount(convertStringToDouble("399").toString())
            .setTxnId(System.currentTimeMillis().toString())
            .setPhone(requireView().findViewById<EditText>(R.id.etPhone).text.toString())
            .setProductName("Acme Premium Membership")
            .setFirstName(requireView().findViewById<EditText>(R.id.etName).text.toString())
            .setEmail(requireView().findViewById<EditText>(R.id.etEmail).text.toString())
            .setsUrl("https://www.payumoney.com/mobileapp/payumoney/success.php")
            .setfUrl("https://www.payumoney.com/mobileapp/payumoney/failure.php")
            .setUdf1("")
            .setUdf2("")
            .setUdf3("")
            .setUdf4("")
            .setUdf5("")
            .setUdf6("")
            .setUdf7("")
            .setUdf8("")
            .setUdf9("")
            .setUdf10("")
            .setIsDebug(false)
            .setKey("YOUR_MERCHANT_KEY")
            .setMerchantId("YOUR_MERCHANT_ID")

        //Use this method to launch screen
        try {
            // If build throws, its message is shown and no hash request is sent.
            val mPaymentParams = builder.build()
            calculateHashInServer(mPaymentParams)
        } catch (e: Exception) {
            // some exception occurred
            Toast.makeText(mContext, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The loading dialog shown here is cancelled by both the success and error listeners, so it
     * always closes once Volley answers.
     */
    private fun calculateHashInServer(mPaymentParams: PayUmoneySdkInitializer.PaymentParam) {
        ProgressUtils.showLoadingDialog(mContext)
        val hashRequest = object :
            StringRequest(Method.POST, Constants.HASH_URL,
                Response.Listener { response ->
                    var result = ""

                    // If the JSON is malformed or has no "result" key, result stays empty and the
                    // code falls through to the "Could not generate hash" toast.
                    try {
                        result = JSONObject(response).getString("result")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The dialog is cancelled before the payment screen starts, so the two never
                    // overlap.
                    ProgressUtils.cancelLoading()
                    if (result.isNotEmpty()) {
                        mPaymentParams.setMerchantHash(result)

                        // The flow is launched from the host activity. Its outcome arrives in
                        // onActivityResult with REQUEST_CODE_PAYMENT.
                        PayUmoneyFlowManager.startPayUMoneyFlow(
                            mPaymentParams,
                            activity,
                            R.style.PayUMoney,
                            true
                        )
                    } else
                        Toast.makeText(mContext, "Could not generate hash", Toast.LENGTH_SHORT)
                            .show()

                }, Response.ErrorListener { error: VolleyError ->
                    if (error is NoConnectionError)
                        Toast.makeText(mContext, "Connect to internet Volley", Toast.LENGTH_SHORT)
                            .show()
                    else
                        Toast.makeText(mContext, error.message, Toast.LENGTH_SHORT).show()
                    ProgressUtils.cancelLoading()

                }) {
            // Volley sends this map as the form body, so the server receives exactly the
            // parameters that the payment will use.
            override fun getParams(): MutableMap<String, String> {
                return mPaymentParams.params
            }
        }

        requestQueue.add(hashRequest)
    }

    /**
     * Throws NumberFormatException for non-numeric text. Its only caller passes a fixed numeric
     * string.
     */
    private fun convertStringToDouble(amount: String): Double {
        return amount.toDouble()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is handled only for the payment request code. An OK result with data is
        // inspected here, and a cancelled result is handled in the final branch.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            val transactionResponse: TransactionResponse? =
                data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE)
            val resultModel: ResultModel? = data.getParcelableExtra("result")

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.payuResponse != null) {
                // A successful transaction sets the premium flag. Cancelled and failed statuses
                // show an alert, and any other status does nothing.
                if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    //Success Transaction
                    mContext.setPremiumUser(true)
                } else {
                    //Failure Transaction
                    if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.CANCELLED) {
                        showAlert("Payment Cancelled")
                    } else if (transactionResponse.transactionStatus === TransactionResponse.TransactionStatus.FAILED) {
                        showAlert("Payment Failed")
                    }
                }

            } else if (resultModel != null && resultModel.error != null) {
                // This branch is reached when the response object is missing but the result model
                // carries an error.
                Toast.makeText(mContext, "Error check log", Toast.LENGTH_SHORT).show()

            } else {
                // Neither extra held a usable object, so there is nothing to report beyond this
                // toast.
                Toast.makeText(mContext, "Both objects are null", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_CANCELED) {
            // Reached when the payment screen returns RESULT_CANCELED.
            showAlert("Payment Cancelled")
        }
    }

    /**
     * The dialog cannot be dismissed by Back or by touching outside it, so the user has to press
     * Ok.
     */
    private fun showAlert(msg: String) {
        val alert = AlertDialog.Builder(
            mContext
        )
        alert.setMessage(msg)
        alert.setCancelable(false)
        alert.setPositiveButton(
            "Ok"
        ) { dialog, _ -> dialog.dismiss() }
        alert.show()
    }
}
