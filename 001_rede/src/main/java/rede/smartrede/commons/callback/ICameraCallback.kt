/*
 * Single-method listener that receives a camera result as a string.
 */
package rede.smartrede.commons.callback

interface ICameraCallback {
    fun onResultCamera(result: String)
}
