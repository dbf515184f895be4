/*
 * Keeps terminal state in four SharedPreferences files: a per-acquirer file holding a tables
 * version string, a counter file producing transaction sequence numbers, and one file each for an
 * integer ICC status and an EMV data string. The constructor's index only picks the file `prefs`
 * starts on, because each tables-version method reopens `prefs` for the index it receives, so the
 * field keeps the last index used. All writes go through apply(), so they reach disk
 * asynchronously.
 */
package br.com.mibeza.lib

import android.content.Context
import android.content.SharedPreferences
import br.com.mibeza.lib.utils.Util

class Preferences(private val context: Context, acqIndex: Int) {

    /**
     * Per-acquirer file name, built from the index text after it passes through
     * Util.addZeroToAcquirerId; the three tables-version methods rebuild the same name for their
     * own index.
     */
    private val TABACQIDX_PREFERENCES = "table_preferences_" + Util.addZeroToAcquirerId(acqIndex.toString())
    private val COUNT_PREFERENCES = "count_preferences"
    private val TABLES_VERSIONS: String = "loaded_tables_versions"
    private val TRANSACTION_COUNT = "transaction_count"
    private val DEFAULT_TABLES_VERSIONS = "0.0"
    private val ICCSTAT = "icc_last_stat"
    private val EMV_DATA_STAT = "emv_data_stat"
    private val DEFAULT_EMV_DATA_STAT = "Empty"

    private var prefs: SharedPreferences = context.getSharedPreferences(TABACQIDX_PREFERENCES, Context.MODE_PRIVATE)
    private var prefsCount: SharedPreferences = context.getSharedPreferences(COUNT_PREFERENCES, Context.MODE_PRIVATE)
    private var prefsIccStat: SharedPreferences = context.getSharedPreferences(ICCSTAT, Context.MODE_PRIVATE)
    private var prefsEMVData: SharedPreferences = context.getSharedPreferences(EMV_DATA_STAT, Context.MODE_PRIVATE)

    fun setTablesVersion(version: String, tabAcqIndex: Int) {

        prefs = context.getSharedPreferences("table_preferences_" + Util.addZeroToAcquirerId(tabAcqIndex.toString()), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(TABLES_VERSIONS, version)
        editor.apply()
    }

    fun clearTablesVersion(tabAcqIndex: Int){
        prefs = context.getSharedPreferences("table_preferences_" + Util.addZeroToAcquirerId(tabAcqIndex.toString()), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.remove(TABLES_VERSIONS)
        // The key ends up holding DEFAULT_TABLES_VERSIONS, written by setTablesVersion, rather
        // than being absent.
        setTablesVersion(DEFAULT_TABLES_VERSIONS, tabAcqIndex)
    }

    fun getTablesVersion(tabAcqIndex: Int): String? {
        prefs = context.getSharedPreferences("table_preferences_" + Util.addZeroToAcquirerId(tabAcqIndex.toString()), Context.MODE_PRIVATE)
        // Returns "0.0" when no version has been stored for this index.
        return prefs.getString(TABLES_VERSIONS, DEFAULT_TABLES_VERSIONS)
    }

    /**
     * Each call consumes one number: it returns the stored value (1 on first use) and stores the
     * next one.
     */
    fun getTransactionCount(): String {
        var count = prefsCount.getInt(TRANSACTION_COUNT, 1)

        val editor = prefsCount.edit()
        editor.putInt(TRANSACTION_COUNT, count + 1)
        editor.apply()

        var result = count.toString()

        val builder = StringBuilder()
        // The inclusive range pads to five digits, so 7 gives four zeros and "00007", while 12345
        // gives an empty range; values over five digits come back unpadded.
        for (i in result.length..4) {
            builder.append("0")
        }
        builder.append(result)

        return builder.toString()
    }

    fun getIccStat(): Int {
        prefsIccStat = context.getSharedPreferences(ICCSTAT, Context.MODE_PRIVATE)
        // Reads 0 when no status has been stored.
        return prefsIccStat.getInt(ICCSTAT, 0)
    }

    fun setIccStat(iccStat: Int) {
        prefsIccStat = context.getSharedPreferences(ICCSTAT, Context.MODE_PRIVATE)
        val editor = prefsIccStat.edit()
        editor.putInt(ICCSTAT, iccStat)
        editor.apply()
    }

    fun getEmvData(): String? {
        prefsEMVData = context.getSharedPreferences(EMV_DATA_STAT, Context.MODE_PRIVATE)
        // Reads "Empty" when no EMV data has been stored.
        return prefsEMVData.getString(EMV_DATA_STAT, DEFAULT_EMV_DATA_STAT)
    }

    fun setEmvData(emvData: String) {
        prefsEMVData = context.getSharedPreferences(EMV_DATA_STAT, Context.MODE_PRIVATE)
        val editor = prefsEMVData.edit()
        editor.putString(EMV_DATA_STAT, emvData)
        editor.apply()
    }
}
