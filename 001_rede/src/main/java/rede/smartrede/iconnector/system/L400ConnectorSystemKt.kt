/*
 * List indexes for the IMEI and ICCID reads, and the camera fragment's tag.
 */
@file:JvmName("L400ConnectorSystemKt")

package rede.smartrede.iconnector.system

import androidx.annotation.VisibleForTesting

const val SLOT = 1

const val FIRST_POSITION = 0

@VisibleForTesting
const val startFragment = "startFragment"
