package quabevio.melvovio.messaging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import quabevio.melvovio.activities.QuabeVioMainActivity;

/**
 * Opened from a push notification with the message's payload as extras. Brings up the main
 * activity, handing it the payload's "url" (if any) as a push URL to follow, and closes.
 */
public class MessagingIntentHandlerActivity extends Activity
{
    // The action and extra QuabeVioMainActivity reads for a URL from a push message.
    static final String HANDLE_PUSH_URL = "HANDLE_PUSH_URL";
    // The extra key that marks an intent as coming from a message.
    public static final String INTENT_TYPE_MESSAGING = "INTENT_TYPE_MESSAGING";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent main = new Intent(this, QuabeVioMainActivity.class);
        Bundle extras = getIntent().getExtras();
        String url = extras == null ? null : extras.getString("url");
        if (url != null)
        {
            main.setAction(HANDLE_PUSH_URL);
            main.putExtra("push_url", url);
        }
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }
}
