/*
 * Holds the id-to-price map posted after a store price lookup.
 */
package quabevio.melvovio.iap.events;

import java.util.Map;

public class IapPriceUpdateEvent {
        Map<String, String> list;

        public IapPriceUpdateEvent(Map<String, String> list) {
            this.list = list;
        }

        public Map<String, String> getData() {
            return list;
        }

        /**
         * Looks the id up by its decimal string form; returns null if this update carried no price
         * for it.
         */
        public String getPrice(long appId) {
            String key = Long.toString(appId);
            String price = list.get(key);

            return price;
        }
}
