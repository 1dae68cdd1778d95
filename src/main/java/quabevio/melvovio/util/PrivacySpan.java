/*
 * Clickable text span drawn underlined in a theme color. Tapping it opens the fixed privacy page
 * through an ACTION_VIEW intent, using the context given to the constructor for both the color and
 * the launch.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import quabevio.melvovio.R;

public class PrivacySpan extends ClickableSpan {

    public static final String URL = "https://www.bible-reader.example/press/privacy.php";

    public Context mActivity;


    public PrivacySpan(Context context) {
        mActivity = context;
    }


    public void updateDrawState(TextPaint ds) {
        ds.setColor(mActivity.getResources().getColor(R.color.olive_tree_green));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(URL));
        mActivity.startActivity(intent);
    }
}
