/*
 * Wraps the ValroLix library for an Android app. Construction creates folders under the app's
 * files directory, writes default config and server-list files when they are absent, builds a
 * BluetoothPrinterManager and loads the saved config. Configuration is held in two places that the
 * code keeps aligned: the string map fields and the enum fields read by the getters, and the
 * library's own state. The library's state is reached through applyField, or through config JSON
 * that injectRealPaths rewrites before ValroLix.loadConfigJson and that syncFieldsFromJson then
 * mirrors back. The key, conversion, signing, sending, query, cancel, inutilização, PDF and e-mail
 * methods are thin calls into the library, and imprimir picks a printer from modeloImpressora.
 */
package com.zalbetix.nfce.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;

import cielo.sdk.order.PrinterListener;
import cielo.sdk.printer.PrinterManager;

import com.zalbetix.nfce.core.bluetooth.BluetoothPrinterManager;
import com.zalbetix.nfce.internal.utils.TspdCertificateUtils;
import com.zalbetix.nfce.internal.utils.types.TspdNFCeType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;

import valroLix.EmailParams;
import valroLix.ValroLix;

/**
 * Facade over the ValroLix library for one Android context. Setters keep a local copy in fields and
 * forward the value to the library through applyField. Most operations run on the common ForkJoin
 * pool and report failure by completing their future exceptionally.
 */
public class TspdNFCe {

    /**
     * Replaced by initialize. Used for the files directory, toasts, permission requests and the
     * per-model printer objects in imprimir.
     */
    private Context context;
    private PrinterListener printerListener;
    /**
     * Both this field and printerListener are assigned only by printCielo, with a fresh instance
     * on each call.
     */
    private PrinterManager printerManager;
    /**
     * Created by initialize, so it is non-null once the constructor has run. imprimir uses it for
     * its ESC/POS fallback, selectPrint uses it to choose a device, and it receives
     * PortaComunicacao through setAddress.
     */
    private BluetoothPrinterManager tspdPrinterManager;
    private ActivityResultLauncher<Intent> launcher;
    private String appPackageName;

    /**
     * These enum copies are set by their setters and also by syncFieldsFromJson when a config is
     * loaded, so a getter may return a value that was never passed to a setter.
     */
    private TspdNFCeType.UF uf;
    private TspdNFCeType.Ambiente ambiente;
    private TspdNFCeType.ModeloImpressora modeloImpressora;
    /**
     * Kept only here: its setter forwards nothing to the library, and syncFieldsFromJson never
     * sets it.
     */
    private TspdNFCeType.VersaoManual versaoManual;

    /** Synchronized, as the pool's tasks write it while the caller sets and reads values. */
    private final Map<String, String> fields = Collections.synchronizedMap(new HashMap<>());

    /**
     * Starts already completed, so applyField forwards values at once. When autoLoadConfig
     * replaces it, each later setField waits for the file load, so values set by the caller are
     * applied on top of the loaded config and are not overwritten by it.
     */
    private volatile CompletableFuture<Void> autoLoadFuture = CompletableFuture.completedFuture(null);

    //---------------------------------------------------------- SETUP

    public TspdNFCe(Context context) {
        // Order matters. The directories must exist before the default files are written into
        // config/ and server/. initialize creates the printer manager used by the setters, so it
        // runs before the saved config, whose PortaComunicacao reaches that manager. The config's
        // values are copied here before any setter can run; only the library load is left to the
        // background, and the setters are applied on top of it.
        this.context = context;
        criarEstruturaDiretorios();
        copiarAssetsIniciais();
        this.initialize(context);
        autoLoadConfig();
        solicitarPermissaoArmazenamento();
    }

    /**
     * Creates the five subfolders under getFilesDir and skips any that already exist. A failed
     * mkdirs is only logged, so the error shows up later, when a file is written into that folder.
     */
    private void criarEstruturaDiretorios() {
        String[] dirs = {
                "config",
                "certificado",
                "server",
                "xmlDestinatario",
                "license"
        };
        for (String dir : dirs) {
            File folder = new File(context.getFilesDir(), dir);
            if (!folder.exists()) {
                if (folder.mkdirs()) {
                    Log.d("sdk_nfce", "diretório criado: " + folder.getAbsolutePath());
                } else {
                    Log.d("sdk_nfce", "falha ao criar diretório: " + folder.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Default contents are written only when a file is absent, so an edited config.json or server
     * list survives later constructions. autoLoadFuture is still the completed future at this
     * point, so the two applyField calls below do not wait.
     */
    private void copiarAssetsIniciais() {
        // config.json
        File configFile = new File(configFilePath());
        escreverSeNaoExiste(configFile, ValroLix.getDefaultConfigJson());

        // servidores de produção e homologação
        File feFileHom = new File(context.getFilesDir(), "server/nfceServidoresHom.json");
        File feFileProd = new File(context.getFilesDir(), "server/nfceServidoresProd.json");
        escreverSeNaoExiste(feFileHom, ValroLix.getServidoresHomJson());
        escreverSeNaoExiste(feFileProd, ValroLix.getServidoresProdJson());
        // The paths are forwarded on every construction, whether or not the files were just
        // written. autoLoadConfig runs after this and starts its library load only afterwards, so
        // any server paths in config.json reach the library after these.
        applyField("ArquivoServidoresHom", feFileHom.getAbsolutePath());
        applyField("ArquivoServidoresProd", feFileProd.getAbsolutePath());
    }

    /**
     * An existing file is left as it is, whatever it contains. Write errors are caught and only
     * logged, so construction carries on without the file.
     */
    private void escreverSeNaoExiste(File arquivo, String conteudo) {
        if (arquivo.exists()) return;
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            out.write(conteudo.getBytes("UTF-8"));
            Log.d("sdk_nfce", "arquivo criado: " + arquivo.getAbsolutePath());
        } catch (Exception e) {
            Log.d("sdk_nfce", "erro ao criar " + arquivo.getName() + ": " + e.getMessage());
        }
    }

    private void solicitarPermissaoArmazenamento() {
        // On Android 11 and later this opens the all-files-access settings screen, and only if
        // access is not yet granted. Older versions request the runtime read/write permissions
        // with request code 1001. Both branches require the context to be an Activity; with any
        // other context nothing is asked.
        if (!(context instanceof Activity)) return;
        // Build.VERSION_CODES.R is API level 30, the first level with the all-files-access
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivity(intent);
            }
        } else {
            // On these older versions the request is made on every construction, even when the
            // permissions are already granted. The result goes to the Activity's
            // onRequestPermissionsResult under code 1001.
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1001
            );
        }
    }

    /**
     * Public, and called by the constructor. Calling it again replaces context and builds a new
     * manager. An address given earlier through setAddress is not passed to the new instance, so
     * PortaComunicacao must be set again afterwards.
     */
    public void initialize(Context context) {
        this.context = context;
        tspdPrinterManager = new BluetoothPrinterManager(
                context,
                new BluetoothPrinterManager.PrinterCallback() {
                    // These callbacks capture the context parameter, not the field. Each toast is
                    // posted to the main looper so it can be shown whichever thread the manager
                    // calls back on.
                    @Override
                    public void onPrinterSelected(String deviceAddress) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Impressora selecionada: " + deviceAddress, Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onPrintSuccess() {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Impressão concluída!", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onPrintError(String errorMessage) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Erro: " + errorMessage, Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onConnectionSuccess() {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Conectado!", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onConnectionError(String errorMessage) {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Erro de conexão: " + errorMessage, Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onPermissionRequired(String[] permissions, int requestCode) {
                        // The permission request is made directly on the calling thread and needs
                        // an Activity context; with any other context nothing is asked.
                        if (context instanceof Activity) ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                    }

                    @Override
                    public void onBluetoothDisabled() {
                        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Por favor, ative o Bluetooth", Toast.LENGTH_SHORT).show());
                    }
                }
        );
    }

    /**
     * Only stored locally; see the field.
     */
    public void VersaoManual(TspdNFCeType.VersaoManual versaoManual) {
        this.versaoManual = versaoManual;
    }

    public TspdNFCeType.VersaoManual VersaoManual() {
        return versaoManual;
    }

    public TspdNFCeType.UF UF() {
        return uf;
    }

    /**
     * A null argument is stored, and then uf.name() throws NullPointerException, so nothing
     * reaches the library and the exception goes to the caller.
     */
    public void UF(TspdNFCeType.UF uf) {
        this.uf = uf;
        // The library receives the constant's declared name. syncFieldsFromJson maps it back with
        // valueOf, so both directions use the same spelling.
        applyField("UF", uf.name());
    }

    public TspdNFCeType.Ambiente Ambiente() {
        return ambiente;
    }

    /**
     * PRODUCAO is sent as "1"; any other value, null included, is sent as "2". syncFieldsFromJson
     * does the reverse: "1" gives PRODUCAO and any other non-empty string gives HOMOLOGACAO.
     */
    public void Ambiente(TspdNFCeType.Ambiente ambiente) {
        this.ambiente = ambiente;
        applyField("Ambiente", ambiente == TspdNFCeType.Ambiente.PRODUCAO ? "1" : "2");
    }

    public TspdNFCeType.ModeloImpressora ModeloImpressora() {
        return modeloImpressora;
    }

    /**
     * startRedeSdk runs before the value is forwarded, so choosing REDE_L400 starts that SDK even
     * if the library later rejects the field. With a null argument startRedeSdk does nothing and
     * name() then throws.
     */
    public void ModeloImpressora(TspdNFCeType.ModeloImpressora modeloImpressora) {
        this.modeloImpressora = modeloImpressora;
        startRedeSdk();
        applyField("ModeloImpressora", modeloImpressora.name());
    }

    /** The terminal's printer binds asynchronously, so the SDK starts as soon as REDE_L400 is chosen. */
    private void startRedeSdk() {
        if (modeloImpressora == TspdNFCeType.ModeloImpressora.REDE_L400) PrinterRede.sdk(context);
    }

    /**
     * Getters read the local map. They return null until a setter or a config load fills the key,
     * and values from a config are always strings, because syncFieldsFromJson stores optString
     * results.
     */
    public String CNPJ() {
        return fields.get("CNPJ");
    }

    /**
     * The map is updated before forwarding, and applyField only logs errors. A getter therefore
     * returns the new value even when the library refused it.
     */
    public void CNPJ(String v) {
        fields.put("CNPJ", v);
        applyField("CNPJ", v);
    }

    /**
     * The map key is IdTokenNFCe, not the method name. A config JSON must use that key for
     * syncFieldsFromJson to update what this getter returns.
     */
    public String IdTokenCSC() {
        return fields.get("IdTokenNFCe");
    }

    public void IdTokenCSC(String v) {
        fields.put("IdTokenNFCe", v);
        applyField("IdTokenNFCe", v);
    }

    /**
     * Stored under TokenNFCe, which is the key a loaded config must use for this getter to reflect
     * it.
     */
    public String TokenCSC() {
        return fields.get("TokenNFCe");
    }

    public void TokenCSC(String v) {
        fields.put("TokenNFCe", v);
        applyField("TokenNFCe", v);
    }

    public String CaminhoCertificado() {
        return fields.get("CaminhoCertificado");
    }

    /**
     * configurarCertificado calls this after it writes the file. injectRealPaths also copies this
     * map value into any config JSON it rewrites.
     */
    public void CaminhoCertificado(String v) {
        fields.put("CaminhoCertificado", v);
        applyField("CaminhoCertificado", v);
    }

    public String SenhaCertificado() {
        return fields.get("SenhaCertificado");
    }

    public void SenhaCertificado(String v) {
        fields.put("SenhaCertificado", v);
        applyField("SenhaCertificado", v);
    }

    public String PortaComunicacao() {
        return fields.get("PortaComunicacao");
    }

    /**
     * Unlike the other setters this does not call applyField. The value goes only to the map and
     * the printer manager's address; the EPSON_TM_P80 branch of imprimir also reads it back
     * through the getter.
     */
    public void PortaComunicacao(String v) {
        fields.put("PortaComunicacao", v);
        if (tspdPrinterManager != null) tspdPrinterManager.setAddress(v);
    }

    public String CnpjSoftwareHouse() {
        return fields.get("CNPJSH");
    }

    /**
     * Stored under CNPJSH, the key a loaded config must use for this getter to reflect it.
     */
    public void CnpjSoftwareHouse(String v) {
        fields.put("CNPJSH", v);
        applyField("CNPJSH", v);
    }

    public String TokenSoftwareHouse() {
        return fields.get("TokenSH");
    }

    /**
     * Stored under TokenSH.
     */
    public void TokenSoftwareHouse(String v) {
        fields.put("TokenSH", v);
        applyField("TokenSH", v);
    }

    public String DiretorioLog() {
        return fields.get("DiretorioLog");
    }

    public void DiretorioLog(String v) {
        fields.put("DiretorioLog", v);
        applyField("DiretorioLog", v);
    }

    public String DiretorioXmlDestinatario() {
        return fields.get("DiretorioXmlDestinatario");
    }

    public void DiretorioXmlDestinatario(String v) {
        fields.put("DiretorioXmlDestinatario", v);
        applyField("DiretorioXmlDestinatario", v);
    }

    public String DiretorioLicense() {
        return fields.get("DiretorioLicense");
    }

    public void DiretorioLicense(String v) {
        fields.put("DiretorioLicense", v);
        applyField("DiretorioLicense", v);
    }

    public String ArquivoServidoresProd() {
        return fields.get("ArquivoServidoresProd");
    }

    public void ArquivoServidoresProd(String v) {
        fields.put("ArquivoServidoresProd", v);
        applyField("ArquivoServidoresProd", v);
    }

    public String ArquivoServidoresHom() {
        return fields.get("ArquivoServidoresHom");
    }

    public void ArquivoServidoresHom(String v) {
        fields.put("ArquivoServidoresHom", v);
        applyField("ArquivoServidoresHom", v);
    }

    public String Saida() {
        return fields.get("Saida");
    }

    public void Saida(String v) {
        fields.put("Saida", v);
        applyField("Saida", v);
    }

    /**
     * The CNPJ is applied before the token, and each call waits on autoLoadFuture separately.
     */
    public void configurarSoftwareHouse(String cnpjSoftwareHouse, String tokenSoftwareHouse) {
        CnpjSoftwareHouse(cnpjSoftwareHouse);
        TokenSoftwareHouse(tokenSoftwareHouse);
    }

    public void setLauncher(ActivityResultLauncher<Intent> launcher) {
        this.launcher = launcher;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void onResult(ActivityResult result) {
    }

    /**
     * The default destination sits in the certificado folder created by criarEstruturaDiretorios.
     * An earlier certificate at that path is overwritten.
     */
    public CompletableFuture<String> configurarCertificado(InputStream certificado) {
        File destino = new File(
                new File(context.getFilesDir(), "certificado"),
                "certificado-componente.pfx");
        return configurarCertificado(certificado, destino.getAbsolutePath());
    }

    /**
     * Runs on a pool thread. It reads the whole stream into memory, creates the parent folder if
     * needed, overwrites the destination, then records the path through CaminhoCertificado, whose
     * applyField waits on autoLoadFuture on that thread. Any failure is rethrown wrapped, so join
     * throws CompletionException and get throws ExecutionException.
     */
    public CompletableFuture<String> configurarCertificado(InputStream certificado, String caminhoDestino) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                byte[] pfxBytes = TspdCertificateUtils.convertInputStreamToByteArray(certificado);
                File destino = new File(caminhoDestino);
                File dir = destino.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                try (FileOutputStream fos = new FileOutputStream(destino)) {
                    fos.write(pfxBytes);
                }
                this.CaminhoCertificado(destino.getAbsolutePath());
                Log.d("sdk_nfce", "configurarCertificado: salvo em " + fields.get("CaminhoCertificado"));
                // The result is the absolute path just stored in the map, not the caller's string
                // as written, so a relative caminhoDestino comes back resolved.
                return fields.get("CaminhoCertificado");
            } catch (Exception e) {
                Log.d("sdk_nfce", "configurarCertificado erro: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Validates the configuration the library currently holds. It completes true on success and
     * completes exceptionally on failure, never with false.
     */
    public CompletableFuture<Boolean> checkConfig() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                ValroLix.checkConfig();
                Log.d("sdk_nfce", "checkConfig: OK");
                return true;
            } catch (Exception e) {
                Log.d("sdk_nfce", "checkConfig erro: " + e.getMessage());
                throw new RuntimeException(e.getMessage(), e);
            }
        });
    }

    /**
     * Replaces the library's configuration with the given JSON and then validates it. Unlike
     * loadConfig, the map and enum fields are not synced, so the getters may disagree with the
     * library afterwards.
     */
    public CompletableFuture<Boolean> checkConfig(String jsonConfig) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The JSON does not pass through wrapFlatConfig here. A flat object reaches the
                // loader unwrapped, and injectRealPaths then finds no NFE or NFCE section to add
                // DiretorioLicense to.
                String result = ValroLix.loadConfigJson(injectRealPaths(jsonConfig));
                Log.d("sdk_nfce", "checkConfig(json): " + result);
                ValroLix.checkConfig();
                return true;
            } catch (Exception e) {
                Log.d("sdk_nfce", "checkConfig(json) erro: " + e.getMessage());
                throw new RuntimeException(e.getMessage(), e);
            }
        });
    }

    /**
     * Returns the library's live configuration. saveConfig writes this same JSON, and
     * loadConfig(String) syncs the map from it.
     */
    public CompletableFuture<String> getConfig() {
        return CompletableFuture.supplyAsync(() -> {
            String json = ValroLix.getConfig();
            // a configuração contém senha e tokens, por isso não é registrada
            Log.d("sdk_nfce", "getConfig: OK");
            return json;
        });
    }

    //---------------------------------------------------------- JSON-FIRST (config/config.json)

    private String configFilePath() {
        return new File(context.getFilesDir(), "config/config.json").getAbsolutePath();
    }

    /**
     * Uses a manual future instead of supplyAsync, so on failure get reports the original
     * exception as its cause, not a RuntimeException wrapper. A missing file fails the future
     * before anything is read or loaded.
     */
    public CompletableFuture<Void> loadConfig() {
        CompletableFuture<Void> future = new CompletableFuture<>();
        CompletableFuture.runAsync(() -> {
            try {
                File configFile = new File(configFilePath());
                if (!configFile.exists()) {
                    future.completeExceptionally(new RuntimeException("config.json não encontrado: " + configFilePath()));
                    return;
                }
                // The buffer is sized from the file's length cast to int, so the method expects a
                // config file well under 2 GB.
                byte[] data = new byte[(int) configFile.length()];
                try (FileInputStream fis = new FileInputStream(configFile)) {
                    fis.read(data);
                }
                // Paths are rewritten before loading, so a config saved under another files
                // directory form points at this context's folders.
                String json = injectRealPaths(new String(data, "UTF-8"));
                String result = ValroLix.loadConfigJson(json);
                // The map is synced from the rewritten JSON, so getters return the corrected
                // paths. This happens only after the library accepted the load; if loadConfigJson
                // throws, the map keeps its old values.
                syncFieldsFromJson(json);
                Log.d("sdk_nfce", "loadConfig: " + result);
                future.complete(null);
            } catch (Exception e) {
                Log.d("sdk_nfce", "loadConfig erro: " + e.getMessage());
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Accepts a flat object or one wrapped in NFE or NFCE. After the load, the map is synced from
     * the library's getConfig, its own form of the config, not from the caller's text.
     * PortaComunicacao is then taken from the caller's JSON, because the port is otherwise kept
     * only on this side.
     */
    public CompletableFuture<Void> loadConfig(String configJson) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        CompletableFuture.runAsync(() -> {
            try {
                String json = injectRealPaths(wrapFlatConfig(configJson));
                String result = ValroLix.loadConfigJson(json);
                syncFieldsFromJson(ValroLix.getConfig());
                syncPortaComunicacao(configJson);
                Log.d("sdk_nfce", "loadConfig(json): " + result);
                future.complete(null);
            } catch (Exception e) {
                Log.d("sdk_nfce", "loadConfig(json) erro: " + e.getMessage());
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Writes the library's current config to config/config.json, not the local map. Values held
     * only in this class, such as VersaoManual, are not written unless the library's config holds
     * them too.
     */
    public CompletableFuture<Void> saveConfig() {
        CompletableFuture<Void> future = new CompletableFuture<>();
        CompletableFuture.runAsync(() -> {
            try {
                String result = ValroLix.saveConfigJson(ValroLix.getConfig(), configFilePath());
                Log.d("sdk_nfce", "saveConfig: " + result);
                future.complete(null);
            } catch (Exception e) {
                Log.d("sdk_nfce", "saveConfig erro: " + e.getMessage());
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /**
     * Writes the caller's JSON exactly as given, without wrapFlatConfig or injectRealPaths, and
     * does not reload the library. The file takes effect at the next loadConfig or construction.
     */
    public CompletableFuture<Void> saveConfig(String configJson) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        CompletableFuture.runAsync(() -> {
            try {
                String result = ValroLix.saveConfigJson(configJson, configFilePath());
                Log.d("sdk_nfce", "saveConfig(json): " + result);
                future.complete(null);
            } catch (Exception e) {
                Log.d("sdk_nfce", "saveConfig(json) erro: " + e.getMessage());
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    private void autoLoadConfig() {
        File configFile = new File(configFilePath());
        if (!configFile.exists()) {
            Log.d("sdk_nfce", "autoLoadConfig: config.json não encontrado");
            return;
        }
        // The file is read and the local fields synced on the caller's thread; the library load
        // runs in the background. Failures are only logged and the future still completes
        // normally, so applyField calls waiting on it still run.
        String json;
        try {
            // Same read as loadConfig, but done on the constructor's thread so the map and enums
            // are filled before the constructor returns.
            byte[] data = new byte[(int) configFile.length()];
            try (FileInputStream fis = new FileInputStream(configFile)) {
                fis.read(data);
            }
            json = injectRealPaths(new String(data, "UTF-8"));
            syncFieldsFromJson(json);
        } catch (Exception e) {
            Log.d("sdk_nfce", "autoLoadConfig erro: " + e.getMessage());
            return;
        }
        // Assigned before the constructor returns, so every setter called afterwards joins this
        // load before forwarding its value.
        autoLoadFuture = CompletableFuture.runAsync(() -> {
            try {
                String result = ValroLix.loadConfigJson(json);
                Log.d("sdk_nfce", "autoLoadConfig: " + result);
            } catch (Exception e) {
                Log.d("sdk_nfce", "autoLoadConfig erro: " + e.getMessage());
            }
        });
    }

    /**
     * Reads only the NFE section, or NFCE when there is no NFE. JSON without either section, or
     * invalid JSON, leaves everything unchanged, because the early return and the catch both skip
     * every write. Keys absent from the section keep their earlier map values.
     */
    private void syncFieldsFromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject nfe = root.has("NFE") ? root.getJSONObject("NFE") :
                    root.has("NFCE") ? root.getJSONObject("NFCE") : null;
            if (nfe == null) return;

            Iterator<String> keys = nfe.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key is copied as is, overwriting the map entry. Numbers, booleans and
                // nested objects are stored as their string form, so {"Ambiente":1} is stored as
                // "1".
                fields.put(key, nfe.optString(key, ""));
            }

            String ufStr = nfe.optString("UF", "");
            // An unknown name makes valueOf throw, which is ignored, so uf keeps its previous
            // value instead of becoming null.
            if (!ufStr.isEmpty()) try {
                this.uf = TspdNFCeType.UF.valueOf(ufStr);
            } catch (Exception ignored) {
            }

            String ambienteStr = nfe.optString("Ambiente", "");
            if (!ambienteStr.isEmpty())
                this.ambiente = "1".equals(ambienteStr) ? TspdNFCeType.Ambiente.PRODUCAO : TspdNFCeType.Ambiente.HOMOLOGACAO;

            // As with UF, an unrecognised model name leaves modeloImpressora unchanged.
            String modeloStr = nfe.optString("ModeloImpressora", "");
            if (!modeloStr.isEmpty()) try {
                this.modeloImpressora = TspdNFCeType.ModeloImpressora.valueOf(modeloStr);
            } catch (Exception ignored) {
            }
            // Called on every sync, whether or not the model changed. It uses whatever model is
            // current, so a REDE_L400 set earlier by the setter starts the SDK again even when the
            // config has no ModeloImpressora.
            startRedeSdk();

            String portaStr = nfe.optString("PortaComunicacao", "");
            // The key loop has already put the port into the map; this only passes it on to the
            // printer manager, and only when it is non-empty.
            if (!portaStr.isEmpty() && tspdPrinterManager != null) tspdPrinterManager.setAddress(portaStr);

            Log.d("sdk_nfce", "syncFieldsFromJson: " + fields.size() + " campos sincronizados");
        } catch (Exception e) {
            Log.d("sdk_nfce", "syncFieldsFromJson erro: " + e.getMessage());
        }
    }

    private String wrapFlatConfig(String configJson) {
        try {
            JSONObject root = new JSONObject(configJson);
            // A config already wrapped in NFE or NFCE passes through. A flat object is wrapped
            // under "NFE", with its slashes unescaped so injectRealPaths still finds the paths.
            // Invalid JSON is returned as given, so the library's loader reports the error.
            if (root.has("NFE") || root.has("NFCE")) return configJson;
            // For example {"CNPJ":"1"} becomes {"NFE":{"CNPJ":"1"}}. Because the section is named
            // NFE, syncFieldsFromJson and injectRealPaths both find it afterwards.
            JSONObject wrapped = new JSONObject();
            wrapped.put("NFE", root);
            Log.d("sdk_nfce", "wrapFlatConfig: JSON plano encapsulado, Go normalizará os campos");
            return wrapped.toString().replace("\\/", "/");
        } catch (Exception e) {
            Log.d("sdk_nfce", "wrapFlatConfig erro: " + e.getMessage());
            return configJson;
        }
    }

    /**
     * Looks in NFE, then NFCE, then the root itself, so flat input works too. An empty or missing
     * port leaves the map and the manager unchanged, and invalid JSON is ignored silently.
     */
    private void syncPortaComunicacao(String configJson) {
        try {
            JSONObject root = new JSONObject(configJson);
            JSONObject nfe = root.has("NFE") ? root.getJSONObject("NFE") :
                    root.has("NFCE") ? root.getJSONObject("NFCE") : root;
            // The lowercase key wins when both are present:
            // {"portaComunicacao":"A","PortaComunicacao":"B"} gives "A". With only the capitalised
            // key, its value is used.
            String porta = nfe.optString("portaComunicacao", nfe.optString("PortaComunicacao", ""));
            if (!porta.isEmpty()) {
                fields.put("PortaComunicacao", porta);
                if (tspdPrinterManager != null) tspdPrinterManager.setAddress(porta);
            }
        } catch (Exception ignored) {
        }
    }

    private void applyField(String field, String value) {
        // Waits for whatever future autoLoadFuture holds at call time, then applies the value on
        // the caller's thread, so values reach the library in the order they are set and before
        // the next call. A setter called before autoLoadConfig swaps the future is not held back
        // by that load. Errors from setField are only logged, so a setter never fails for the
        // caller.
        autoLoadFuture.join();
        try {
            ValroLix.setField(field, value);
            // o valor não é registrado, pois pode ser senha ou token
            Log.d("sdk_nfce", "setField(" + field + ")");
        } catch (Exception e) {
            Log.d("sdk_nfce", "setField(" + field + ") erro: " + e.getMessage());
        }
    }

    /**
     * Applies three rewrites in order: the certificate path from the map, then the files directory
     * prefix, then a default DiretorioLicense when that key is missing. Each later step sees the
     * result of the earlier one.
     */
    private String injectRealPaths(String configJson) {
        String filesDir = context.getFilesDir().getAbsolutePath();

        String caminhoCert = fields.get("CaminhoCertificado");
        if (caminhoCert != null && !caminhoCert.isEmpty()) {
            // Matches the key in any letter case, with any spacing around the colon, and replaces
            // its string value with the map's path under the capitalised key. For example
            // "caminhoCertificado" : "/old/a.pfx" becomes "CaminhoCertificado": followed by the
            // map's path. Nothing changes when the map has no path or an empty one.
            configJson = configJson.replaceAll("(?i)\"caminhoCertificado\"\\s*:\\s*\"[^\"]*\"",
                    "\"CaminhoCertificado\": \"" + caminhoCert + "\"");
        }

        // Replaces a /data/data/<package>/files or /data/user/0/<package>/files prefix with this
        // context's files directory. For example "/data/user/0/x.y/files/license" becomes filesDir
        // + "/license". Only the user 0 form is matched among the /data/user paths.
        configJson = configJson.replaceAll("/data/(data|user/0)/[^/\"]+/files", filesDir);

        // A plain, case-sensitive substring test on the quoted key. A key in another letter case
        // counts as missing, and the key present anywhere in the text counts as present.
        if (!configJson.contains("\"DiretorioLicense\"")) {
            try {
                JSONObject root = new JSONObject(configJson);
                JSONObject nfe = root.has("NFE") ? root.getJSONObject("NFE") :
                        root.has("NFCE") ? root.getJSONObject("NFCE") : null;
                // Flat JSON has no section, so it is returned unchanged, as is invalid JSON
                // through the ignored catch. When the key is added, the whole document is
                // re-serialised by JSONObject.
                if (nfe != null) {
                    nfe.put("DiretorioLicense", filesDir + "/license");
                    configJson = root.toString();
                }
            } catch (Exception ignored) {
            }
        }

        return configJson;
    }

    //---------------------------------------------------------- UTILS

    public CompletableFuture<String> calculaChaveNFCe(String dataEmissao, String uf, String cnpj, String modelo, String serie, String numeroNota, String codigoSistema, String tipoEmissao) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The library takes uf before dataEmissao, the reverse of this method's parameter
                // order; the other arguments keep their order.
                String chave = ValroLix.calculaChaveNFCe(uf, dataEmissao, cnpj, modelo, serie, numeroNota, codigoSistema, tipoEmissao);
                Log.d("sdk_nfce", "calculaChaveNFCe: " + chave);
                return chave;
            } catch (Exception e) {
                Log.d("sdk_nfce", "calculaChaveNFCe erro: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> calculaChaveInutilizacao(String ano, String cpfCnpj, String modelo, String serie, String numeroInicial, String numeroFinal) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Arguments pass through in the order declared. A library exception is logged and
                // rethrown wrapped, so join throws CompletionException with that RuntimeException
                // as cause.
                String chave = ValroLix.calculaChaveInutilizacao(ano, cpfCnpj, modelo, serie, numeroInicial, numeroFinal);
                Log.d("sdk_nfce", "calculaChaveInutilizacao: " + chave);
                return chave;
            } catch (Exception e) {
                Log.d("sdk_nfce", "calculaChaveInutilizacao erro: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    //---------------------------------------------------------- NFCE

    public CompletableFuture<String> statusServico() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Like the other supplyAsync wrappers below, it logs the full result and turns any
                // library exception into an exceptionally completed future.
                String status = ValroLix.statusServico();
                Log.d("sdk_nfce", "statusServico: " + status);
                return status;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro no Status de serviço: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> converterLoteParaXml(String tx2, String versaoEsquema) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Uses the same library call as converterLoteParaJson. Only the second argument
                // differs: an empty string here, "JSON" there.
                String xml = ValroLix.converterTX2ParaXml(tx2, "");
                Log.d("sdk_nfce", "converterLoteParaXml: " + xml);
                return xml;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao converterLoteParaXml: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> converterLoteParaJson(String tx2, String versaoEsquema) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                String json = ValroLix.converterTX2ParaXml(tx2, "JSON");
                Log.d("sdk_nfce", "converterLoteParaJson: " + json);
                return json;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao converterLoteParaJson: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> converterJsonParaXml(String json, String versaoEsquema) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Converts the caller's JSON document to XML through the library.
                String xml = ValroLix.converterJsonParaXml(json);
                Log.d("sdk_nfce", "converterJsonParaXml: " + xml);
                return xml;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao converterJsonParaXml: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> assinarNota(String xml) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The signed document comes back as the future's value.
                String nota = ValroLix.assinarNota(xml);
                Log.d("sdk_nfce", "Nota assinada: " + nota);
                return nota;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao assinar nota: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> enviarNota(String xmlNota) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Sends the given XML through the library's enviarNFCe call and completes with its
                // response.
                String nota = ValroLix.enviarNFCe(xmlNota);
                Log.d("sdk_nfce", "Nota Enviada: " + nota);
                return nota;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao enviar nota: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> enviarNota(String numeroLote, String xmlNota) {
        return enviarNota(xmlNota);
    }

    public CompletableFuture<String> consultar(String chaveNota) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The library looks the note up by the key given and completes with its reply.
                String consulta = ValroLix.consultar(chaveNota);
                Log.d("sdk_nfce", "Consulta: " + consulta);
                return consulta;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao consultar nota: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> cancelar(String chaveNota, String protocolo, String justificativa, String dataHoraEvento, String sequenciaEvento, String fusoHorario, String numeroLote) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The event arguments are passed through in the order declared, ending with
                // fusoHorario.
                String cancela = ValroLix.cancelarNFCe(chaveNota, protocolo, justificativa, dataHoraEvento, sequenciaEvento, fusoHorario);
                Log.d("sdk_nfce", "Cancela: " + cancela);
                return cancela;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao cancelar nota: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    public CompletableFuture<String> inutilizar(String ano, String cnpj, String modelo, String serie, String numeroInicial, String numeroFinal, String justificativa) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // ano and the numeroInicial to numeroFinal range are passed through with the
                // justification, in declared order.
                String inutiliza = ValroLix.inutilizarNFCe(ano, cnpj, modelo, serie, numeroInicial, numeroFinal, justificativa);
                Log.d("sdk_nfce", "Inutiliza: " + inutiliza);
                return inutiliza;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Erro ao inutilizar nota: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Exactly 44 characters, all digits, counts as an access key: the XML is fetched from the
     * library by that key. Anything else, 43 digits or an XML document for instance, is printed as
     * XML directly. A null argument throws inside the task and fails the future. On success the
     * future completes with null.
     */
    public CompletableFuture<Object> imprimir(String chaveNotaOuXmlContingencia) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean isChave = chaveNotaOuXmlContingencia.length() == 44
                        && chaveNotaOuXmlContingencia.matches("[0-9]+");
                String xml = isChave ? ValroLix.getXmlByChave(chaveNotaOuXmlContingencia) : chaveNotaOuXmlContingencia;

                // The model is read when the task runs on the pool thread, not when imprimir is
                // called. A model change in between decides which branch is taken.
                if (this.modeloImpressora == TspdNFCeType.ModeloImpressora.REDE_L400) {
                    String jsonNota = ValroLix.xmlParaJsonNota(xml);
                    new PrinterRede(context).print(jsonNota);
                } else if (this.modeloImpressora == TspdNFCeType.ModeloImpressora.CIELO_LIO) {
                    String jsonNota = ValroLix.xmlParaJsonNota(xml);
                    new PrinterCielo(context).print(jsonNota);
                } else if (this.modeloImpressora == TspdNFCeType.ModeloImpressora.EPSON_TM_P80) {
                    String jsonNota = ValroLix.xmlParaJsonNota(xml);
                    // Passes the current PortaComunicacao map value, which is null if no setter or
                    // config has set it.
                    new PrinterEpson(context, this.PortaComunicacao()).print(jsonNota);
                } else if (this.modeloImpressora == TspdNFCeType.ModeloImpressora.QUIOSQUE_K2) {
                    String jsonNota = ValroLix.xmlParaJsonNota(xml);
                    new PrinterTecToy(context).print(jsonNota);
                } else {
                    // Any other model value, null included, renders the note as ESC/POS bytes and
                    // sends them to the Bluetooth manager at its current address.
                    byte[] escPos = ValroLix.nfCeToESCPos(xml);
                    tspdPrinterManager.printEscPos(escPos);
                }
                Log.d("sdk_nfce", "Imprimir: Nota Impressa");
                return null;
            } catch (Exception e) {
                Log.d("sdk_nfce", "Imprimir: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. A non-Activity context only shows a toast, and
     * that needs a thread with a looper.
     */
    public void selectPrint() {
        if (context instanceof Activity) {
            tspdPrinterManager.selectPrinter((Activity) context);
        } else {
            Toast.makeText(context, "Contexto inválido para selecionar impressora", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A 44-digit key names the file <key>.pdf. Any other input always writes
     * nfce-contingencia.pdf, which replaces the previous file of that name in the directory.
     * Completes with the absolute path of the written file.
     */
    public CompletableFuture<String> gerarPDF(String chaveNotaOuXmlContingencia, String diretorioBaseSalvarPdf) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean isKey = chaveNotaOuXmlContingencia.length() == 44
                        && chaveNotaOuXmlContingencia.matches("[0-9]+");
                String xml;
                String fileName;

                if (isKey) {
                    xml = ValroLix.getXmlByChave(chaveNotaOuXmlContingencia);
                    fileName = chaveNotaOuXmlContingencia + ".pdf";
                } else {
                    xml = chaveNotaOuXmlContingencia;
                    fileName = "nfce-contingencia.pdf";
                }

                // The same library call and argument as enviarEmail's attachment, so both produce
                // the same bytes for the same XML.
                byte[] pdf = ValroLix.imprimir(xml, 80L);
                File dir = new File(diretorioBaseSalvarPdf);
                // A failed mkdirs is not checked here; the FileOutputStream below then throws and
                // the future fails.
                if (!dir.exists()) dir.mkdirs();
                File pdfFile = new File(dir, fileName);
                try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                    fos.write(pdf);
                }
                Log.d("sdk_nfce", "gerarPDF: salvo em " + pdfFile.getAbsolutePath());
                return pdfFile.getAbsolutePath();
            } catch (Exception e) {
                Log.d("sdk_nfce", "gerarPDF erro: " + e.getMessage());
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the other operations. It expects XML, with
     * no key lookup as in gerarPDF. Failures reach the caller as RuntimeException, and success
     * returns null.
     */
    public Void enviarEmail(String destinatario, String assunto, String corpo, String xml) {
        try {
            EmailParams emailParams = new EmailParams();
            emailParams.setDestinatario(destinatario);
            emailParams.setAssunto(assunto);
            emailParams.setCorpo(corpo);

            // The attachment is the PDF rendering that gerarPDF writes to disk for the same input.
            byte[] anexo = ValroLix.imprimir(xml, 80L);
            emailParams.setAnexo(anexo);
            ValroLix.emailNFCe(emailParams);

            Log.d("sdk_nfce", "E-mail enviado com sucesso para o destinatario: " + destinatario);
            return null;
        } catch (Exception e) {
            Log.d("sdk_nfce", "Erro ao enviar e-mail: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a new PrinterManager and listener on each call and prints one fixed line of text. The
     * outcome arrives only through the listener's callbacks, which just log, so the caller learns
     * nothing about success or failure.
     */
    public void printCielo() {
        Log.d("CIELO", "instanciando PrinterManager");
        printerManager = new PrinterManager(context);
        Log.d("CIELO", "instanciando PrinterListener");
        printerListener = new PrinterListener() {
            @Override
            public void onError(Throwable throwable) {
                Log.d("CIELO", String.format("printer error -> %s", throwable.getMessage()));
            }

            @Override
            public void onPrintSuccess() {
                Log.d("CIELO", "print success!");
            }

            @Override
            public void onWithoutPaper() {
                Log.d("CIELO", "printer without paper");
            }
        };

        Integer fonte = 0;
        Integer tamanho = 18;
        HashMap<String, Integer> alignCenter = new HashMap<>();
        alignCenter.put("key_attributes_align", 0);
        alignCenter.put("key_attributes_typeface", fonte);
        alignCenter.put("key_attributes_textsize", tamanho);
        alignCenter.put("key_attributes_marginleft", 20);
        printerManager.printText("Olá vim da lib .aar", alignCenter, printerListener);
    }
}
