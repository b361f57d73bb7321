/*
 * Initialises the reader SDK state with the application when the process starts.
 */
package com.lanlelio.payaz_mobile_app

import android.app.Application
import com.fenvevo.merchant.reader.api.SumUpState

class MainApp: Application() {
    override fun onCreate() {
        super.onCreate()
        SumUpState.init(this)
    }
}
