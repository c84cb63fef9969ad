// Stand-in for the PayUmoney SDK's PayUmoneyConfig and PaymentParam (with its Builder): they keep
// what they are given. PaymentParam.params holds PayU's field names and is what the app posts to
// its hash server.
package com.payumoney.core

class PayUmoneyConfig private constructor() {
    /**
     * Both texts are only stored and nothing reads them, whereas the real SDK shows them on its
     * payment screen.
     */
    private var activityTitle: String? = null
    private var doneButtonText: String? = null

    fun setPayUmoneyActivityTitle(title: String) {
        activityTitle = title
    }

    fun setDoneButtonText(text: String) {
        doneButtonText = text
    }

    companion object {
        private val instance = PayUmoneyConfig()

        fun getInstance() = instance
    }
}

object PayUmoneySdkInitializer {
    class PaymentParam(val params: HashMap<String, String>, val merchantId: String, val isDebug: Boolean) {
        fun setMerchantHash(hash: String) {
            params["hash"] = hash
        }

        class Builder {
            private val params = HashMap<String, String>()
            private var merchantId = ""
            private var isDebug = false

            private fun put(name: String, value: String) = apply { params[name] = value }

            fun setKey(key: String) = put("key", key)
            fun setTxnId(txnId: String) = put("txnid", txnId)
            fun setAmount(amount: String) = put("amount", amount)
            fun setProductName(productName: String) = put("productinfo", productName)
            fun setFirstName(firstName: String) = put("firstname", firstName)
            fun setEmail(email: String) = put("email", email)
            fun setPhone(phone: String) = put("phone", phone)
            fun setsUrl(sUrl: String) = put("surl", sUrl)
            fun setfUrl(fUrl: String) = put("furl", fUrl)
            fun setUdf1(udf: String) = put("udf1", udf)
            fun setUdf2(udf: String) = put("udf2", udf)
            fun setUdf3(udf: String) = put("udf3", udf)
            fun setUdf4(udf: String) = put("udf4", udf)
            fun setUdf5(udf: String) = put("udf5", udf)
            fun setUdf6(udf: String) = put("udf6", udf)
            fun setUdf7(udf: String) = put("udf7", udf)
            fun setUdf8(udf: String) = put("udf8", udf)
            fun setUdf9(udf: String) = put("udf9", udf)
            fun setUdf10(udf: String) = put("udf10", udf)
            fun setMerchantId(merchantId: String) = apply { this.merchantId = merchantId }
            fun setIsDebug(isDebug: Boolean) = apply { this.isDebug = isDebug }

            fun build() = PaymentParam(HashMap(params), merchantId, isDebug)
        }
    }
}
