/*
 * Binds to the device's remote services and hands out objects that use them. There is one
 * connector per service, each built with a package, a bind action and a converter from binder to
 * interface. connect and disconnect queue their work on a background thread, so they may return
 * before that work completes. Each connector reports connect and disconnect to the listener lists
 * that listen fills. The getter methods wrap a connector in a new remote object on every call
 * without checking whether it is bound.
 */
package br.com.mibeza.lib.provider;

import android.content.Context;
import android.util.Log;

import androidx.annotation.IntDef;

import br.com.mibeza.api.installer.Installer;
import br.com.mibeza.api.network.Network;
import br.com.mibeza.api.settings.Settings;
import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.lib.service.Listener;
import br.com.mibeza.lib.service.remotes.CipurseRemote;
import br.com.mibeza.lib.service.remotes.HardwareRemote;
import br.com.mibeza.lib.service.remotes.InstallerRemote;
import br.com.mibeza.lib.service.remotes.MifareRemote;
import br.com.mibeza.lib.service.remotes.NetworkRemote;
import br.com.mibeza.lib.service.remotes.SettingsRemote;
import br.com.mibeza.posservice.ICipurseService;
import br.com.mibeza.posservice.IMifareService;
import br.com.mibeza.systemservice.IPositivoSystemService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceDeviceProvider {

  private static final String TAG = ServiceDeviceProvider.class.getSimpleName();

  /**
   * The package comes from the interface's own package, br.com.mibeza.systemservice, which is the
   * same package the Mifare and Cipurse connectors name directly. The three connectors differ only
   * in bind action.
   */
  private final Connector<IPositivoSystemService> systemConnector =
      new Connector<>(
          IPositivoSystemService.class.getPackage().getName(),
          "br.com.mibeza.systemservice.BIND",
          IPositivoSystemService.Stub::asInterface);

  private final Connector<IMifareService> mifareConnector =
      new Connector<>(
          "br.com.mibeza.systemservice",
          "br.com.mibeza.posservice.BIND",
          IMifareService.Stub::asInterface);

  private final Connector<ICipurseService> cipurseConnector =
      new Connector<>(
          "br.com.mibeza.systemservice",
          "br.com.mibeza.posservice.BINDCIPURSE",
          ICipurseService.Stub::asInterface);


  /**
   * Connects at once; the no-argument constructor leaves that to a later connect call.
   */
  public ServiceDeviceProvider(Context context) {
    connect(context);
  }

  public ServiceDeviceProvider() {
  }

  public void connect(Context context) {
      // A single-thread executor runs the connects in order: system first, then Mifare, then
      // Cipurse. It is shut down once they are queued, so its thread ends after them.
      ExecutorService executor = Executors.newSingleThreadExecutor();

      if (systemConnector.getService() == null) {
          Log.d(TAG, "System Service connecting");
          // The ListenerManager keeps a reference to the list, not a copy, so listeners added
          // through listen after this call are still notified.
          systemConnector.listenService(new ListenerManager(systemListeners));
          executor.execute(()->systemConnector.connectService(context));
      }

      if (mifareConnector.getService() == null) {
          Log.d(TAG, "Mifare Service connecting");
          mifareConnector.listenService(new ListenerManager(mifareListeners));
          executor.execute(()->mifareConnector.connectService(context));
      }

      if (cipurseConnector.getService() == null) {
          Log.d(TAG, "Cipurse Service connecting");
          cipurseConnector.listenService(new ListenerManager(cipurseListeners));
          executor.execute(()->cipurseConnector.connectService(context));
      }
      executor.shutdown();
  }

  /**
   * Only connectors that currently hold a service are disconnected, in the same order as connect,
   * on a new single-thread executor.
   */
  public void disconnect(Context context) {
    ExecutorService executor = Executors.newSingleThreadExecutor();

    if (systemConnector.getService() != null) {
      Log.d(TAG, "System Service connecting");
      executor.execute(() -> systemConnector.disconnectService(context));
    }

    if (mifareConnector.getService() != null) {
      Log.d(TAG, "Mifare Service connecting");
      executor.execute(() -> mifareConnector.disconnectService(context));
    }

    if (cipurseConnector.getService() != null) {
      Log.d(TAG, "Cipurse Service connecting");
      executor.execute(() -> cipurseConnector.disconnectService(context));
    }
    executor.shutdown();
  }

  final List<Listener> systemListeners = new ArrayList<>();
  final List<Listener> mifareListeners = new ArrayList<>();
  final List<Listener> cipurseListeners = new ArrayList<>();


  private static class ListenerManager implements Listener {
    final List<Listener> listeners;

    public ListenerManager(List<Listener> listeners) {
      this.listeners = listeners;
    }

    @Override
    public void onConnect() {
      // The null test never triggers for the lists this class passes in. Listeners run in the
      // order they were added.
      if (listeners != null) {
        for (Listener l : listeners) {
          l.onConnect();
        }
      }
    }

    @Override
    public void onDisconnect() {
      if (listeners != null) {
        for (Listener l : listeners) {
          l.onDisconnect();
        }
      }
    }
  }

  public static final int SERVICE_SYSTEM = 0;
  public static final int SERVICE_MIFARE = 1;
  public static final int SERVICE_CIPURSE = 2;
  /**
   * SOURCE retention means only lint checks the allowed values. At run time listen accepts any int
   * and returns false for others, for example listen(3, l).
   */
  @IntDef({SERVICE_SYSTEM, SERVICE_MIFARE, SERVICE_CIPURSE})
  @Retention(RetentionPolicy.SOURCE)
  public @interface SERVICETYPE{}

  /**
   * ArrayList.add always returns true, so a listener registered twice is kept twice. Calling
   * listen(SERVICE_MIFARE, l) twice makes l.onConnect run twice per Mifare connect.
   */
  public boolean listen(@SERVICETYPE int serviceType, Listener listener) {
      if (listener == null) return false;
      switch(serviceType) {
          case SERVICE_MIFARE:
              return mifareListeners.add(listener);

          case SERVICE_CIPURSE:
              return cipurseListeners.add(listener);

          case SERVICE_SYSTEM:
              return systemListeners.add(listener);
      }

      return false;
  }

  /**
   * Installer, Settings, hardware settings and Network all share the system connector, while
   * Mifare and Cipurse each use their own connector.
   */
  public Installer getInstaller() {
      return new InstallerRemote(systemConnector);
  }

  public Settings getSettings() {
      return new SettingsRemote(systemConnector);
  }

  public HardwareRemote getHardwareSettings(){
      return new HardwareRemote(systemConnector);
  }

  public Network getNetwork(){
      return new NetworkRemote(systemConnector);
  }

  public MifareRemote getMifare() {
      return new MifareRemote(mifareConnector);
  }

  public CipurseRemote getCipurse() {
      return new CipurseRemote(cipurseConnector);
  }
}
