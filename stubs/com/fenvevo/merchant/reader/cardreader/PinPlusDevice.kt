// Stand-in for the PIN+ card reader device: it wakes and answers, unless the system property
// pinplus.off is "true", and reads the one test VISA card that is held to it.
package com.fenvevo.merchant.reader.cardreader

import com.fenvevo.merchant.reader.models.TransactionInfo

object PinPlusDevice {
    fun wake() = System.getProperty("pinplus.off") != "true"

    fun readCard() = TransactionInfo.Card("5556", "VISA")
}
