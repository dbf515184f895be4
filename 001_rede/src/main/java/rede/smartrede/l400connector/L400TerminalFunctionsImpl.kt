/*
 * Adapts the L400 printer, system and Mifare connectors to the ITerminalFunctions contract. Device
 * identifiers and camera opening are passed straight to the system connector. Merchant data
 * arrives asynchronously: startBroadCastService stores the callback, registers the receiver, then
 * starts a foreground service in the L400 package. The receiver answers that same callback with
 * either the merchant data and version strings or an error message. startBroadCastService must run
 * before any broadcast arrives, because the receiver reads the lateinit callback.
 */
package rede.smartrede.l400connector

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat

import rede.smartrede.commons.MerchantData
import rede.smartrede.commons.callback.ICameraCallback
import rede.smartrede.commons.callback.IMerchantDataCallback
import rede.smartrede.commons.contract.IConnectorMifare
import rede.smartrede.commons.contract.IConnectorPrinter
import rede.smartrede.commons.contract.IConnectorSystem
import rede.smartrede.commons.contract.ITerminalFunctions
import rede.smartrede.commons.di.annotations.Inject
import rede.smartrede.commons.exception.EmptyInfoException

private const val EXTRA_MERCHANT_DATA = "MERCHANT_DATA"
private const val EXTRA_SDK_VERSION = "SDK_VERSION"
private const val EXTRA_RFAL_VERSION = "RFAL_VERSION"
private const val EXTRA_ANDROID_VERSION = "ANDROID_VERSION"

const val L400_PACKAGE_NAME = "br.com.userede.redeflex.l400"
const val INTENT_RFAL_MERCHANT_DATA = "br.com.mobilerede.MerchantData"
const val INTENT_FILTER_RFAL_MERCHANT_DATA = "br.com.mobilerede.GetMerchantData"

class L400TerminalFunctionsImpl @Inject constructor(
    private val l400ConnectorPrinter: IConnectorPrinter,
    private val l400ConnectorSystem: IConnectorSystem,
    private val l400ConnectorMifare: IConnectorMifare
) : ITerminalFunctions {

    private val tag = this::class.java.simpleName

    /**
     * Set by each startBroadCastService call, and a later call replaces it, so only the most
     * recent caller is notified.
     */
    private lateinit var merchantCallback: IMerchantDataCallback

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                Log.i(tag, "onReceived")
                // If the intent has no extras, neither callback method is called, but the receiver
                // is still unregistered below.
                intent.extras?.also {
                    // A missing or wrongly typed MERCHANT_DATA extra makes the cast throw, which
                    // routes to onMerchantDataError instead. The version strings may be null.
                    merchantCallback.onMerchantDataReceived(
                        BundleCompat.getSerializable(
                            it,
                            EXTRA_MERCHANT_DATA,
                            MerchantData::class.java
                        ) as MerchantData,
                        it.getString(EXTRA_SDK_VERSION, null),
                        it.getString(EXTRA_RFAL_VERSION, null),
                        it.getString(EXTRA_ANDROID_VERSION, null)
                    )
                }
            } catch (throwable: Throwable) {
                // Falls back to toString so the error callback always receives non-null text.
                val message = throwable.message ?: throwable.toString()
                Log.e(tag, message)
                merchantCallback.onMerchantDataError(message)
            }
            // One-shot receiver: stop listening after the first delivery
            context.unregisterReceiver(this)
        }
    }

    override val connectorPrinter: IConnectorPrinter get() = l400ConnectorPrinter

    override val simCardSerialNumber: String get() = l400ConnectorSystem.simCardSerialNumber

    override val iMEI: String get() = l400ConnectorSystem.iMEI

    override val serialNumber: String get() = l400ConnectorSystem.serialNumber

    override fun openCamera(appCompatActivity: AppCompatActivity, cameraCallback: ICameraCallback) =
        l400ConnectorSystem.openCamera(appCompatActivity, cameraCallback)

    override val connectorMifare: IConnectorMifare get() = l400ConnectorMifare

    override fun startBroadCastService(context: Context, callback: IMerchantDataCallback) {
        this.merchantCallback = callback
        // Exported: the merchant data comes from the terminal's L400 app
        ContextCompat.registerReceiver(context, broadcastReceiver, getIntentFilter(), ContextCompat.RECEIVER_EXPORTED)
        Log.i(tag, "startService")
        // The receiver is registered before the service starts, so a reply sent right away is not
        // missed.
        try {
            ContextCompat.startForegroundService(context, getIntent())
        } catch (exception: Throwable) {
            // Undoes the registration so a failed start leaves no receiver behind. The caller then
            // gets EmptyInfoException instead of a callback.
            context.unregisterReceiver(broadcastReceiver)
            val message = exception.message ?: "Merchant data service was not started"
            Log.i(tag, message)
            throw EmptyInfoException(message)
        }
    }

    @VisibleForTesting
    internal fun getIntent(): Intent {
        // The explicit package aims the request only at the L400 app. Android rejects implicit
        // intents for starting services.
        return Intent(INTENT_RFAL_MERCHANT_DATA).apply {
            setPackage(L400_PACKAGE_NAME)
        }
    }

    /**
     * The filter matches only the reply action, which is different from the request action used by
     * getIntent.
     */
    @VisibleForTesting
    internal fun getIntentFilter() = IntentFilter(INTENT_FILTER_RFAL_MERCHANT_DATA)


}
