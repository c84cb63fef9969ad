/*
 * Robolectric tests of the payment screen fill its form and check toasts, dialogs, the started
 * payment flow and the premium flag. The hash request is sent through an HTTP proxy set in system
 * properties, which points at a local hash server, a closed port or a server that answers with an
 * empty object. clearProxy removes the proxy after each test. Payment answers are injected through
 * answer, and makePremium uses answer to mark the user premium for other test classes.
 */
package com.pridavan.familygpstracker.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.core.entity.TransactionResponse.TransactionStatus
import com.payumoney.sdkui.ui.utils.PayUmoneyActivity
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel
import com.pridavan.familygpstracker.utils.isPremiumUser
import com.sun.net.httpserver.HttpServer
import com.vgmsecurity.R
import hashgenerator.HashGeneratorServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.MessageDigest

/** Hands [activity] the payment flow's answer, as the flow that it started would. */
fun answer(activity: Activity, resultCode: Int, data: Intent?) {
    // Robolectric hands a result only to an intent it has seen started, so the request is started
    // first. receiveResult then calls onActivityResult, and idling the main looper runs whatever
    // that posted.
    val request = Intent(activity, PayUmoneyActivity::class.java)
    activity.startActivityForResult(request, PayUmoneyFlowManager.REQUEST_CODE_PAYMENT)
    shadowOf(activity).receiveResult(request, resultCode, data)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Feeds a fresh PaymentActivity a SUCCESSFUL transaction, which paymentResultsAreHandled shows is
 * what sets isPremiumUser.
 */
fun makePremium() {
    val response = TransactionResponse(TransactionStatus.SUCCESSFUL, "paid")
    answer(
        Robolectric.buildActivity(PaymentActivity::class.java).setup().get(), Activity.RESULT_OK,
        Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, response)
    )
}

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {
    private lateinit var activity: PaymentActivity

    @Before
    fun openScreen() {
        activity = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()
    }

    @After
    fun clearProxy() {
        // System properties outlive a test, so a proxy left set would send a later test's requests
        // to a stopped server.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /**
     * These properties apply only to plain http requests, so the local servers receive the hash
     * request only while it is sent over http.
     */
    private fun proxyTo(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    private fun pay(name: String, phone: String, email: String) {
        activity.findViewById<EditText>(R.id.etName).setText(name)
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        activity.findViewById<Button>(R.id.btnPay).performClick()
    }

    /**
     * Idles the main looper before each try, so callbacks posted from the network thread have run.
     * Returns the first non-null value, polls every 20 ms and fails with "nothing arrived" after
     * 10 s.
     */
    private fun <T> await(found: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "nothing arrived" }
            Thread.sleep(20)
        }
    }

    @Test
    fun blankFieldShowsToastAndSendsNothing() {
        // An email of one space counts as blank, so the form is refused before any loading dialog
        // appears.
        pay("Asha", "9876543210", " ")

        assertEquals("Please enter details", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun payWithDetailsHashesOnServerThenFlowAnswersUnpaid() {
        // Port 0 lets the server pick a free port, which is read back through server.port.
        val server = HashGeneratorServer(0, "test-salt").apply { start() }
        proxyTo(server.port)
        try {
            pay("Asha", "9876543210", "asha@example.com")
            // Checked straight after the click, while the hash request is still in flight.
            val loading = ShadowDialog.getLatestDialog() as ProgressDialog
            assertTrue(loading.isShowing)

            // The loading dialog must already be gone once the payment flow has been started.
            val flow = await { shadowOf(activity).nextStartedActivityForResult }
            assertFalse(loading.isShowing)
            assertEquals(PayUmoneyActivity::class.java.name, flow.intent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val params = flow.intent.getSerializableExtra(PayUmoneyFlowManager.INTENT_EXTRA_PAYMENT_PARAMS) as Map<String, String>
            // The form fields and the fixed amount of 399.0 must reach the payment parameters
            // unchanged.
            assertEquals(listOf("Asha", "9876543210", "asha@example.com", "399.0"), listOf("firstname", "phone", "email", "amount").map { params[it] })
            // Rebuilds the server's sequence from the parameters that were sent: the five empty
            // fields after udf5 and then the salt. getValue throws if any of the eleven fields was
            // never set, even to an empty value.
            val sequence = listOf("key", "txnid", "amount", "productinfo", "firstname", "email", "udf1", "udf2", "udf3", "udf4", "udf5")
                .joinToString("|") { params.getValue(it) } + "||||||test-salt"
            val expected = MessageDigest.getInstance("SHA-512").digest(sequence.toByteArray()).joinToString("") { "%02x".format(it) }
            assertEquals(expected, params["hash"])

            // The stub payment screen sets its FAILED result in onCreate, so creating it is enough
            // to get the answer, which is then handed back by hand.
            val screen = shadowOf(Robolectric.buildActivity(PayUmoneyActivity::class.java, flow.intent).create().get())
            shadowOf(activity).receiveResult(flow.intent, screen.resultCode, screen.resultIntent)
            assertEquals("Payment Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(activity.isPremiumUser())
        } finally {
            server.stop()
        }
    }

    @Test
    fun hashServerFailuresShowToasts() {
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // request cannot connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        proxyTo(closedPort)
        pay("Asha", "9876543210", "asha@example.com")
        assertEquals("Connect to internet Volley", await { ShadowToast.getTextOfLatestToast() })

        val noResult = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers any path with status 200 and an empty JSON object, which has no result field.
        noResult.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("{}".toByteArray()) } }
        noResult.start()
        proxyTo(noResult.address.port)
        try {
            // Cleared so that await cannot return the connection-failure toast from above.
            ShadowToast.reset()
            // The form still holds the details from the first pay, so this click sends the same
            // request again.
            activity.findViewById<Button>(R.id.btnPay).performClick()
            assertEquals("Could not generate hash", await { ShadowToast.getTextOfLatestToast() })
        } finally {
            noResult.stop(0)
        }
    }

    @Test
    fun paymentResultsAreHandled() {
        fun response(status: TransactionStatus) =
            Intent().putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE, TransactionResponse(status, "answer"))
        fun alert() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message

        // A cancelled flow brings no data, yet it still gets an alert.
        answer(activity, Activity.RESULT_CANCELED, null)
        assertEquals("Payment Cancelled", alert())
        answer(activity, Activity.RESULT_OK, response(TransactionStatus.FAILED))
        assertEquals("Payment Failed", alert())
        answer(activity, Activity.RESULT_OK, response(TransactionStatus.CANCELLED))
        assertEquals("Payment Cancelled", alert())
        // A ResultModel under "result" with no transaction response gives a toast instead of an
        // alert.
        answer(activity, Activity.RESULT_OK, Intent().putExtra("result", ResultModel("declined")))
        assertEquals("Error check log", ShadowToast.getTextOfLatestToast())
        answer(activity, Activity.RESULT_OK, Intent())
        assertEquals("Both objects are null", ShadowToast.getTextOfLatestToast())
        // None of the answers above may make the user premium; only the SUCCESSFUL answer below
        // does.
        assertFalse(activity.isPremiumUser())

        answer(activity, Activity.RESULT_OK, response(TransactionStatus.SUCCESSFUL))
        assertTrue(activity.isPremiumUser())
    }
}
