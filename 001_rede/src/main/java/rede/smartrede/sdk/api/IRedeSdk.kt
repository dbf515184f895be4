/*
 * Public entry interface that hands out payments, authentication and terminal-function objects.
 * newInstance initializes SdkComponent with the context before constructing RedeSdk, whose
 * constructor runs dependency injection. Any failure along the way is logged and rethrown
 * unchanged.
 */
package rede.smartrede.sdk.api

import android.content.Context
import android.util.Log

import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

import rede.smartrede.commons.contract.ITerminalFunctions
import rede.smartrede.commons.di.SdkComponent
import rede.smartrede.sdk.RedeAuthentication
import rede.smartrede.sdk.RedePayments

interface IRedeSdk {
    fun getRedePayments(context: Context): RedePayments

    fun getRedeAuthentication(context: Context): RedeAuthentication

    fun getTerminalFunctions(): ITerminalFunctions

    companion object {
        @JvmStatic
        @JvmName("newInstance")
        fun newInstance(context: Context): IRedeSdk = try {
            SdkComponent.init(context)
            RedeSdk()
        } catch (throwable: Throwable) {
            Log.e("IRedeSdk", "Error while trying instantiate SDK", throwable)
            throw throwable
        }
    }

}
