/*
 * Shows the results of one related-content query as a list under a header whose layout is picked
 * from the query's item type, and keeps that list in step with the verse range tracked for window
 * 1. The constructor wires the adapter, registers for location events, sets up the header and runs
 * a first location check. Later location events are posted to the main thread; for location-based
 * queries they rewrite the query's location and restart the loader. The adapter reports loading
 * state back through onLoading, and reload only restarts the loader while idle and attached. Item
 * taps are dispatched by item kind to tag lists, notes, the store, document views or a nested
 * controller.
 */
package quabevio.melvovio.relatedcontent.controllers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.loader.app.LoaderManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.fragments.NoteEditFragment
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.lookup.LookupListFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.IFeedCallback
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import com.flurry.android.FlurryAgent

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.logging.otSessionStatus
import core.otRelatedContent.entity.ICrossReference
import core.otRelatedContent.entity.IRCEntity
import core.otRelatedContent.items.IMediaItem
import core.otRelatedContent.items.IRCBookContent
import core.otRelatedContent.items.IRCItem
import core.otRelatedContent.items.RCAddNoteItem
import core.otRelatedContent.items.RCAnnotation
import core.otRelatedContent.items.RCBookResult
import core.otRelatedContent.items.RCLookupItem
import core.otRelatedContent.items.RCStoreItem
import core.otRelatedContent.items.RCUserTag
import core.otRelatedContent.query.IRCLocationQuery
import core.otRelatedContent.query.IRCQuery
import core.otRelatedContent.query.RCBibleInfoQueryLocation
import core.otRelatedContent.results.IRCSection

import de.greenrobot.event.EventBus

import unnamed.BookNames
import unnamed.VerseResolver
import unnamed.Location
import unnamed.LocatedRelatedItem
import unnamed.ComparableObject
import unnamed.CancelToken
import unnamed.LocationListener
import unnamed.LocationRangeSnapshot
import unnamed.WindowLocationTrackerRegistry
import unnamed.ServiceUrls

/**
 * The header layout is computed inside the superclass constructor call, before any instance field
 * exists, so it comes from a companion function that takes the fragment and source as arguments.
 */
class RCQueryController(_parent: NavigationFragment, private val _source: IRCQuery) :
        RCControllerBase<RelativeLayout, ViewGroup>(_parent, configureHeaderResource(_parent, _source), R.layout.rc_listview),
        LifecycleObserver,
        RCQueryAdapter.RCItemHandler,
        IFeedCallback,
        LocationListener{
    /**
     * Generated once and kept for the controller's lifetime, so every reload restarts the same
     * loader slot in the parent's loader manager instead of adding a new one.
     */
    private val _reloadId = LoaderCallbacksUtil.generateID()
    /**
     * Location events are re-posted through this handler so that locationChanged, which changes
     * view visibility and restarts loaders, runs on the main thread.
     */
    private val _mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Looked up once in init; locationChanged always switches this list and the empty message as a
     * pair, one visible and the other gone.
     */
    private var _recyclerView : RecyclerView
    private var _emptyTextView : TextView

    /**
     * Set from the adapter through onLoading. While it is true, reload does nothing, so a location
     * change that arrives during a load is dropped rather than queued.
     */
    private var _isLoading = false

    /**
     * False while the constructor runs, so the first location check never pops a controller.
     */
    private var _initialized = false

    /**
     * The order matters: views and adapter must exist before locationChanged, because reload casts
     * _recyclerView.adapter, and _initialized is set last so the first check can show the empty
     * message but never pop.
     */
    init{
        _recyclerView = getContentView().findViewById(R.id.recycler_view)
        _emptyTextView = getContentView().findViewById(R.id.empty_message)
        _recyclerView.adapter = RCQueryAdapter(_parent.context, this, _source)
        _recyclerView.layoutManager = LinearLayoutManager(_parent.context)

        // follow location changes of window 1
        val tracker = WindowLocationTrackerRegistry.getInstance().getTracker(1)
        // Registered here and removed in onPopped; until then every tracker event reaches
        // LocationChanged.
        tracker.addLocationListener(this)

        configureHeaderControls(_parent, getHeaderId())
        // The range may be null; both ends then arrive as null and the first check only shows the
        // empty message.
        val range = tracker.getCurrentLocationRange()
        locationChanged(range?.getStart()?.getVerseLocation(), range?.getEnd()?.getVerseLocation())
        _initialized = true
    }

    private fun locationChanged(start: otVerseLocation?, end: otVerseLocation?){
        // Entity and lookup sources do not depend on the verse range, so they reload and show the
        // list whatever start and end are, even when both are null.
        if (_source is IRCEntity || _source is RCLookupItem) {
            _recyclerView.visibility = View.VISIBLE
            _emptyTextView.visibility = View.GONE
            reload()

        }else{
            // A usable range needs both ends. A source that is not an IRCLocationQuery gets its
            // list shown here but is not reloaded.
            if(start != null && end != null){
                _recyclerView.visibility = View.VISIBLE
                _emptyTextView.visibility = View.GONE

                if(_source is IRCLocationQuery) {
                    var headerPart : BookNames? = null
                    // A positive id is looked up in the library's cache to get the document's own
                    // header part. When the id is zero or less, the book is not cached or it has
                    // no info, the default resolver is used instead.
                    if(start.getId() > 0){
                        val library = otLibrary.getInstance()
                        val book = library.getDocumentCached(start.getId())
                        val book_info = book?.getBookInfo()
                        headerPart = book_info?.getHeaderPart()
                    }
                    val resolver = headerPart ?: VerseResolver.getDefault()
                    // SetLocation changes the shared source before reload, so the loader restarted
                    // next reads the new range.
                    val location = RCBibleInfoQueryLocation(resolver, start, end)
                    (_source as IRCLocationQuery).SetLocation(location)

                    reload()
                }
            }else{
                _recyclerView.visibility = View.GONE
                _emptyTextView.visibility = View.VISIBLE
                // no location: leave this controller unless it is the root or still being built
                if (_initialized && _parent.controllerDepth() > 1) {
                    if (_parent.rootController() != this) {
                        _parent.popController()
                    }
                }
            }
        }

    }
    fun reload() {
        // restartLoader drops any running loader with this id and starts a new one, with the
        // adapter as its callbacks. The cast requires the adapter to implement LoaderCallbacks.
        if (!_isLoading && _parent.context != null && !_parent.isDetached)
            _parent.loaderManager.restartLoader(_reloadId, null, _recyclerView.adapter as LoaderManager.LoaderCallbacks<Any?>)

    }

    /**
     * Called by the adapter through RCItemHandler, which received this controller in init; it is
     * the only writer of _isLoading.
     */
    override fun onLoading(isLoading: Boolean) {
        _isLoading = isLoading
    }

    /**
     * Stops tracker events from reaching a controller that has left the navigation stack.
     */
    override fun onPopped() {
        WindowLocationTrackerRegistry.getInstance().getTracker(1).locationListeners.remove(this)
    }


    /**
     * Runs only if this observer is attached to a Lifecycle. The feed registration made here is
     * undone in onDestroy, and while registered, onFinished may trigger a reload.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(){
        SubscriptionMarketingFeed.registerListener(this)

    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        SubscriptionMarketingFeed.unregisterListener(this)

    }

    /**
     * Same as the three-argument form with no popup anchor view.
     */
    override fun onItemClicked(item: IRCItem, position : Int) {
        onItemClicked(item, null, position)
    }

    /**
     * The checks run in a fixed order and most branches return on a match. An IRCQuery that is not
     * a book result containing content class 14, or whose first content has no location, falls
     * through to buildController and opens as a nested controller.
     */
    override fun onItemClicked(item: IRCItem, popupTarget: View?, position : Int) {
        // A tag opens the annotations pager filtered by the tag id, passed as a string, and titled
        // with the tag's title.
        if ((item is RCUserTag)) {
            val frag = getParent()
            val args = Bundle()
            val annootation = item
            val id = annootation.GetTagId().toString()
            args.putInt(FragmentTargetContainers.TargetKey, frag.targetContainer)
            args.putString("FilterTag", id)
            args.putLong("AnnotationTypeId", 273L)
            args.putBoolean("Tags", true)
            args.putString("Title", annootation.GetTitle())

            frag.container.push(AnnotationsPagerFragment::class.java, args, frag)
            return
        }

        // Loads only the first section and its first data item. If that item has a Location, the
        // branch returns even when no title can be found and nothing is opened.
        if (item is IRCQuery && (item as? RCBookResult)?.GetContentClasses()?.contains(14) == true) {
            // open the first book content of the result directly when it has a location
            val sections = (item as RCBookResult).GetSections(CancelToken.instance)
            val section: IRCSection? = if (sections != null && sections.Length() != 0) sections.GetAt(0) else null
            if (section != null) {
                val data = section.LoadData(1, CancelToken.instance)
                val first = if (data != null && data.Length() != 0) data.GetAt(0) else null
                val content: IRCBookContent? = first as? IRCBookContent
                val location = (content?.GetLocation() as? Location)
                if (location != null) {
                    var title: String? = content?.GetTitle()
                    val docLocation = ComparableObject.asType(content?.GetLocation(), Location::class.java)
                    if (title == null) {
                        title = content?.GetDocument()?.abbreviatedTitle
                    }
                    if (docLocation != null && title != null) {
                        openDocument(docLocation, title)
                    }
                    return
                }
            }
        }

        // Any IRCQuery, or a media item of type 1, becomes a new controller. The event lets the
        // NavigationFragment present it rather than this controller pushing it directly.
        val query = buildController(item)
        if (query != null) {
            EventBus.getDefault().post(NavigationFragment.PresentEvent(this, query))
            return
        }

        val xref = ComparableObject.asType(item, ICrossReference::class.java)
        if (xref != null) {
            // The start is preferred and the end is used only when the start is null.
            val loc = xref.GetStart() ?: xref.GetEnd()
            // The !! throws if the cross reference has neither a start nor an end.
            var book = otLibrary.getInstance().getDocumentCached(loc!!.verse)
            // If the target book is not cached or its info is not ready, the library's first
            // document is used and its product id is written into the location.
            if (book == null || !book.isBookInfoReady) {
                book = otLibrary.getInstance().firstDocument
                loc.setId(book.productId)
            }
            // The id passed on follows the same start-then-end preference and stays -1 when
            // neither exists.
            var _id: Long = -1
            val id_loc = xref.GetStart()
            if (id_loc != null) {
                _id = id_loc.verse
            } else {
                val end_loc = xref.GetEnd()
                if (end_loc != null) {
                    _id = end_loc.verse
                }
            }
            openDocument(loc, xref.GetTitle(), book, popupTarget, _id)
            return
        }

        // A search hit is opened at its own text location with its title.
        val searchItem = ComparableObject.asType(item, LocatedRelatedItem::class.java)
        if (searchItem != null) {
            // search hit contains a text location
            val loc = searchItem.getLocation()
            val title = searchItem.GetTitle()
            openDocument(loc, title)
            return
        }

        // The title falls back to the document's abbreviated title. Nothing opens if the location
        // or the title is still missing, but the branch returns either way.
        val content = ComparableObject.asType(item, IRCBookContent::class.java)
        if (content != null) {
            var title: String? = content.GetTitle()
            val loc = ComparableObject.asType(content.GetLocation(), Location::class.java)

            if (title == null) {
                title = content.GetDocument()?.abbreviatedTitle
            }

            if (loc != null && title != null) {
                openDocument(loc, title)
            }
            return
        }

        // A store item with a URL logs an analytics event with the link, records the store source
        // in the session status, and launches StoreFragment with the service store URL joined to
        // the item's URL. A null URL does nothing.
        val storeItem = ComparableObject.asType(item, RCStoreItem::class.java)
        if (storeItem != null) {
            val url = storeItem.GetUrl()
            if(url != null){
                FlurryAgent.logEvent("Resource Guide - Open Store Link", object : HashMap<String, String>() {
                    init {
                        put("store_link", url)
                    }
                })
                val bundle = Bundle()
                bundle.putInt("WindowID", 1)
                bundle.putInt("page", 0)
                bundle.putString("json_url", ServiceUrls.storeUrl() + url)

                otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "resourceGuide")
                OTFragmentActivity.launch(_parent.activity, StoreFragment::class.java, bundle)
            }
            return
        }

        // Opens NoteEditFragment on the existing annotation id, in the parent's target container.
        val annootation = ComparableObject.asType(item, RCAnnotation::class.java)
        if (annootation != null) {
            val frag = getParent()
            val id = annootation.GetAnnotationId()
            val args = Bundle()
            args.putLong("AnnotationId", id)
            args.putString("AnnotationType", "Note")
            args.putInt(FragmentTargetContainers.TargetKey, frag.getTargetContainer())
            args.putInt("WindowID", 1)
            frag.container.push(NoteEditFragment::class.java, args, frag)
        }

        // An add-note item opens NoteEditFragment with AnnotationId -2 instead of an existing id,
        // but only while window 1's web text view reports a current range. Otherwise an error
        // toast is shown if the fragment is still attached.
        if((ComparableObject.asType(item, RCAddNoteItem::class.java) != null )) {
            val view = EPubWindowManager.Instance().getView(1)
            val webfrag = view?.webFragment
            val range = webfrag?.getWebTextView()?.GetCurrentLocationRange()

            if (range != null) {
                val frag = getParent()
                val args = Bundle()
                args.putLong("AnnotationId", -2)
                args.putString("AnnotationType", "Note")
                args.putInt(FragmentTargetContainers.TargetKey, frag.getTargetContainer())
                args.putInt("WindowID", 1)
                frag.container.push(NoteEditFragment::class.java, args, frag)
            } else {
                if (_parent != null && !_parent.isDetached) {
                    Toast.makeText(_parent.context, R.string.unknown_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * A query is checked before a media item, so an item that is both becomes a query controller.
     * Media of any type other than 1, and every other item, yields null.
     */
    private fun buildController(item : IRCItem) : NavigationFragment.Controller<*, *>? {
        val query = ComparableObject.asType(item, IRCQuery::class.java)
        if(query != null ) {
            return RCQueryController(_parent, query)
        }
        val mediaItem = ComparableObject.asType(item, IMediaItem::class.java)
        if(mediaItem != null && mediaItem.GetMediaType() == 1){
            return RCImageController(_parent, mediaItem)
        }

        return null
    }
    companion object{
        /**
         * The returned layout id is what configureHeaderControls later switches on through
         * getHeaderId(). Book-with-title shares the plain item header, and any type outside the
         * listed cases yields 0.
         */
        private fun configureHeaderResource(fragment : NavigationFragment, source: IRCQuery) : Int {
            when(RCQueryAdapter.RCItemType.from(source)){
                RCQueryAdapter.RCItemType.Item -> return HeaderConfigurationUtil.configureHeaderResourceItem(fragment, source)
                RCQueryAdapter.RCItemType.Book -> return HeaderConfigurationUtil.configureHeaderResourceBook(fragment, source)
                RCQueryAdapter.RCItemType.Media -> return HeaderConfigurationUtil.configureHeaderResourceMedia(fragment, source)
                RCQueryAdapter.RCItemType.Note -> return HeaderConfigurationUtil.configureHeaderResourceNote(fragment, source)
                RCQueryAdapter.RCItemType.Search -> return HeaderConfigurationUtil.configureHeaderResourceSearch(fragment, source)
                RCQueryAdapter.RCItemType.Store -> return HeaderConfigurationUtil.configureHeaderResourceStore(fragment, source)
                RCQueryAdapter.RCItemType.Xrefs -> return HeaderConfigurationUtil.configureHeaderResourceXrefs(fragment, source)
                RCQueryAdapter.RCItemType.Entity -> return HeaderConfigurationUtil.configureHeaderResourceEntity(fragment, source)
                RCQueryAdapter.RCItemType.Header -> return HeaderConfigurationUtil.configureHeaderResourceHeader(fragment, source)
                RCQueryAdapter.RCItemType.BookWithTitle -> return HeaderConfigurationUtil.configureHeaderResourceItem(fragment, source)
                RCQueryAdapter.RCItemType.AddNote -> return HeaderConfigurationUtil.configureHeaderResourceAddNote(fragment, source)
                RCQueryAdapter.RCItemType.Fragment -> return HeaderConfigurationUtil.configureHeaderResourceFragment(fragment, source)
                RCQueryAdapter.RCItemType.Unknown -> return HeaderConfigurationUtil.configureHeaderResourceUnknown(fragment, source)
                else -> {}
            }
            return 0
        }

    }
    /**
     * The start comes from the display verse and the end from the end verse. Both are read on the
     * main thread, when the posted runnable runs.
     */
    override fun LocationChanged(location: LocationRangeSnapshot) {
       _mainThreadHandler.post(object: Runnable{
            override fun run() {
                locationChanged(location.getDisplayVerse(true), location.getEndVerse());
            }
       })

    }
    /**
     * Wires back buttons and titles for each known header layout; any other layout, including the
     * 0 fallback, gets no wiring.
     */
    private fun configureHeaderControls(fragment : NavigationFragment, header_id : Int){
        when(header_id){
            // Back returns through the parent fragment, and the note title shows the source's
            // title.
            R.layout.nux_toolbar_generic_no_options -> {
                (getHeaderView() as ViewGroup).findViewById<View>(R.id.back).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        _parent.onBackPressed();
                    }
                })
                (getHeaderView() as ViewGroup).findViewById<TextView>(R.id.note_title).apply{
                    setText(_source.GetTitle())
                }
            }
            // Tapping the title opens the lookup list: on a phone as a full activity with WindowID
            // 4 in the activity container, otherwise as a popup. The title text is replaced by the
            // TOPIC argument when one is present.
            R.layout.nux_toolbar_related_content_lookup_split,
            R.layout.nux_toolbar_lookup_activity -> {
                val bundle = getParent().getArguments()
                val headerView = getHeaderView()
                val title = headerView.findViewById<TextView>(R.id.title)
                val back = headerView.findViewById<View>(R.id.back)
                title.setOnClickListener {
                    val args = Bundle()
                    if(UIUtils.isPhone()){
                        args.putInt("WindowID", 4)
                        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)

                        OTFragmentActivity.launch(
                            getParent().activity,
                            LookupListFragment::class.java,
                            args
                        )
                    }else{
                        OTFragmentPopup.launch(
                            getParent().activity,
                            LookupListFragment::class.java,
                            args,
                            true
                        )
                    }
                }

                back.setOnClickListener {
                    _parent.onBackPressed();
                }

                if(bundle != null){
                    val topic = bundle.getString("TOPIC")

                    if(topic != null){
                        title.setText(topic)
                    }
                }
            }
            // Back returns through the parent fragment and the title shows the source's title.
            R.layout.nux_toolbar_related_content_secondary -> {
                getHeaderView()?.apply{
                    (this as RelativeLayout).apply{
                        (this.findViewById<FrameLayout>(R.id.back)).apply{(this as FrameLayout).apply {
                            setOnClickListener {
                                _parent.onBackPressed();
                            }
                        }}

                        (this.findViewById<BaseTextView>(R.id.title)).apply{(this as TextView).apply{
                            setText(_source.GetTitle() )
                        }}
                    }
                }}
            // In this layout the back button may be missing. The title is set only when the back
            // button is found.
            R.layout.nux_toolbar_related_content_split -> {
                getHeaderView()?.apply{
                    (this as RelativeLayout).apply{
                        var backBtn = (this.findViewById<FrameLayout?>(R.id.back))
                        if(backBtn != null){
                            backBtn.apply{(this as FrameLayout).apply {
                                setOnClickListener {
                                    _parent.onBackPressed();
                                }
                            }}

                            (this.findViewById<BaseTextView>(R.id.title)).apply{(this as TextView).apply{
                                setText(_source.GetTitle() )
                            }}
                        }
                    }
                }}
            // The title is the source's title once controllers are stacked, and the TOPIC argument
            // at depth 0. The back button is made visible only when there is something to return
            // to: for example, depth 0 with a single container element leaves it as the layout
            // defines it.
            R.layout.nux_toolbar_related_content_lookup_popup -> {
                val bundle = getParent().getArguments()
                val headerView = getHeaderView()
                val stackDepth = fragment.controllerDepth()
                val containerSize = getParent().container.numberElements()
                val title = headerView.findViewById<BaseTextView>(R.id.title)
                if(stackDepth > 0){
                    title.setText(_source.GetTitle())
                }else if(bundle != null){
                    title.setText(bundle.getString("TOPIC"))
                }
                if(stackDepth > 0 || containerSize > 1){
                    val backButton = headerView.findViewById<FrameLayout>(R.id.back)
                    backButton.visibility = View.VISIBLE
                    backButton.setOnClickListener {
                        _parent.onBackPressed();
                    }
                }
            }
        }
    }



    /**
     * Reloads when the subscription feed finishes, but only while the list is showing rather than
     * the empty message.
     */
    override fun onFinished(feed: SubscriptionMarketingFeed?) {
        if( _recyclerView.visibility == View.VISIBLE) {
            reload()
        }
    }
}
