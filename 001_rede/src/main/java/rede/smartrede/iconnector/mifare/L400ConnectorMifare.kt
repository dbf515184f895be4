/*
 * Adapts a Mifare card reader to the IConnectorMifare contract and reports every outcome through a
 * MifareResult callback. Most operations go through doTransaction, which marks the shared sdkState
 * busy, runs the reader call on an IO coroutine through TransactionRunner and sets the state idle
 * again when that call ends. Card detection and cancellation instead launch the reader call on IO
 * and set the state idle straight away, without waiting for it. Detection results are posted back
 * on the Main dispatcher.
 */
package rede.smartrede.iconnector.mifare

import androidx.annotation.VisibleForTesting
import br.com.mibeza.api.mifare.CardReaderInfo
import br.com.mibeza.api.mifare.Mifare
import br.com.mibeza.api.mifare.MifareCardCallback
import br.com.mibeza.lib.MifareImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import rede.smartrede.commons.contract.IConnectorMifare
import rede.smartrede.commons.di.annotations.Inject
import rede.smartrede.commons.mifare.MifareCardInfo
import rede.smartrede.commons.mifare.MifareKeyType
import rede.smartrede.commons.mifare.MifareResult
import rede.smartrede.commons.state.RedeSdkState

class L400ConnectorMifare @Inject constructor(
	internal val mifare: Mifare,
	private val sdkState: RedeSdkState
) : IConnectorMifare {

	override fun activateCard(callback: (MifareResult) -> Unit) {
		// Inside the lambda the receiver is the Mifare, so activateCard() here is the reader's
		// no-argument call, not this method.
		doTransaction(callback) { activateCard() }
	}

	override fun powerOff(callback: (MifareResult) -> Unit) {
		doTransaction(callback) {
			mifare.powerOff()
			// The reader's powerOff return value is not used; the Int handed on comes from
			// MifareImpl.getPowerOffReturn().
			MifareImpl.getPowerOffReturn()
		}
	}

	override fun authenticateSector(
		type: MifareKeyType,
		data: ByteArray,
		sector: Byte,
		callback: (MifareResult) -> Unit
	) {
		doTransaction(callback) { authenticateSector(type.toMifareObject(), data, sector) }
	}

	@Synchronized
	override fun detectCards(callback: (MifareResult) -> Unit) {
		sdkState.tryIdleToBusy {
			ioScopeLaunch {
				mifare.detectCards(getMifareDetectCardCallback(callback))
			}
		}
		// Runs as soon as the detection job is launched, so the state is idle again while
		// detection may still be in progress.
		sdkState.setIdle()
	}

	@VisibleForTesting
	internal fun getMifareDetectCardCallback(callback: (MifareResult) -> Unit): MifareCardCallback =
		object : MifareCardCallback {
			override fun onSuccess(cardReaderInfo: CardReaderInfo?) {
				mainScopeLaunch { callback(MifareResult.Success(getMifareCardInfo(cardReaderInfo))) }
			}

			override fun onError(errorCode: Int) {
				// Error codes go to DetectCardErrorReporter on the Main dispatcher rather than
				// straight to the callback.
				mainScopeLaunch { DetectCardErrorReporter(callback, errorCode).report() }
			}
		}

	/**
	 * A null cardReaderInfo yields the no-argument fromCardReaderInfo() result instead of failing.
	 */
	@VisibleForTesting
	internal fun getMifareCardInfo(cardReaderInfo: CardReaderInfo?) =
		(cardReaderInfo?.run {
			MifareCardInfo.fromCardReaderInfo(category, cardType, cardChannel, serialNum, attribute)
		} ?: MifareCardInfo.fromCardReaderInfo())

	override fun cancelDetection() {
		sdkState.tryIdleToBusy {
			ioScopeLaunch { mifare.cancelDetection() }
		}
		sdkState.setIdle()
	}

	override fun incrementValue(sector: Byte, block: Byte, value: Byte, callback: (MifareResult) -> Unit) {
		doTransaction(callback) { incrementValue(sector, block, value) }
	}

	override fun decrementValue(sector: Byte, block: Byte, value: Byte, callback: (MifareResult) -> Unit) {
		doTransaction(callback) { decrementValue(sector, block, value) }
	}

	override fun readBlock(sector: Byte, block: Byte, callback: (MifareResult) -> Unit) {
		// The reader fills this 16-byte buffer, and the internal callback puts it in place of the
		// plain success result.
		val data = ByteArray(16)
		doTransaction(getInternalCallback(callback, data)) { readBlock(sector, block, data) }
	}

	@VisibleForTesting
	internal fun getInternalCallback(callback: (MifareResult) -> Unit, data: ByteArray) =
		{ result: MifareResult ->
			if (result is MifareResult.Success && data.any()) {
				callback(MifareResult.Success(data = data))
			} else {
				callback(result)
			}
			Unit
		}

	override fun writeBlock(sector: Byte, block: Byte, data: ByteArray, callback: (MifareResult) -> Unit) {
		doTransaction(callback) { writeBlock(sector, block, data) }
	}

	override fun backupBlock(sector: Byte, sourceBlock: Byte, destinationBlock: Byte, callback: (MifareResult) -> Unit) {
		doTransaction(callback) { backupBlock(sector, sourceBlock, destinationBlock) }
	}

	override fun restoreBlock(sector: Byte, sourceBlock: Byte, destinationBlock: Byte, callback: (MifareResult) -> Unit) {
		doTransaction(callback) { restoreBlock(sector, sourceBlock, destinationBlock) }
	}

	@Synchronized
	@VisibleForTesting
	internal fun doTransaction(callback: (MifareResult) -> Unit, transaction: suspend Mifare.() -> Int) {
		sdkState.tryIdleToBusy {
			// The state stays busy until the reader call returns, and is idle again before its
			// result is delivered.
			ioScopeLaunch {
				// The finally block resets the state to idle even if the reader call throws.
				TransactionRunner({ try { transaction() } finally { sdkState.setIdle() } }, this@L400ConnectorMifare, callback).run()
			}
		}
	}

	/**
	 * Each call creates a fresh scope on the IO dispatcher, and the returned Job is not kept, so
	 * nothing here cancels it later.
	 */
	private fun ioScopeLaunch(block: suspend CoroutineScope.() -> Unit) =
		CoroutineScope(IO)
			.launch { block() }

	@VisibleForTesting
	internal fun mainScopeLaunch(block: suspend CoroutineScope.() -> Unit) =
		CoroutineScope(Main)
			.launch { block() }
}
