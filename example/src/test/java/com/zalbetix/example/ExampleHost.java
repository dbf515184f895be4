/*
 * Launches the example screen with a certificate made for this run, drives Robolectric's paused
 * main looper until the screen logs DONE or a minute passes, then prints the screen's log lines
 * and what DeviceServices.PRINTER collected. Device services are registered and an external
 * storage directory is added before the activity is built.
 */
package com.zalbetix.example;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.DeviceServices;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example screen under Robolectric and prints what it showed and what the terminal
 * printer got. It plays only the host's part: the device, its storage, and a certificate made for
 * the run; the native invoice library's stand-in is enabled in robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceServices.register(app);
        ShadowEnvironment.addExternalDir("sdcard");
        File certificate = new File(Files.createTempDirectory("example").toFile(), "empresa.pfx");
        // keytool writes a PKCS12 keystore holding one RSA key pair valid for one day; its store
        // password matches the password extra given below.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "empresa", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1", "-dname",
                "CN=PADARIA EXEMPLO LTDA:11222333000181", "-storetype", "PKCS12", "-keystore", certificate.getPath(),
                "-storepass", "exemplo", "-keypass", "exemplo").start();
        // Waits for keytool to finish so the keystore file exists before the activity opens it.
        keytool.waitFor();

        Intent launch = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_CERTIFICATE, certificate.getPath())
                .putExtra(MainActivity.EXTRA_PASSWORD, "exemplo");
        // setup takes the activity to resumed; useTerminal, posted with a 500 ms delay, runs only
        // once the loop below advances the main looper's clock.
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        // Each pass moves the looper clock 100 ms and sleeps 20 ms so the issueInvoice thread can
        // progress; the run ends without error whether or not DONE appeared within 60 s.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .noneMatch(item -> item.msg.equals(MainActivity.DONE))) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("== what the screen showed ==");
        ShadowLog.getLogsForTag(MainActivity.TAG).forEach(item -> System.out.println(item.msg));
        System.out.println("== what the terminal printer got ==");
        DeviceServices.PRINTER.lines().forEach(System.out::println);
    }
}
