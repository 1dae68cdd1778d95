package quabevio.melvovio.fragments.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.ScrollToCharacter;

public class SearchIconView extends FrameLayout implements SendsEvent {
    public SearchIconView(Context context) {
        super(context);
    }

    public SearchIconView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public SearchIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void sendEvent() {
        EventBusLibrary.getDefault().post(new ScrollToCharacter('\u0000'));

    }


}
