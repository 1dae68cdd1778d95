/*
 * Sets this file's JVM class name and declares two private string constants.
 */
@file:JvmName("SubscriptionItemKt")

package quabevio.melvovio.adapters.drawer

private const val FIRST_SHOWN_TIMESTAMP = "FIRST_SHOWN_TIMESTAMP"
private const val FIRST_SHOWN_TIMESTAMP_DRAWER_FILE = "FIRST_SHOWN_TIMESTAMP_DRAWER_FILE"
