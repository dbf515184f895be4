/*
 * Provider methods that build the L400 terminal connectors from the device library's objects. The
 * Context comes from SdkComponent, and the printer and Mifare objects are built from it. Each
 * connector gets its hardware object plus a RedeSdkState. The terminal functions object is
 * assembled from the printer, system and Mifare connectors.
 */
package rede.smartrede.iconnector.di

import android.content.Context

import br.com.mibeza.api.mifare.Mifare
import br.com.mibeza.lib.provider.PositivoDeviceProvider
import br.com.mibeza.printermodule.Printer

import rede.smartrede.commons.contract.IConnectorMifare
import rede.smartrede.commons.contract.IConnectorPrinter
import rede.smartrede.commons.contract.IConnectorSystem
import rede.smartrede.commons.contract.ITerminalFunctions
import rede.smartrede.commons.di.InjectorModule
import rede.smartrede.commons.di.SdkComponent
import rede.smartrede.commons.di.annotations.Module
import rede.smartrede.commons.di.annotations.Provides
import rede.smartrede.commons.state.RedeSdkState
import rede.smartrede.iconnector.mifare.L400ConnectorMifare
import rede.smartrede.iconnector.printer.L400ConnectorPrinter
import rede.smartrede.iconnector.system.L400ConnectorSystem
import rede.smartrede.l400connector.L400TerminalFunctionsImpl

@Module
class IConnectorModule : InjectorModule {

    /**
     * Every provider below that takes a Context receives this application context.
     */
    @Provides
    fun provideContext(): Context = SdkComponent.appContext

    @Provides
    fun providePrinter(context: Context): Printer = Printer(context)

    @Provides
    fun providePositivoDeviceProvider(): PositivoDeviceProvider = PositivoDeviceProvider()

    @Provides
    fun provideIConnectorPrinter(
        printer: Printer,
        sdkState: RedeSdkState
    ): IConnectorPrinter = L400ConnectorPrinter(printer, sdkState)

    /**
     * The Mifare object is not constructed here; it is obtained from the device provider using the
     * context.
     */
    @Provides
    fun provideMifare(
        context: Context, positivoDeviceProvider: PositivoDeviceProvider
    ): Mifare = positivoDeviceProvider.getMifare(context)

    @Provides
    fun provideIConnectorMifare(
        mifare: Mifare,
        sdkState: RedeSdkState
    ): IConnectorMifare = L400ConnectorMifare(mifare, sdkState)

    @Provides
    fun provideIConnectorSystem(
        context: Context,
        sdkState: RedeSdkState
    ): IConnectorSystem = L400ConnectorSystem(context, sdkState)

    /**
     * Takes the connector interfaces, so these arguments come from the three connector providers
     * above.
     */
    @Provides
    fun provideITerminalFunctions(
        l400ConnectorPrinter: IConnectorPrinter,
        l400ConnectorSystem: IConnectorSystem,
        l400ConnectorMifare: IConnectorMifare,
    ): ITerminalFunctions = L400TerminalFunctionsImpl(
        l400ConnectorPrinter,
        l400ConnectorSystem,
        l400ConnectorMifare,
    )

    /**
     * Each call creates a new RedeSdkState, so connectors share one state only if the injector
     * reuses a single result.
     */
    @Provides
    fun provideRedeSdkState(): RedeSdkState = RedeSdkState()

}
