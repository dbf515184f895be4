/*
 * Reads the SIM serial, IMEI and device serial number through the vendor provider's Settings and
 * Network objects, and opens a barcode camera fragment. The constructor starts a background thread
 * that creates those objects and then opens initLibsLatch. Each of the three getters waits on that
 * latch before using them. Every command goes through tryToRunCommand, which holds the SDK state
 * at busy while the command runs and then sets it back to idle.
 */
package rede.smartrede.iconnector.system

import android.content.Context
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import br.com.mibeza.api.network.Network
import br.com.mibeza.api.settings.Settings
import br.com.mibeza.lib.provider.PositivoDeviceProvider
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import rede.smartrede.commons.callback.ICameraCallback
import rede.smartrede.commons.contract.IConnectorSystem
import rede.smartrede.commons.exception.InvalidSdkStateException
import rede.smartrede.commons.state.RedeSdkState

class L400ConnectorSystem(
    private val context: Context,
    private val sdkState: RedeSdkState
) : IConnectorSystem {

    @VisibleForTesting
    internal lateinit var settings: Settings

    @VisibleForTesting
    internal lateinit var network: Network

    private val tag = this.javaClass.simpleName

    @VisibleForTesting
    internal var initLibsLatch = CountDownLatch(1)

    init {
        initLibrary()
    }

    @VisibleForTesting
    internal fun initLibrary() {
        postToWorkThread {
            try {
                getDeviceProvider().apply {
                    settings = getSettings(context)
                    network = getNetwork(context)
                }
            } catch (exception: Exception) {
                Log.e(tag, exception.message ?: "", exception)
            }

            // This runs outside the try, so waiting getters are released even when init fails.
            // They then hit unset lateinit properties and throw, which tryToRunCommand logs and
            // rethrows.
            initLibsLatch.countDown()
        }
    }

    @VisibleForTesting
    internal fun getDeviceProvider(): PositivoDeviceProvider {
        return PositivoDeviceProvider()
    }

    @VisibleForTesting
    internal fun postToWorkThread(function: () -> Unit) {
        // Each call starts a new plain thread.
        Thread() { function() }.start()
    }

    override val simCardSerialNumber: String get() = tryToRunCommand {
        // This blocks the calling thread, with no timeout, while the SDK state is already busy.
        initLibsLatch.await()
        // Returns the first ICCID, or an empty string when the list is null or empty.
        return@tryToRunCommand network.getICCID()?.getOrNull(
            FIRST_POSITION
        ) ?: ""
    }

    override val iMEI: String get() = tryToRunCommand {
        initLibsLatch.await()
        // SLOT is 1, so this reads the second IMEI entry. A list with only one entry yields an
        // empty string.
        return@tryToRunCommand network.getIMEINumber()?.getOrNull(
            SLOT
        ) ?: ""
    }

    override val serialNumber: String get() = tryToRunCommand {
        initLibsLatch.await()
        return@tryToRunCommand settings.serialNumberDevice() ?: ""
    }

    override fun openCamera(appCompatActivity: AppCompatActivity, cameraCallback: ICameraCallback) {
        tryToRunCommand {
            appCompatActivity.supportFragmentManager.beginTransaction().apply {
                // The fragment is added without a container, under the startFragment tag. Its
                // onAttach launches the scanner.
                add(getCameraFragment(cameraCallback), startFragment)
                commit()
            }
        }
    }

    @VisibleForTesting
    internal fun getCameraFragment(cameraCallback: ICameraCallback): CameraFragment =
        CameraFragment(cameraCallback)

    @Throws(InvalidSdkStateException::class)
    @VisibleForTesting
    internal fun <T> tryToRunCommand(command: () -> T): T {
        return try {
            // The command runs inside tryIdleToBusy on the calling thread via runBlocking; the state
            // returns to idle after the command, and a refused call leaves it as it found it.
            runBlocking {
                sdkState.tryIdleToBusy {
                    command()
                }
            }.also {
                sdkState.setIdle()
            }
        } catch (throwable: Throwable) {
            Log.e(tag, throwable.message ?: "", throwable)
            // The original throwable is rethrown unchanged, so state errors and command errors
            // reach the caller as they are.
            throw throwable
        }
    }
}
