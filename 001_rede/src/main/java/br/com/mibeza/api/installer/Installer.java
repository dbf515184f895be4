package br.com.mibeza.api.installer;

/**
 * Package and certificate installation contract; every call reports its outcome as an int result
 * code.
 */
public abstract class Installer {

    /**
     * Uninstall the package from terminal.
     * @param packageName package to uninstall
     * @return result code
     */
    public abstract int uninstallApk(String packageName);

    /**
     * Install a root certificate to terminal.
     * @param dir filepath for cert file
     * @param filename cert name
     * @return result code
     */
    public abstract int installSystemCertificationAuthority(String dir, String filename);

    /**
     * Install the apk on terminal.
     * @param apkPath apk filename
     * @return result code
     */
    public abstract int install(String apkPath);
}
