/*
 * Link handling tied to one message. On every touch it records in otSessionStatus the message id
 * ("-1" when there is no message) and "message" as the store source. It then lets
 * LinkMovementMethod handle the event, and marks the message read when a handled touch ends in
 * ACTION_UP.
 */
package quabevio.melvovio.messaging;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import core.otFoundation.logging.otSessionStatus;

import unnamed.MessageItem;

public class DetailedMessageLinkMovementMethod extends LinkMovementMethod  {

    private MessageItem message;

    public DetailedMessageLinkMovementMethod(MessageItem message) {
        this.message = message;
    }

    /**
     * Returns a new object on every call, not a shared instance.
     */
    public static DetailedMessageLinkMovementMethod Instance(MessageItem message) {
        return new DetailedMessageLinkMovementMethod(message);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        String id = "-1";
        if( message != null )
            id = message.getId();
        // These keys are written before the base class runs, so they are set on every touch event,
        // including down and move, not only on taps.
        otSessionStatus.Instance().LogStateForKeyAsString("store_linked_from_message_id", id);
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "message");
        boolean result = super.onTouchEvent(widget, buffer, event);
        int action = event.getAction();
        // result is true when the base class consumed the event, such as releasing a finger on a
        // link span. This call passes 3 to markRead.
        if (result && action == MotionEvent.ACTION_UP && message != null) {
            message.markRead(3);
        }
        return result;
    }

}
