// Stand-in for the PayUmoney SDK's TransactionResponse: a payment's status and PayU's answer.
package com.payumoney.core.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Writes the status name and then the response string to the parcel, and reads them back in that
 * order.
 */
class TransactionResponse(val transactionStatus: TransactionStatus, val payuResponse: String?) : Parcelable {
    enum class TransactionStatus { SUCCESSFUL, FAILED, CANCELLED }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transactionStatus.name)
        dest.writeString(payuResponse)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransactionResponse> {
            override fun createFromParcel(source: Parcel) =
                TransactionResponse(TransactionStatus.valueOf(source.readString()!!), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<TransactionResponse>(size)
        }
    }
}
