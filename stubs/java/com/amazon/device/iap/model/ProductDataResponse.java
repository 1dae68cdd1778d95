/*
 * Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap, not served by Maven Central).
 * There is no Amazon store here: every request is answered NOT_SUPPORTED, nothing is purchased.
 * Only the members the app calls, written from its callers.
 */
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.unavailableSkus = new HashSet<>(unavailableSkus);
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    /** No products are on sale here. */
    public Map<String, Product> getProductData() {
        return Collections.emptyMap();
    }
}
