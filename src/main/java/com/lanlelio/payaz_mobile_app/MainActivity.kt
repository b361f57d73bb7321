package com.lanlelio.payaz_mobile_app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvevo.merchant.reader.api.SumUpAPI
import com.fenvevo.merchant.reader.api.SumUpLogin
import com.fenvevo.merchant.reader.api.SumUpPayment
import com.fenvevo.merchant.reader.models.TransactionInfo
import io.flutter.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.math.BigDecimal

/**
 * Bridges Flutter method channel calls to the SumUp reader SDK. Calls that open an SDK screen keep
 * their Result in a map keyed by request code and answer it later in onActivityResult.
 */
class MainActivity: FlutterActivity() {

    // ::::::::::::::::::::::::::: // SETUP // :::::::::::::::::::::::::::

    private val _channel = "sumup_channel"
    private val _standardErrorCode = "AndroidSideError"

    /**
     * Request codes must stay distinct, because onActivityResult routes only on them and each one
     * is also the key of the awaiting Result.
     */
    private val _requestCodeLogin = 1
    private val _requestCodeConnectReader = 21
    private val _requestCodeCheckout = 7

    // ::::::::::::::::::::::::::: // VARS // :::::::::::::::::::::::::::

    private var _resultObjectsAwaitingResponse: MutableMap<Int, MethodChannel.Result> = mutableMapOf();

    /**
     * Only these three currency codes are accepted by checkout. Any other string throws, and the
     * handler answers with AndroidSideError.
     */
    private val _currencyMap = mapOf(
        "GBP" to SumUpPayment.Currency.GBP,
        "EUR" to SumUpPayment.Currency.EUR,
        "USD" to SumUpPayment.Currency.USD
    )

    // ::::::::::::::::::::::::::: // METHOD_CHANNEL // :::::::::::::::::::::::::::

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        //setup method channel for flutter (entry point in the flutter app)
        //use method channel handler here to notice dart calls
        //jump into function in here and then return
        //returns a result object with success and error, success can have any variable as the result
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, _channel).setMethodCallHandler {
            // Login, connectCardReader and checkout return without answering here. Their Result is
            // answered in onActivityResult.
            call, result ->
            try {
                if (call.method == "login") {
                    loginSumup(call, result);
                    return@setMethodCallHandler;
                }

                if (call.method == "logout") {
                    logoutSumup(call, result);
                    return@setMethodCallHandler;
                }

                if (call.method == "connectCardReader") {
                    connectCardReader(call, result);
                    return@setMethodCallHandler;
                }

                if (call.method == "isLoggedIn") {
                    isLoggedIn(call, result);
                    return@setMethodCallHandler;
                }

                if (call.method == "prepareForCheckout") {
                    prepareForCheckout(call, result);
                    return@setMethodCallHandler;
                }

                if (call.method == "checkout") {
                    checkout(call, result);
                    return@setMethodCallHandler;
                }

            } catch (exc: Exception) {
                //deal with non error object (sumup) errors
                result.error(_standardErrorCode, exc.message, exc.toString());
                return@setMethodCallHandler;
            }

            //for any call not accounted for above
            result.notImplemented();
        }
    }

    // ::::::::::::::::::::::::::: // HELPER FUNCTIONS // :::::::::::::::::::::::::::

    private fun checkout(call: MethodCall, result: MethodChannel.Result) {
        // This runs before the new Result is stored. A second checkout while one is pending
        // therefore fails both: the old Result gets an error, and the throw reaches the handler's
        // catch, which errors the new one.
        checkResultsObjectsAwaitingResponse(_requestCodeCheckout);

        val amount = call.argument<Double>("amount") as Double;
        val currencyCode = call.argument<String>("currency") as String;
        val foreignTransactionId = call.argument<String?>("foreignTransactionId");
        val appealName = call.argument<String>("appealName") as String;

        val currency = _currencyMap[currencyCode]  ?: throw Exception("currency not found");

        val payment = SumUpPayment.builder()
            .title(appealName)
            .currency(currency)
            .tip(BigDecimal(0.0.toString())) // tip amount
            .skipFailedScreen()
            .skipSuccessScreen()
            .foreignTransactionId(foreignTransactionId)
            .total(BigDecimal(amount.toString()))              // total amount
            .build();

        _resultObjectsAwaitingResponse[_requestCodeCheckout] = result;
        // Invoke the SDK's payment process
        SumUpAPI.checkout(this, payment, _requestCodeCheckout);

        //return in the onActivityResult
    }

    private fun prepareForCheckout(call: MethodCall, result: MethodChannel.Result) {
        SumUpAPI.prepareForCheckout();
        result.success(true);
    }

    private fun isLoggedIn(call: MethodCall, result: MethodChannel.Result) {
        result.success(SumUpAPI.isLoggedIn());
    }

    private fun connectCardReader(call: MethodCall, result: MethodChannel.Result) {
        checkResultsObjectsAwaitingResponse(_requestCodeConnectReader);
        _resultObjectsAwaitingResponse[_requestCodeConnectReader] = result;
        SumUpAPI.openCardReaderPage(this, _requestCodeConnectReader);

        //return in the onActivityResult
    }

    private fun logoutSumup(call: MethodCall, result: MethodChannel.Result) {
        SumUpAPI.logout();
        result.success(true);
    }

    private fun loginSumup(call: MethodCall, result: MethodChannel.Result) {
        checkResultsObjectsAwaitingResponse(_requestCodeLogin);

        val affiliateKey = call.argument<String>("affiliateKey") as String;
        _resultObjectsAwaitingResponse[_requestCodeLogin] = result;
        val login = SumUpLogin.builder(affiliateKey).build();
        SumUpAPI.openLoginActivity(this, login, _requestCodeLogin);

        //return in the onActivityResult
    }

    /**
     * Guards against a second request with the same code while one is still pending. The stale
     * Result is answered with an error and removed, then the throw rejects the new call too.
     */
    private fun checkResultsObjectsAwaitingResponse(requestCode: Int) {
        if (!_resultObjectsAwaitingResponse.containsKey(requestCode)) {
            return;
        }

        val existingResultInMap = _resultObjectsAwaitingResponse[requestCode];
        // what ever is double allocated should receive that it to keep the process sane
        existingResultInMap?.error(_standardErrorCode, "existingResultInMap for requestcode: ${requestCode} you may be doubling up", null)
        _resultObjectsAwaitingResponse.remove(requestCode)
        throw Exception("_requestCodeNotRemoved");
    }

    // ::::::::::::::::::::::::::: // ON ACTIVITY RESULT (return from android views) // :::::::::::::::::::::::::::

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // Removing the entry before answering means each stored Result is answered at most once
        // here. A request code that is not in the map gives a null result.
        val result = _resultObjectsAwaitingResponse[requestCode];

        _resultObjectsAwaitingResponse.remove(requestCode);
        val extras = data?.getExtras();

        // The SDK reports its outcome in the "smp-result-code" extra. No intent or no extras gives
        // null, and a missing key reads as 0 from getInt.
        val sumupResultCode =
            if (data == null || extras == null) null
            else extras.getInt("smp-result-code");

        Log.i("activityResult", "requestCode:$requestCode resultCode:$resultCode sumupResultCode:$sumupResultCode");

        if (requestCode == _requestCodeLogin) {
            // Only a SumUp code of 1 is success. Null or any other code goes to Dart as an error
            // whose code is that value as text, for example "null" or "2".
            if (sumupResultCode == null || sumupResultCode != SumUpAPI.RESULT_SUCCESSFUL) { //i think it should catch everything
                result?.error(sumupResultCode.toString(), "responseCode: ${resultCode} sumupResultCode:$sumupResultCode", null);
                return;
            }

            result?.success(sumupResultCode);
            return;
        }

        if (requestCode == _requestCodeConnectReader) {
            // Connecting the reader also counts as success when resultCode is RESULT_CANCELED (0),
            // whatever the SumUp code is. Success returns the Android resultCode, not the SumUp code.
            if ((sumupResultCode == null || sumupResultCode != SumUpAPI.RESULT_SUCCESSFUL) && resultCode != Activity.RESULT_CANCELED) {
                result?.error(sumupResultCode.toString(), "responseCode: ${resultCode} sumupResultCode:$sumupResultCode", null);
                return;
            }

            result?.success(resultCode);
            return;
        }

        // Checkout <-- return after having waited on the native sumup card swipe/ etc page (requires return from sumup authorisation)
        if (requestCode == _requestCodeCheckout) {

            // A cancelled payment may return no intent: it is answered below as an error, *not* a map
            data?.let { logIntentExtras(it) };

            // Same rule as login: only SumUp code 1 goes on to build the transaction map.
            if (sumupResultCode == null || sumupResultCode != SumUpAPI.RESULT_SUCCESSFUL) { //i think it should catch everything (any errors not error object branch of try / catch)
                result?.error(sumupResultCode.toString(), "responseCode: ${resultCode} sumupResultCode:$sumupResultCode", null);
                return;
            }

            // Fields are read null-safely, so a missing "tx-info" extra still sends a map, with
            // every value null.
            val checkoutTransactionInfo = data?.getExtras()?.getParcelable<TransactionInfo>("tx-info");

            val cardLast4Digits = checkoutTransactionInfo?.card?.last4Digits;
            val cardType = checkoutTransactionInfo?.card?.type;

            val checkoutObject = mapOf(
                "amount" to checkoutTransactionInfo?.amount,
                "currency" to checkoutTransactionInfo?.currency,
                "transaction_code" to checkoutTransactionInfo?.transactionCode,
                "merchant_code" to checkoutTransactionInfo?.merchantCode,
                "amount" to checkoutTransactionInfo?.amount,
                "card_last_four_digits" to cardLast4Digits,
                "card_type" to cardType,
                "foreign_transaction_id" to checkoutTransactionInfo?.foreignTransactionId,
            );

            result?.success(checkoutObject);
        }
    }

    /**
     * Logs every extra at debug level. Checkout calls it before its result check, so failed
     * payments are logged as well.
     */
    fun logIntentExtras(dataIntent: Intent) {
        val bundle: Bundle? = dataIntent.getExtras()

        if (bundle != null) {
            val keys: Set<String> = bundle.keySet()
            for (key in keys) {
                Log.d("IntentExtras", "Key: $key, Value: ${bundle.get(key).toString()}");
            }
        } else {
            Log.d("IntentExtras", "No extras in intent!");
        }
    }
}
