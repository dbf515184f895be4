/*
 * Holds one application-level Context, set once through init; a second call throws, and reading
 * appContext before init fails.
 */
package rede.smartrede.commons.di

import android.content.Context

object SdkComponent {
    lateinit var appContext: Context


    @Synchronized
    @Throws(IllegalStateException::class)
    fun init(context: Context) {
        if (::appContext.isInitialized) {
            throw IllegalStateException("Already initialized!")
        }
        appContext = context.applicationContext
    }
}
