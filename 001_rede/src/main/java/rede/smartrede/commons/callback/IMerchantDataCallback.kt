/*
 * Listener told either of received merchant data, with three optional version strings defaulting
 * to null, or of an error message.
 */
package rede.smartrede.commons.callback

import rede.smartrede.commons.MerchantData

interface IMerchantDataCallback {
    fun onMerchantDataReceived(merchantData: MerchantData, sdkVersion: String? = null, rfalVersion: String? = null, androidVersion: String? = null)
    fun onMerchantDataError(errorMessage: String)
}
