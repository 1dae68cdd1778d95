package quabevio.melvovio.util.subscriptions

import quabevio.melvovio.R

/**
 * These properties are vars on singleton constants, so changing one affects every user of that
 * constant.
 */
enum class SubscriptionDuration: ISubscriptionDuration {
    OneMonth {
        override var iso8601Key: String = "P1M"
        override var titleRes: Int = R.string.subscription_billing_monthly
    },
    SixMonths {
        override var iso8601Key: String = "P6M"
        override var titleRes: Int = R.string.subscription_billing_semiannual
    },
    OneYear {
        override var iso8601Key: String = "P1Y"
        override var titleRes: Int = R.string.subscription_billing_annual
    },
    Unknown {
        override var iso8601Key: String = "Unknown"
        override var titleRes: Int = R.string.unknown
    };

    companion object {
        /**
         * Creates a SubscriptionDuration from a given culture invariant ISO 8601 key
         * @param iso8601Key The key to use in enum resolution
         * @return The associated enum if found, Unknown otherwise
         */
        fun from(iso8601Key: String): SubscriptionDuration {
            // The comparison is exact and case-sensitive, so "p1m", "P12M" or any unlisted period
            // resolves to Unknown.
            return when(iso8601Key) {
                OneMonth.iso8601Key -> OneMonth
                SixMonths.iso8601Key -> SixMonths
                OneYear.iso8601Key -> OneYear
                else -> Unknown
            }
        }
    }
}
