/*
 * Lets a child fragment ask its host to close without knowing the host's type;
 * MessagingDialogFragment implements it and hands itself to its detail fragment.
 */
package quabevio.melvovio.messaging;

public interface Dismissable {
    void dismissFragment();
}
