/*
 * Parcelable input checked by AuthenticationValidator: amount, optional type and description.
 */
package rede.smartrede.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthenticationRequest(
    val amount: Long,
    val authenticationType: AuthenticationType?,
    val description: String

) : Parcelable
