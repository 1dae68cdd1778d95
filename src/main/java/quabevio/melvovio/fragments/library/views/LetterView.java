/*
 * A text view holding one character; when sendEvent is called, it posts a ScrollToCharacter event
 * carrying that character on the library event bus.
 */
package quabevio.melvovio.fragments.library.views;

import android.content.Context;
import android.util.AttributeSet;

import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.ScrollToCharacter;

public class LetterView extends BaseTextView implements SendsEvent {
    private char mChar;

    public LetterView(Context context) {
        super(context);
    }

    public LetterView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setChar(char character) {
        mChar = character;
    }

    @Override
    public void sendEvent() {
        // The character is read at send time, so a later setChar changes what is posted.
        EventBusLibrary.getDefault().post(new ScrollToCharacter(mChar));

    }


}
