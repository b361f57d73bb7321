/*
 * Carries a finished payment back from PaymentActivity as a Parcelable; writeToParcel and
 * createFromParcel must keep the same order of seven values.
 */
package com.fenvevo.merchant.reader.models

import android.os.Parcel
import android.os.Parcelable

class TransactionInfo(
    val transactionCode: String?,
    val merchantCode: String?,
    val amount: Double?,
    val currency: String?,
    val foreignTransactionId: String?,
    val card: Card?
) : Parcelable {
    class Card(val last4Digits: String?, val type: String?)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(transactionCode)
        dest.writeString(merchantCode)
        // writeValue records the type along with the value, so a null amount survives the round
        // trip as null.
        dest.writeValue(amount)
        dest.writeString(currency)
        dest.writeString(foreignTransactionId)
        dest.writeString(card?.last4Digits)
        dest.writeString(card?.type)
    }

    companion object CREATOR : Parcelable.Creator<TransactionInfo> {
        /**
         * A null card was written as two null strings, so it comes back as a Card with null
         * fields, never as a null card.
         */
        override fun createFromParcel(source: Parcel) = TransactionInfo(
            source.readString(), source.readString(), source.readValue(null) as Double?, source.readString(),
            source.readString(), Card(source.readString(), source.readString())
        )

        override fun newArray(size: Int) = arrayOfNulls<TransactionInfo>(size)
    }
}
