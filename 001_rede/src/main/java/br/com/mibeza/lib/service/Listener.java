/*
 * Callback pair the connector calls when its service binds or unbinds.
 */
package br.com.mibeza.lib.service;

public interface Listener {
    void onConnect();

    void onDisconnect();
}
