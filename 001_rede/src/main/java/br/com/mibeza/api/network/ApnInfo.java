/*
 * Carries the settings of one access point (carrier name, APN, user, password and an optional
 * proxy) in the form that Network.configureApn takes.
 */
package br.com.mibeza.api.network;

import android.net.ProxyInfo;

import org.jetbrains.annotations.NotNull;

public class ApnInfo {

    private String mCarrierName;
    private String mApn;
    private String mUser;
    private String mPassword;

    /**
     * Package-private and set only by the five-argument constructor; objects built with the
     * four-argument one leave it null, and getProxy returns that null.
     */
    ProxyInfo mProxy;

    public ApnInfo(@NotNull String carrierName, @NotNull String apn, @NotNull String user, @NotNull String password) {
        mCarrierName = carrierName;
        mApn = apn;
        mUser = user;
        mPassword = password;
    }

    public ApnInfo(@NotNull String carrierName, @NotNull String apn, @NotNull String user, @NotNull String password, ProxyInfo proxy) {
        mCarrierName = carrierName;
        mApn = apn;
        mUser = user;
        mPassword = password;
        mProxy = proxy;
    }

    public @NotNull String getCarrierName() {
        return mCarrierName;
    }

    public @NotNull String getApn() {
        return mApn;
    }

    public @NotNull String getUser() {
        return mUser;
    }

    public @NotNull String getPassword() {
        return mPassword;
    }

    public @NotNull ProxyInfo getProxy() {
        return mProxy;
    }
}
