/*
 * Holds six merchant identification strings as an immutable value type, Serializable so instances
 * can go through Java serialization.
 */
package rede.smartrede.commons

import java.io.Serializable

data class MerchantData(
        val pv: String,
        val logicalNumber: String,
        val companyName: String,
        val cnpj: String,
        val city: String,
        val address: String): Serializable
