/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package rede.smartrede.commons.di

interface InjectorModule {
}
