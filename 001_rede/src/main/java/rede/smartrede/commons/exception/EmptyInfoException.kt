/*
 * An exception whose message comes only from the overriding property, and that message may be
 * null.
 */
package rede.smartrede.commons.exception

class EmptyInfoException(override val message: String?) : Exception()
