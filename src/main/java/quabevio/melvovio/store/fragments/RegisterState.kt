/*
 * Registration and download states, from not registered through downloaded.
 */
package quabevio.melvovio.store.fragments

enum class RegisterState {
    NotRegistered,
    Registered,
    Downloading,
    Downloaded
}
