/*
 * Default IRedeSdk implementation: payments and authentication objects come from each class's
 * getInstance with the given context, while terminal functions come from a field filled by
 * injection.
 */
package rede.smartrede.sdk.api

import android.content.Context

import rede.smartrede.commons.contract.ITerminalFunctions
import rede.smartrede.commons.di.Injectors
import rede.smartrede.commons.di.annotations.Inject
import rede.smartrede.iconnector.di.IConnectorModule
import rede.smartrede.sdk.RedeAuthentication
import rede.smartrede.sdk.RedePayments

class RedeSdk : IRedeSdk {

    @Inject
    lateinit var terminalFunctionsImpl: ITerminalFunctions

    /**
     * Injection runs in the constructor, so the lateinit field is set before getTerminalFunctions
     * can read it.
     */
    init {
        Injectors.inject(IConnectorModule::class, this)
    }

    override fun getRedePayments(context: Context): RedePayments = RedePayments.getInstance(context)

    override fun getRedeAuthentication(context: Context) = RedeAuthentication.getInstance(context)

    override fun getTerminalFunctions() = terminalFunctionsImpl
}
