/*
 * Two failure kinds: no network connection, and an invalid code.
 */
package quabevio.melvovio.store.fragments

internal enum class Failure {
    NoNetwork, InvalidCode
}
