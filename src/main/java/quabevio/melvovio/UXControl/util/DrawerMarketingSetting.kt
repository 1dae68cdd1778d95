/*
 * Declares a private key with the same text as the drawer marketing preference key.
 */
package quabevio.melvovio.UXControl.util

private const val KEY_SHOW_MARKETING = "show_banner_marketing"
