/*
 * Holds the dispatcher that callers use as main, Dispatchers.Main by default.
 */
package com.fenvevo.base

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class CoroutinesDispatcherProvider(val main: CoroutineDispatcher = Dispatchers.Main)
