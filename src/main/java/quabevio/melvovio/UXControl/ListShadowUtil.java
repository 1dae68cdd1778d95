package quabevio.melvovio.UXControl;

import android.view.View;
import android.widget.RelativeLayout;

public class ListShadowUtil
{
    /**
     * Shadow heights are set from item counts, not pixels. The upper shadow equals
     * firstVisibleItem, and the lower equals the count of items hidden below, for example 20 total minus 18
     * visible = 2. Each is changed only when its count is at most distanceToScroll.
     */
    public static void handleScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int distanceToScroll, View upperShadow, View lowerShadow)
    {
        if ( firstVisibleItem <= distanceToScroll )
        {
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams)upperShadow.getLayoutParams();
            layParams.height = firstVisibleItem;
            upperShadow.setLayoutParams(layParams);
            upperShadow.requestLayout();
        }

        int delta = totalItemCount - firstVisibleItem - visibleItemCount;
        if ( delta <= distanceToScroll )
        {
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams)lowerShadow.getLayoutParams();
            layParams.height = delta;
            lowerShadow.setLayoutParams(layParams);
            lowerShadow.requestLayout();
        }
    }
}
