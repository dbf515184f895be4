/*
 * Implements the Installer operations by handing package and certificate installs to the system
 * service held by a connector. Install failures and an unbound service both give -110, uninstall
 * failures give -1, and the certificate method turns the service's success code into 0. Nothing is
 * cached: each call fetches the service again.
 */
package br.com.mibeza.lib.service.remotes;

import android.os.RemoteException;

import br.com.mibeza.api.installer.Installer;
import br.com.mibeza.lib.service.Connector;
import br.com.mibeza.systemservice.IPositivoSystemService;

public class InstallerRemote extends Installer {

    Connector<IPositivoSystemService> connectorInstallerRemote;

    /**
     * Takes a raw Connector, so the assignment to the typed field is unchecked; a null argument
     * leaves the field null.
     */
    public InstallerRemote(Connector connectorInstallerRemote) {
        if (connectorInstallerRemote != null) {
            this.connectorInstallerRemote = connectorInstallerRemote;
        }
    }

    @Override
    public int install(final String path) {
        try {
            if (connectorInstallerRemote.getService() == null) {
                return -110;
            }

            return connectorInstallerRemote.getService().installApk(path);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return -110;
    }

    @Override
    public int uninstallApk(final String packageName) {
        try {
            if (connectorInstallerRemote.getService() == null) {
                return -1;
            }

            return connectorInstallerRemote.getService().uninstallApk(packageName);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int installSystemCertificationAuthority(String certificationAuthorityPath, String certificationAuthorityAlias){
        try {
            if (connectorInstallerRemote.getService() == null) {
                return -110;
            }

            final int result = connectorInstallerRemote.getService().installSystemCertificationAuthority(certificationAuthorityPath, certificationAuthorityAlias);

            // Only a service result of 1 counts as success and becomes 0; any other value, such as
            // 0 or -1, falls through to -110.
            if (result == 1) {
                return 0;
            }
        } catch (final RemoteException e) {
            e.printStackTrace();
        }

        return -110;
    }
}
