/*
 * Scanner app component, the result extra key, and the result code that CameraFragment accepts.
 */
@file:JvmName("CameraFragmentKt")

package rede.smartrede.iconnector.system

internal const val packageName = "br.com.mibeza.barcode"

internal const val mainActivity = "${packageName}.MainActivity"

internal const val scanResult = "SCAN_RESULT"

internal const val RESULT_CODE = 1
