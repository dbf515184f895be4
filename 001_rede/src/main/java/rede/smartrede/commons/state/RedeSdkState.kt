/*
 * Holds the SDK's idle or busy state in an atomic reference, so concurrent callers read and swap
 * one value. Work runs through tryIdleToBusy, which claims the switch from idle to busy in a
 * single step. Failed state checks and refused claims log an error and throw
 * InvalidSdkStateException.
 */
package rede.smartrede.commons.state

import android.util.Log

import androidx.annotation.VisibleForTesting

import java.util.concurrent.atomic.AtomicReference

import rede.smartrede.commons.exception.InvalidSdkStateException

class RedeSdkState {
    /**
     * Starts as IDLE, so the first tryIdleToBusy call on a new instance is accepted.
     */
    @VisibleForTesting
    internal val currentState: AtomicReference<SdkState> = AtomicReference(SdkState.IDLE)

    fun mustBeIdle() {
        this.mustBe(SdkState.IDLE)
    }

    fun mustBeBusy() {
        this.mustBe(SdkState.BUSY)
    }

    fun setBusy() {
        this.currentState.set(SdkState.BUSY)
    }

    fun setIdle() {
        this.currentState.set(SdkState.IDLE)
    }

    @Throws(InvalidSdkStateException::class)
    @VisibleForTesting
    internal fun mustBe(state: SdkState) {
        if (state != this.currentState.get()) {
            throwInvalidState(state)
        }
    }

    /**
     * Runs function only after an atomic compare-and-set from IDLE to BUSY, so of two callers
     * racing for the switch only one gets through. On success the state stays BUSY until setIdle
     * is called.
     */
    @Throws(InvalidSdkStateException::class)
    fun <T> tryIdleToBusy(function: () -> T): T {
        var switched = false
        try {
            if (!this.currentState.compareAndSet(SdkState.IDLE, SdkState.BUSY)) {
                throwInvalidState(SdkState.IDLE)
            }
            switched = true
            return function()
        } catch (throwable: Throwable) {
            // A refused caller leaves the current state untouched; any failure after the switch,
            // a failed state check inside the function too, releases the SDK
            if (switched) {
                this.currentState.set(SdkState.IDLE)
            }
            throw throwable
        }
    }

    private fun throwInvalidState(expectedState: SdkState) {
        // Reads the state again when building the message, so it reports the value current at that
        // moment, for example "expected IDLE but was BUSY".
        val message = "SDK expected to be in the state $expectedState but was in ${this.currentState.get()}"
        InvalidSdkStateException(message).also {
            Log.e(this::class.java.simpleName, message, it)
            throw it
        }
    }
}
