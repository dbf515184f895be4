package rede.smartrede.sdk

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelable authentication result. secondEncryptedPwd is mutable and defaults to null.
 */
@Parcelize
data class AuthenticationResponse(
    val status: AuthorizationStatus,
    val trackTwoData: String,
    val tagList: Map<String, String>,
    val encryptedPwd: String,
    var secondEncryptedPwd: String? = null


) : Parcelable
