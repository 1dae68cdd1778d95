package core.otFoundation.application;

import java.lang.ref.WeakReference;

import unnamed.ComparableObject;

/**
 * One registration of a listener for a notification. The listener is held weakly, so a
 * registration does not keep it alive; once it is collected the token is dead and the notification
 * center drops it. A token may be limited to the notifications of one sender (FromSender).
 */
public class otNotificationToken extends ComparableObject {

	protected final WeakReference<ComparableObject> mListener;
	protected WeakReference<ComparableObject> mSender;

	public otNotificationToken(ComparableObject listener) {
		mListener = new WeakReference<ComparableObject>(listener);
	}

	/**
	 * Limits the token to notifications posted by the given sender.
	 */
	public otNotificationToken FromSender(ComparableObject sender) {
		mSender = sender == null ? null : new WeakReference<ComparableObject>(sender);
		return this;
	}

	public boolean IsAlive() {
		return mListener.get() != null;
	}

	/**
	 * Hands the notification to the listener, unless the token is limited to another sender.
	 * @return false when the listener is gone
	 */
	public boolean PostNotification(ComparableObject sender, String notification, ComparableObject args) {
		ComparableObject listener = mListener.get();
		if (listener == null) {
			return false;
		}
		if (mSender != null && mSender.get() != sender) {
			return true;
		}
		listener.HandleNotification(sender, notification, args);
		return true;
	}

	/**
	 * Tokens are equal when they hold the same listener.
	 */
	@Override
	public boolean IsEqual(ComparableObject other) {
		otNotificationToken token = asType(other, otNotificationToken.class);
		return token != null && token.mListener.get() == mListener.get();
	}

	@Override
	public long GetHash(long seed) {
		ComparableObject listener = mListener.get();
		return listener == null ? seed : System.identityHashCode(listener) ^ seed;
	}
}
