/*
 * getInstance returns one lazily created shared supplier. That supplier is the nested
 * ManagerViewSupplier, which asks the web text view manager for its main-type view on every call.
 * A directly constructed outer supplier instead creates its own main web text view on the first
 * getWebTextView call. It registers that view with a WindowLocationTracker and returns the same
 * view on every later call.
 */
package unnamed;

import core.otReader.webTextView.otWebTextView;
import core.otReader.webTextView.otWebTextViewManager;

/**
 * Provides the default supplier of reader window objects.
 */
public final class WebTextViewSupplierImpl extends ComparableObject implements WebTextViewSupplier {
    static Lazy2<WebTextViewSupplier> instanceHolder = new Lazy2<>(WebTextViewSupplierImpl::createDefault);

    private WeakList<ReaderWindow> webTextViews;
    private Handler2 viewRegistry;
    private Lazy2<ReaderWindow> lazyView;

    private static WebTextViewSupplier createDefault() {
        return new ManagerViewSupplier();
    }

    /**
     * Gets the default {@link WebTextViewSupplier} object instance.
     */
    public static WebTextViewSupplier getInstance() {
        return instanceHolder.get();
    }

    public WebTextViewSupplierImpl() {
        this.webTextViews = new WeakList<>(ReaderWindow.class);
        this.viewRegistry = new WindowLocationTracker(LongValue.newId());

        // Deferring creation to the lazy holder means no view exists until getWebTextView is first
        // called.
        this.lazyView = new Lazy2<>(this::createView);
    }

    private ReaderWindow createView() {
        otWebTextView result = otWebTextView.Create(LongValue.newId(), otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN);
        // Registration runs inside the lazy factory, so it happens once per supplier no matter how
        // often getWebTextView is called.
        this.viewRegistry.handle(result);
        return result;
    }

    @Override
    public final ReaderWindow getWebTextView(){
        return this.lazyView.get();
    }

    /**
     * Provides an object that supplies reader web tree objects from the
     * web text view manager.
     */
    final static class ManagerViewSupplier extends ComparableObject implements WebTextViewSupplier {
        @Override
        public final ReaderWindow getWebTextView() {
            return otWebTextViewManager.Instance().GetWebTextViewForType(otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN);
        }
    }
}
