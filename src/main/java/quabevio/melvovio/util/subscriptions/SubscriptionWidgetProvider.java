package quabevio.melvovio.util.subscriptions;

import android.content.Context;

import org.json.JSONObject;

/**
 * The base of the providers built from one location object of the subscription marketing feed:
 * it holds the location's "id" (-1 when missing) and "layout" (null when missing); each provider
 * decides whether its widget is shown.
 */
public abstract class SubscriptionWidgetProvider {
    private final int id;
    private final String layout;

    public SubscriptionWidgetProvider(JSONObject jsonObject) {
        id = jsonObject.optInt("id", -1);
        layout = jsonObject.optString("layout", null);
    }

    public int getId() {
        return id;
    }

    public String getLayout() {
        return layout;
    }

    public abstract boolean shouldShowWidget(Context context);
}
