package quabevio.melvovio.util.url

/**
 * Kept as a String, while the notification id below is an Int.
 */
private const val TEST_CHANNEL_ID = "657483"

private const val TEST_NOTIFICATION_ID = 657484
