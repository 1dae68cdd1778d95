/*
 * Connects a web page that renders book text to the native reader for one window. JSON events from
 * the page's scripts are queued as JavascriptEventTask objects on a ThrottledTaskRunner, parsed,
 * and routed by name to methods such as PageLoaded, FetchContent and _handleLocationUpdate. In the
 * other direction, every page change is sent as a script through RunJavascriptOnPage: loading
 * blocks of a book, CSS, theme, highlights, notes and search hits. ChangeLocation validates a
 * target against the open book, updates history and starts a cancellable LocationChangeTask, and
 * the page later confirms the new range through location events. mLock guards the product id and
 * the two location ranges, and _tasksLock guards the task runner and the pending location-change
 * token. Notifications registered in RegisterForNotifications keep settings CSS, theme,
 * annotations and usage timeouts on the page current.
 */
package core.otReader.webTextView;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otBook.util.otWindowLocationRange;
import core.otFoundation.application.android.IoC;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.css.otStylesheet;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.tasks.otTask;
import core.otReader.readerSettings.otColorThemer;

import org.apache.commons.lang3.StringUtils;

import unnamed.AnchorRefsTable;
import unnamed.AnchorRepository;
import unnamed.AppData;
import unnamed.Annotation;
import unnamed.AttributeMap;
import unnamed.Block;
import unnamed.BlockCache;
import unnamed.BlockRepository;
import unnamed.Book;
import unnamed.BookContextMigrator;
import unnamed.BookSettings;
import unnamed.Bookmark;
import unnamed.Bounds;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.DailyReadingButton;
import unnamed.DailyReadingManager;
import unnamed.DefaultValueMap;
import unnamed.DisplaySettings;
import unnamed.EPubVerseIndex;
import unnamed.HistoryContentEvent;
import unnamed.HistoryEvent;
import unnamed.HistoryEventStore;
import unnamed.HistoryManager;
import unnamed.HistoryTarget;
import unnamed.Pen;
import unnamed.Hyperlink;
import unnamed.HtmlFragmentRenderer;
import unnamed.JsonArrayValue;
import unnamed.JsonConvertible;
import unnamed.JsonConverter;
import unnamed.JsonFactory;
import unnamed.JsonObjectValue;
import unnamed.JsonPrimitive;
import unnamed.JsonValue;
import unnamed.LemmaCollector;
import unnamed.LibraryDocument;
import unnamed.LinkedQueue;
import unnamed.LocationRangeSnapshot;
import unnamed.LocationChangeTask;
import unnamed.LocationListener;
import unnamed.LongValue;
import unnamed.ManifestEntry;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.ParsingItem;
import unnamed.PcList;
import unnamed.ReaderWindow;
import unnamed.RecentTextLocation;
import unnamed.ReferenceBase;
import unnamed.Location;
import unnamed.SettingsManager;
import unnamed.SelectionInfo;
import unnamed.SortableList;
import unnamed.Spine;
import unnamed.SyncTaskDescriptor;
import unnamed.DataSetDescriptor;
import unnamed.Task;
import unnamed.ThrottledTaskRunner;
import unnamed.TextSequence;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.UsageManager;
import unnamed.UsageStore;
import unnamed.WebTextViewScripts;
import unnamed.WorkspaceManager;

public class otWebTextView extends ComparableObject implements JsonConvertible,
                                                               LocationListener,
                                                               ReaderWindow
{

	/**
	 * Queued unit of work that holds the raw JSON text posted by the page. doTask parses it and
	 * passes each event to the owning otWebTextView, so page events run on the view's task runner
	 * and not on the caller's thread.
	 */
	static final class JavascriptEventTask extends ComparableObject  implements Task
	{
		private otWebTextView webTextView;
		private String eventName;

		public JavascriptEventTask(otWebTextView webTextView, String eventName)
		{
			this.webTextView = webTextView;
			this.eventName = eventName;
		}

		@Override
		public final void doTask(CancelToken cancelToken)
		{
			// The constructor argument named eventName holds the whole JSON payload. It is either
			// one event object or an array of event objects.
			JsonValue json = JsonFactory.parse(eventName);

			JsonObjectValue jsonDict = ComparableObject.asType(json, JsonObjectValue.class);
			// A single object is one event. It needs an mName string and may carry an mData value.
			if (jsonDict != null)
			{
				this.dispatchJsonEvent(jsonDict, cancelToken);
				return;
			}
			//if we have an array, then dispatch as if each item were an event
			JsonArrayValue jsonArray = ComparableObject.asType(json, JsonArrayValue.class);
			// Input that parses to neither an object nor an array is dropped without logging.
			if (jsonArray != null)
			{
				int length2 = jsonArray.array.length();
				for (int x2 = 0; x2 < length2; x2++)
				{
					// dispatchJsonEvent returns at once for a null entry, so a bad item does not
					// stop the rest of the array.
					JsonObjectValue jsonEvent = jsonArray.getObject(x2);
					this.dispatchJsonEvent(jsonEvent, cancelToken);
				}
			}
		}

		/**
		 * Reads the event name from mName and its payload from mData. A missing name ends the
		 * event. An otException from handling is logged and swallowed, so later events in the same
		 * array still run.
		 */
		private void dispatchJsonEvent(JsonObjectValue jsonEvent, CancelToken cancelToken)
		{
			if (jsonEvent == null)
			{
				return;
			}

			String eventName = jsonEvent.getString("mName");

			if (eventName == null)
			{
				return;
			}

			JsonValue eventData = jsonEvent.getField("mData");
			try
			{
				this.handleEvent(eventName, eventData, cancelToken);
			}
			catch (otException e)
			{
				otLogger.Instance().LogException("Uncaught Exception in otWebTextView::HandleEvent", e);
			}

		}

		/**
		 * Routes one event by name. Each test compares by reference first and then with
		 * StringUtils.equals, so names parsed from JSON match the constants even when they are
		 * different string instances. A token that is already cancelled, for example after
		 * ResetTaskPool, stops the event before any routing.
		 */
		private void handleEvent(String eventName, JsonValue eventData, CancelToken cancelToken)
		{

			if (cancelToken.cancelled.get())
			{
				return;
			}

			if (eventName == WEB_TEXT_VIEW_PAGE_LOADED || StringUtils.equals(eventName, WEB_TEXT_VIEW_PAGE_LOADED))
			{
				webTextView.PageLoaded(cancelToken);
			}
			else if (eventName == WEB_TEXT_VIEW_CHANGE_LOCATION || StringUtils.equals(eventName, WEB_TEXT_VIEW_CHANGE_LOCATION))
			{
				// The location is parsed from mData, and an unparsable payload is ignored. Both
				// suppressNotifications and isLinearChange are passed as true.
				Location location = Location.parseLocation(ComparableObject.asType(eventData, JsonObjectValue.class));
				if (location != null)
				{
					webTextView.ChangeLocation(location, true, true);
				}
			}
			else if ((eventName == WEB_TEXT_VIEW_REQUEST_CONTENT || StringUtils.equals(eventName, WEB_TEXT_VIEW_REQUEST_CONTENT)) && webTextView.mStaticContent == false)
			{
				// Content requests are ignored for static content. A missing payload or id leaves
				// that bound at 0, and FetchContentImpl skips a direction whose id is not above 0.
				JsonObjectValue dict = ComparableObject.asType(eventData, JsonObjectValue.class);

				long lowerBlock = 0;
				long upperBlock = 0;

				if (dict != null)
				{
					lowerBlock = dict.getLong("firstBlockId");
					upperBlock = dict.getLong("lastBlockId");
				}

				this.webTextView.FetchContent(lowerBlock, upperBlock, cancelToken);
			}
			else if (eventName == WINDOW_LOCATION_UPDATE || StringUtils.equals(eventName, WINDOW_LOCATION_UPDATE)
						|| eventName == WINDOW_LOCATION_TITLE_UPDATE || StringUtils.equals(eventName, WINDOW_LOCATION_TITLE_UPDATE))
			{

				// For book content, both events store the reported range, and an event without an
				// object payload is dropped. The title event differs only in the notification name
				// that _handleLocationUpdate posts.
				JsonObjectValue dict = ComparableObject.asType(eventData, JsonObjectValue.class);

				otWindowLocationRange range = null;

				if (!webTextView.mStaticContent)
				{
					if (dict == null)
					{
						return;
					}

					range = otWindowLocationRange.fromJsonValue(dict);

					if (eventName == WINDOW_LOCATION_UPDATE || StringUtils.equals(eventName, WINDOW_LOCATION_UPDATE))
					{
						this.webTextView.UpdateLocation(range, cancelToken);
					}
					else
					{
						this.webTextView.UpdateTitle(range, cancelToken);
					}
				}
				else
				{
					// Static content passes the raw event data on to other viewers
					ComparableObject data = null;
					if (eventData != null)
					{
						data = eventData.toValue();
					}
					otNotificationCenter.Instance().PostNotification(webTextView, eventName, data);
				}

			}
			else if (eventName == DID_READ_TEXT || StringUtils.equals(eventName, DID_READ_TEXT))
			{

				// A missing or unparsable range is not recorded. A warning is logged with the
				// window type, the window id and the raw JSON (or <null>).
				JsonObjectValue readInfo = ComparableObject.asType(eventData, JsonObjectValue.class);

				otWindowLocationRange range = null;

				if (readInfo != null) {
					range = otWindowLocationRange.fromJsonValue(readInfo);
				}

				if (range == null) {
					StringBuilder messageBuilder = new StringBuilder();
					messageBuilder.append("Got DID_READ_TEXT with null range: ");
					messageBuilder.append(String.format("window type %1$d, window ID %2$d, json %3$s", webTextView.mWindowType,
										  webTextView.mWindowId, (readInfo == null) ? "<null>" : readInfo.json.toString()));
					otLogger.Instance().LogWarning(messageBuilder.toString());
				} else {
					this.webTextView.LogReading(range);
				}
			}
			else if (eventName == WEB_TEXT_VIEW_LOADED_CONTENT_RANGE || StringUtils.equals(eventName, WEB_TEXT_VIEW_LOADED_CONTENT_RANGE))
			{
				// Stores the block ids the page reports as loaded. HandleNotification uses them to
				// bound annotation refreshes to the visible content.
				JsonObjectValue contentDict = ComparableObject.asType(eventData, JsonObjectValue.class);
				if (contentDict != null)
				{
					long start = contentDict.getLong("start");
					long end = contentDict.getLong("end");
					this.webTextView.LoadedBlockRange(start, end);
				}
			}
			else if (eventName == WEB_TEXT_VIEW_SELECTION_INFO || StringUtils.equals(eventName, WEB_TEXT_VIEW_SELECTION_INFO))
			{
				// SelectionInfo.parse receives null when mData is not an object, and
				// UpdateSelection stores whatever it returns.
				SelectionInfo selection = SelectionInfo.parse(ComparableObject.asType(eventData, JsonObjectValue.class));
				this.webTextView.UpdateSelection(selection);
			}
			else if (eventName == WEB_TEXT_VIEW_HYPERLINK_CLICKED || StringUtils.equals(eventName, WEB_TEXT_VIEW_HYPERLINK_CLICKED))
			{
				// HyperlinkClicked returns without posting when the parsed link is null. The
				// long-press and mouse-over branches below behave the same way.
				Hyperlink link = Hyperlink.parse(ComparableObject.asType(eventData, JsonObjectValue.class));
				this.webTextView.HyperlinkClicked(link);
			}
			else if (eventName == WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS || StringUtils.equals(eventName, WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS))
			{
				Hyperlink link = Hyperlink.parse(ComparableObject.asType(eventData, JsonObjectValue.class));
				this.webTextView.HyperlinkLongPressed(link);
			}
			else if (eventName == DID_VIEW_IMAGE || StringUtils.equals(eventName, DID_VIEW_IMAGE)) {
				JsonObjectValue imageDict = ComparableObject.asType(eventData, JsonObjectValue.class);

				// Fetch the image id and threshold
				String idref = imageDict.getString("idref");
				// The image event is rejected and logged unless idref is present and threshold is
				// a JsonPrimitive of kind 3. The threshold is then converted to a double and
				// passed to MarkImageUsage.
				JsonPrimitive threshold = ComparableObject.asType(imageDict.getField("threshold"), JsonPrimitive.class);

				// In the off chance that the object is invalid, do an early return
				if (idref == null || threshold == null || threshold.getKind() != 3){
					otLogger.Instance().LogError(String.format("Invalid image usage data: %1$s", imageDict.json.toString()));
					return;
				}

				// Mark the action in the usage manager
				this.webTextView.MarkImageUsage(idref, JsonConverter.asDouble(threshold.value));

			}
			else if (eventName == MOUSE_OVER_NOTIFICATION || StringUtils.equals(eventName, MOUSE_OVER_NOTIFICATION))
			{
				Hyperlink link = Hyperlink.parse(ComparableObject.asType(eventData, JsonObjectValue.class));
				this.webTextView.HyperlinkMouseOver(link);
			}
			else if (eventName == MOUSE_OUT_NOTIFICATION || StringUtils.equals(eventName, MOUSE_OUT_NOTIFICATION))
			{
				this.webTextView.HyperlinkMouseOut();
			}
			else
			{
				// Any event name not matched above is rebroadcast through the notification center
				// with this view as sender. mData is converted by toValue, or null is sent when
				// mData is absent.
				ComparableObject data = null;
				if (eventData != null)
				{
					data = eventData.toValue();
				}
				otNotificationCenter.Instance().PostNotification(webTextView, eventName, data);
			}

		}

		@Override
		public final String TaskName()
		{
			return "com.melvovio.biblestudy.webTextView.javaScriptEvent";
		}

	}//class JavascriptEventTask

	/**
	 * Event names used both as JavaScript event names in handleEvent and as notification names
	 * that this view posts, so observers receive the same strings the page sends.
	 */
	public static final String WEB_TEXT_VIEW_PAGE_LOADED							= "WEB_TEXT_VIEW_PAGE_LOADED";
	public static final String WINDOW_LOCATION_UPDATE 								= "WINDOW_LOCATION_UPDATE";
	public static final String WINDOW_LOCATION_TITLE_UPDATE 						= "WINDOW_LOCATION_TITLE_UPDATE";
	public static final String DID_READ_TEXT 										= "DID_READ_TEXT";
	public static final String DID_VIEW_IMAGE										= "DID_VIEW_IMAGE";
	public static final String CHANGE_LOCATION_NOTIFICATION 						= "CHANGE_LOCATION_NOTIFICATION";
	public static final String WEB_TEXT_VIEW_REQUEST_CONTENT						= "WEB_TEXT_VIEW_REQUEST_CONTENT";
	public static final String WEB_TEXT_VIEW_CHANGE_LOCATION						= "WEB_TEXT_VIEW_CHANGE_LOCATION";
	public static final String WEB_TEXT_VIEW_LOADED_CONTENT_RANGE					= "WEB_TEXT_VIEW_LOADED_CONTENT_RANGE";
	public static final String WEB_TEXT_VIEW_HISTORY_EVENT							= "WEB_TEXT_VIEW_HISTORY_EVENT";
	public static final String WEB_TEXT_VIEW_ZOOM_IN								= "WEB_TEXT_VIEW_ZOOM_IN";
	public static final String WEB_TEXT_VIEW_COPY_SELECTION							= "WEB_TEXT_VIEW_COPY_SELECTION";
	public static final String WEB_TEXT_VIEW_SELECTION_INFO						    = "WEB_TEXT_VIEW_SELECTION_INFO";
	public static final String WEB_TEXT_VIEW_HYPERLINK_CLICKED						= "WEB_TEXT_VIEW_HYPERLINK_CLICKED";
	public static final String WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS					= "WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS";
	public static final String WEB_TEXT_VIEW_CONTENT_LOAD_ERROR						= "WEB_TEXT_VIEW_CONTENT_LOAD_ERROR";
	public static final String WEB_TEXT_VIEW_IS_CHANGING_LOCATION					= "WEB_TEXT_VIEW_IS_CHANGING_LOCATION";
	public static final String WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION					= "WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION";
	public static final String WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION			= "WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION";
	public static final String WEB_TEXT_VIEW_LOG									= "WEB_TEXT_VIEW_LOG";
	public static final String WEB_TEXT_VIEW_CLEARED_CONTENT						= "WEB_TEXT_VIEW_CLEARED_CONTENT";
	public static final String WEB_TEXT_VIEW_DID_OPEN_DOCUMENT						= "WEB_TEXT_VIEW_DID_OPEN_DOCUMENT";
	public static final String WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT					= "WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT";
	public static final String WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT				= "WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT";
	public static final String WEB_TEXT_VIEW_USER_FOCUS								= "WEB_TEXT_VIEW_USER_FOCUS";
	public static final String WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE			= "WEB_TEXT_VIEW_SINGLE_STAGE_LOCATION_CHANGE";
	public static final String WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE				= "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE";
	public static final String WEB_TEXT_VIEW_GENERIC_CLICK							= "WEB_TEXT_VIEW_GENERIC_CLICK";
	public static final String WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION  = "WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION";
	public static final String MOUSE_OVER_NOTIFICATION								= "WEB_TEXT_VIEW_MOUSE_OVER";
	public static final String MOUSE_OUT_NOTIFICATION								= "WEB_TEXT_VIEW_MOUSE_OUT";


	/**
	 * Values for mScrollMode. SetScrollMode sends 'horizontal' to the page for 2 and 'vertical'
	 * for any other value.
	 */
	public static final int WEB_TEXT_VIEW_ORIENTATION_VERTICAL						= 1;
	public static final int WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL					= 2;

	/**
	 * Keys in the pipe-separated data string that GetDataStringForContentTab writes and
	 * InitFromDataString reads back.
	 */
	public static final String WS_DATA_PROD_ID										= "ProdId";
	public static final String WS_DATA_BLOCK_HASH									= "BlockHash";
	public static final String WS_DATA_WORD_INDEX									= "WordIndex";
	public static final String WS_DATA_WINDOW_TYPE									= "int";
	public static final String WS_DATA_WINDOW_ID                                    = "WindowId";

	/**
	 * Object id of the shown document: 0 until a document is set, and -1 after SetDocument(null).
	 * Read and written under mLock.
	 */
	protected long mProductId;
	protected long mWindowId;
	protected int mWindowType;
	/**
	 * Range last reported by the page through _handleLocationUpdate.
	 */
	protected otLocationRange mLocationRange;
	/**
	 * Range requested by ChangeLocation but not yet confirmed by the page. GetCurrentLocationRange
	 * prefers it, and _handleLocationUpdate clears it.
	 */
	protected otLocationRange mDestinationRange;
	protected int mScrollMode;
	protected Object mLock = new Object();
	/**
	 * First and last loaded block ids, set by LoadedBlockRange from page events.
	 * _doFullLocationChange resets both to 0 before injecting new content.
	 */
	protected long mStartContentBlockId;
	protected long mEndContentBlockId;
	/**
	 * Token of the most recent ChangeLocationAsync call. A newer change, or ResetTaskPool, cancels
	 * it. Guarded by _tasksLock.
	 */
	protected CancelToken _locationChangeCancelation;

	/**
	 * Page insets. -1 means not set, and PageLoaded re-sends only values above 0.
	 */
	protected int mTopInset;
	protected int mBottomInset;

	/**
	 * True while the page shows HTML from LoadHTMLFromDocument instead of book blocks. Location,
	 * search, fetch and reading paths return early in this mode.
	 */
	protected boolean mStaticContent;
	/**
	 * Last selection reported by the page; the GetSelected* methods read it.
	 */
	protected SelectionInfo mSelectionInfo;

	protected Object _tasksLock = new Object();
	/**
	 * Runner for page-event tasks. ResetTaskPool replaces it after emptying the old queue and
	 * cancelling the old runner's token.
	 */
	protected ThrottledTaskRunner mTaskManager;

	/**
	 * Stores for usage and history. The constructor receives them, and Create replaces them on the
	 * instance it returns.
	 */
	protected UsageStore _usageManager;
	protected HistoryEventStore _history;

	/**
	 * Calls ResetTaskPool so that a runner exists before the first page event. Insets start at -1,
	 * meaning not set. This path does not register for notifications.
	 */
	public otWebTextView(final long windowId, final int windowType,
	                        final UsageStore usageStore, final HistoryEventStore history)
	{
		super();
		this.mWindowId = windowId;
		this.mWindowType = windowType;
		this.mTopInset = -1;
		this.mBottomInset = -1;
		this._usageManager = usageStore;
		this._history = history;
		this.ResetTaskPool();
	}//constructor

	/**
	 * Uses the shared usage and history singletons.
	 */
	public static otWebTextView Create(final long windowId, final int windowType)
	{
		final UsageStore usageManager = UsageManager.getInstance();
		final HistoryEventStore history = HistoryManager.getInstance();
		return Create(windowId, windowType, usageManager, history);
	}

	/**
	 * Takes the instance from the IoC graph, then overwrites its window id, type and stores.
	 * Unlike the constructor, it registers the instance for notifications.
	 */
	public static otWebTextView Create(final long windowId, final int windowType,
	                                   final UsageStore usageStore, final HistoryEventStore history)
	{
		final otWebTextView result = IoC.Graph().getWebTextView();
		result.mWindowId = windowId;
		result.mWindowType = windowType;
		result._usageManager = usageStore;
		result._history = history;
		result.RegisterForNotifications();
		return result;
	}

	/**
	 * Leaves window id and type at -1 and both stores null until they are assigned.
	 */
	protected otWebTextView()
	{
		this(-1, -1, null, null);
	}

	/**
	 * Subscribes to every name that HandleNotification branches on. The highlighter column name
	 * and the red, green, blue, brush_id and intensity names let pen and highlight edits reach
	 * this view.
	 */
	public void RegisterForNotifications()
	{
		otNotificationCenter.Instance().Register(this,
		                                         "RefreshRenderedAnnotation",
		                                         "SettingsChangeEvent",
		                                         WINDOW_LOCATION_UPDATE,
		                                         "AddedAnnotationData", "DeletedAnnotationData",
		                                         "ChangedManagedDataObject",
		                                         Annotation.getHighlighterColumn().value,
		                                         "red", "green", "blue", "brush_id", "intensity",
		                                         WEB_TEXT_VIEW_CAN_GO_NEXT_SEARCH_HIT,
		                                         WEB_TEXT_VIEW_CAN_GO_PREVIOUS_SEARCH_HIT,
		                                         "SyncDidFinishOnOtherThread",
		                                         "ProductInstallComplete",
		                                         "ThemeChanged",
		                                         "USAGE_TIMEOUTS_UPDATED");
	}

	@Override
	public long GetProductId()
	{
		synchronized(this.mLock)
		{
			return this.mProductId;
		}
	}

	/**
	 * Looks the document up in the library cache on each call instead of holding a reference, so
	 * it follows mProductId.
	 */
	@Override
	public LibraryDocument GetDocument()
	{
		return otLibrary.getInstance().getDocumentCached(this.GetProductId());
	}

	/**
	 * Switches the shown product. An unchanged id does nothing. Otherwise the id is stored, the
	 * page is cleared, the document is marked opened, book and settings CSS are sent when the id
	 * is above 0, and the scroll mode is reconciled with DRM access and settings.
	 */
	public void SetDocument(final LibraryDocument newDoc)
	{
		// A null document maps to id -1, so clearing a view that already shows no document (id -1)
		// is a no-op.
		long docId = -1L;
		if (newDoc != null)
		{
			docId = newDoc.GetObjectId();
		}
			
		if (this.GetProductId() != docId)
		{
			synchronized (this.mLock)
			{
				this.mProductId = docId;
			}

			this.ClearPageContent();
			if(newDoc != null)
			{
				otLibrary.getInstance().markDocumentOpened(newDoc);	
			}
			
			//Wait until we have a document set to do stuff that requires a document
			if (docId > 0)
			{
				this.EnsureDocumentCSSAndJavascriptIsLoaded();
				this.LoadSettingsCSS(true);
			}

			this.RunJavascriptOnPage(WebTextViewScripts.setTextViewCall(this));
			
			final int orientation = this.GetScrollMode();
			final Book book = this.GetEPubResource();
			if (book != null)
			{
				BookContextMigrator.getInstance().removeContent(book.getSettings());
			}

			boolean isDrmed = book != null && book.hasDrmAccess();

			// Setting 145 gates horizontal scrolling for all windows and is read with a default of
			// false.
			boolean allowHorizontalScrolling = SettingsManager.getInstance().getBoolOrDefault(145, false);
            final int windowType = this.mWindowType;
			// Uses non-short-circuit & between the operands. Horizontal scrolling is allowed only
			// for main, split and related-content windows that show book content while setting 145
			// is on.
			boolean allowHorizontalScrollingForThisDocument = (windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_SPLIT || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT) &
					                                          allowHorizontalScrolling & !this.mStaticContent;
			// Example: a DRM book in horizontal mode is switched to vertical, and observers get
			// WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION with the product id. A non-DRM book in
			// a popup window is switched to vertical without that notification.
			if (orientation == WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL && (isDrmed || !allowHorizontalScrollingForThisDocument))
			{
				this.SetScrollMode(WEB_TEXT_VIEW_ORIENTATION_VERTICAL);

				if (isDrmed)
				{
					otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION,
                                                           LongValue.create(this.GetProductId()));
				}
			}
			else if(orientation == WEB_TEXT_VIEW_ORIENTATION_VERTICAL && allowHorizontalScrollingForThisDocument && !isDrmed)
			{
				// A vertical window is switched to horizontal whenever horizontal is allowed for
				// it and the book has no DRM access, so the allowed state wins over the stored
				// mode in both directions.
				this.SetScrollMode(WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL);
			}
		}
	}

	public Book GetEPubResource()
	{
		return (otLibrary.getInstance().getEpubByProductId(this.GetProductId()));
	}

	public int GetWindowType()
	{
		return this.mWindowType;
	}

	@Override
	public long GetWindowId()
	{
		return mWindowId;
	}

	/**
	 * Sends the JSON list of hits, or the literal null, to
	 * BiblePlus.TextView.Search.setSearchHits. When a current hit is given, it is appended as a
	 * second argument after a comma. Does nothing for static content.
	 */
	public void SetSearchHitsToHighlight(final PcList<Bookmark> searchResults, final Bookmark currentHit)
	{
		if (this.mStaticContent)
		{
			return;
		}
		final String path =	OTString.joinStrings(".", new String[]{"BiblePlus", "TextView", "Search", "setSearchHits"});
		final MutableString args = new MutableString();
		if (searchResults !=null)
		{
			OTString json = OTString.fromString(searchResults.ToJsonValue().toJsonString());
			args.appendOtString(json);
		}
		else
		{
			args.appendString("null");
		}

		if (currentHit != null)
		{
			args.appendFormat(", %1$s", currentHit.ToJsonValue().toJsonString());
		}
		this.RunJavascriptOnPage(WebTextViewScripts.buildCall(path, args.buffer.toString()));
	}

	public void SetSearchHitsToHighlight(final PcList<Bookmark> searchResults)
	{
		this.SetSearchHitsToHighlight(searchResults,null);
	}

	/**
	 * Moves the page's search cursor back. The page picks the hit; nothing is sent for static
	 * content.
	 */
	public void MoveToPreviousSearchHit()
	{
		if (this.mStaticContent)
		{
			return;
		}
		final String path = OTString.joinStrings(".", new String[]{"BiblePlus", "TextView", "Search", "previousSearchHit"});
		this.RunJavascriptOnPage(WebTextViewScripts.buildCall(path, ""));
	}

	/**
	 * Forward counterpart of MoveToPreviousSearchHit, also skipped for static content.
	 */
	public void MoveToNextSearchHit()
	{
		if (this.mStaticContent)
		{
			return;
		}
		final String path = OTString.joinStrings(".", new String[]{"BiblePlus", "TextView", "Search", "nextSearchHit"});
		this.RunJavascriptOnPage(WebTextViewScripts.buildCall(path, ""));
	}

	/**
	 * Cancels the pending location change and drops queued page events by replacing the task
	 * runner.
	 */
	public void Unload()
	{
		this.ResetTaskPool();
	}

	/**
	 * Cancels the pending location change, then empties the current runner's queue and cancels its
	 * token under the runner's own lock, and installs a fresh runner. A task that already started
	 * sees the cancelled token at its next check, for example at the start of handleEvent.
	 */
	public void ResetTaskPool()
	{
		synchronized (_tasksLock)
		{
			if(_locationChangeCancelation != null){
				_locationChangeCancelation.cancel();				
			}
			final ThrottledTaskRunner taskManager = this.mTaskManager;
			if (taskManager != null)
			{
				// Empty the old runner's queue
				synchronized (taskManager.lock)
				{
					// Resetting head, tail and count together leaves an empty, consistent queue.
					// Doing it under taskManager.lock keeps the runner from dequeuing halfway
					// through the reset.
					final LinkedQueue queue = taskManager.pendingTasks;
					queue.head = null;
					queue.tail = null;
					queue.count = 0;
					taskManager.cancelToken.cancel();
				}
			}
			this.mTaskManager = new ThrottledTaskRunner(1);
		}
	}

	/**
	 * Keeps only the latest request alive. The previous token is cancelled under _tasksLock before
	 * the new one is stored, and the background body checks the token again before doTask, so a
	 * change cancelled while waiting never starts.
	 */
	public void ChangeLocationAsync(final Location newLocation)
	{
		CancelToken mCancelToken = new CancelToken();
		
		synchronized (_tasksLock)
		{
			if(this._locationChangeCancelation != null){
				this._locationChangeCancelation.cancel();
			}
			this._locationChangeCancelation = mCancelToken;
		}
		
		final LocationChangeTask task = new LocationChangeTask(this, newLocation);
		otTask.Run((CancelToken innerCancel) ->
		{
			if(!innerCancel.cancelled.get())
			{
				task.doTask(innerCancel);	
			}
		}, mCancelToken);	
	}

	@Override
	public void ChangeLocation(final Location newLocation)
	{
		this.ChangeLocation(newLocation, false, true);
	}

	/**
	 * Records the destination, drops queued page events and starts an asynchronous load. Throws
	 * otArgumentNullException for null, and otException when a location for the current product
	 * fails _validateLocation.
	 */
	public void ChangeLocation(final Location newLocation, final boolean suppressNotifications, final boolean isLinearChange)
	{
		if (newLocation == null)
		{
			throw new otArgumentNullException("loc");
		}

		final long docId = this.GetProductId();

		//A location without a product id that has a verse location takes this window's product,
		//when this window shows a book with a main catalog.
		if (docId != 0 && newLocation.getVerse() == 0 && newLocation.getVerseLocation() != null
				&& this.GetEPubResource() != null && this.GetEPubResource().hasMainCatalog())
		{
			// setId stores the window's product id on the caller's location object itself.
			newLocation.setId(docId);
		}

		// Resetting here discards queued page events, such as content requests for the old
		// position, before the new load starts.
		this.ResetTaskPool();
		synchronized (this.mLock)
		{
			this.mDestinationRange = null;
			// Stored before the load starts, so GetCurrentLocationRange reports the target until
			// the page confirms a range and _handleLocationUpdate clears it.
			this.mDestinationRange = new otLocationRange(newLocation, newLocation);
		}

		Location finalLocation = newLocation;

		// Transform book, chapter, verse locations
		final otVerseLocation verseLoc = ComparableObject.asType(newLocation,otVerseLocation.class);
		// For a verse location whose getVerse() is above 0, only a copy is changed: it receives
		// the header part of that product as its verse index, and the caller's object is left as
		// it was.
		if (verseLoc != null && verseLoc.getVerse() > 0)
		{
			// Copy the location before attaching the verse index
			final otVerseLocation verseCopy = otVerseLocation.copyOf(verseLoc);
			finalLocation = verseCopy;

			EPubVerseIndex mainCatalog = null;
			final Book book = otLibrary.getInstance().getEpubByProductId(verseCopy.getVerse());
			if (book != null)
			{
				mainCatalog = book.getHeaderPart();
			}

			if (mainCatalog != null)
			{
				verseCopy.setVerseIndex(mainCatalog);
			}
		}

		Location changingLocation = newLocation;

		// A location in another product skips validation here and is loaded as it is. On a
		// background task, the new product's document is marked opened if the cache has it.
		if (finalLocation.getVerse() != docId)
		{
			if (isLinearChange)
			{
				this._history.removeLocationEvent(finalLocation, this.GetWindowId(), this.GetWindowType());
			}
			
			this.ChangeLocationAsync(finalLocation);
			
			final long newResourceId = finalLocation.getVerse();
			otTask.Run(() -> {
				final LibraryDocument document = otLibrary.getInstance().getDocumentCached(newResourceId);
				if (document != null)
				{
					otLibrary.getInstance().markDocumentOpened(document);
				}					
			});
		}
		else if (this.GetDocument() != null && this.GetEPubResource() != null)
		{
			// The same product must validate before history, focus or loading happen. A null
			// result throws, and neither history nor loading changes before the throw.
			final Location validatedLocation = this._validateLocation(finalLocation);
			changingLocation = validatedLocation;
			if (validatedLocation == null)
			{
				throw new otException("Invalid location for otWebTextView");
			}

			if (isLinearChange)
			{
				this._history.removeLocationEvent(validatedLocation, this.GetWindowId(), this.GetWindowType());
			}

			if (suppressNotifications)
			{
				otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_USER_FOCUS);
			}

			this.ChangeLocationAsync(validatedLocation);
		}
		
		// Observers get the validated location for same-product changes and the raw location
		// otherwise. This also posts when neither branch ran, for example when no document is
		// loaded.
		otNotificationCenter.Instance().PostNotification(this,WEB_TEXT_VIEW_IS_CHANGING_LOCATION,changingLocation);
	}

	/**
	 * History targets display themselves on this view. A linear change adds a target event, where
	 * location changes remove a location event instead.
	 */
	public void ChangeLocation(final HistoryTarget target, final boolean suppressNotifications, final boolean isLinearChange)
	{
		if (isLinearChange)
		{
			this._history.addTargetEvent(target, this.GetWindowId(), this.GetWindowType());
		}

		if (suppressNotifications)
		{
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_USER_FOCUS);
		}

		target.display(this);
	}

	public void _doFullLocationChange(final Location newLocation, final CancelToken cancelToken)
	{
		//Loads the blocks around the new location: a few screens forward and back,
		//at most 25 blocks on either side of the starting block.

		this.SetStaticContent(false);

		final long docId = newLocation.getVerse();

		// A product switch goes through SetDocument, which also clears the page and resets CSS and
		// scroll mode.
		if (this.GetProductId() != docId) {
			LibraryDocument doc = otLibrary.getInstance().getDocumentCached(docId);
			this.SetDocument(doc);
		} else {
			// Don't call SetDocument, since it's the same document, just clear the page
			this.ClearPageContent();
		}

		// Loaded-range ids and the page range are reset so that neither stale value is used while
		// the new blocks load.
		this.mStartContentBlockId = 0;
		this.mEndContentBlockId = 0;

		this._setLocationRange(null);
		final Location validatedLocation = this._validateLocation(newLocation);
		if (validatedLocation == null)
		{
			throw new otException("Bad data passed for new text location.");
		}

		// When there is no EPub resource, _validateLocation returns null and the exception above
		// is thrown first, so this line always has a book.
		final BlockRepository reader = this.GetEPubResource().getSidePart();
		final otEPubLocation phyLocation = validatedLocation.getPhysicalLocation();
		Block block = null;

		if (phyLocation != null)
		{
			block = reader.getLastBlockAt(phyLocation);
		}

		if (block != null)
		{
			final long startBlockId = block.GetObjectId();

			if (cancelToken.cancelled.get())
			{
				return;
			}

			final otWebTextViewManager manager = otWebTextViewManager.Instance();
			// Example: with 200 words per screen, the forward target is 1000 words on and the back
			// target 800 words back. Starting at block 40 with a forward block of 90, the end is
			// capped at 65, and a back block of 10 is raised to 15.
			final long wordsPerScreen = manager.GetApproximateWordsPerScreen(this.mWindowType);

			Block landingBlock = block.moveForward(wordsPerScreen * 5);

			// Without a forward block the range ends at the starting block.
			long endBlockId = landingBlock != null ? landingBlock.GetObjectId() : startBlockId;

			// The forward cap applies only when the forward id is above 0. A missing forward block
			// leaves the range ending at the starting block.
			if (endBlockId > 0 && endBlockId - startBlockId > 25)
			{
				endBlockId = startBlockId + 25;
			}

			landingBlock = block.moveBack(wordsPerScreen * 4);
			long preBlockId = landingBlock.GetObjectId();
			if (startBlockId - preBlockId > 25)
			{
				preBlockId = startBlockId - 25;
			}

			this._injectContent(docId, preBlockId, endBlockId, cancelToken);
		}
	}

	public void ClearSelection()
	{
		this.RunJavascriptOnPage(OTString.fromString("document.getSelection().removeAllRanges();"));
	}

	/**
	 * Builds HTML for the block range through BlockCache and sends it to the page with annotation
	 * extras. A cancel after building discards the result. Empty HTML posts
	 * WEB_TEXT_VIEW_CONTENT_LOAD_ERROR with the product id and logs the range and window. Equal
	 * start and end ids pass the order check.
	 */
	public void _injectContent(final long docId, final long startBlockId, final long endBlockId, final CancelToken cancelToken)
	{
		//an inverted block range is only logged
		if (endBlockId < startBlockId) {
			otLogger.Instance().LogWarning(String.format("Tried to load content from block %1$d to %2$d in product %3$d", startBlockId, endBlockId, docId));
			return;
		}

		final BlockCache cache = BlockCache.getInstance();
		final String content = cache.buildBlocksHtml(docId, startBlockId, endBlockId, cancelToken);

		if (cancelToken.cancelled.get() == true)
		{
			return;
		}

		if (content == null || content.length() == 0)
		{
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_CONTENT_LOAD_ERROR, LongValue.create(docId));
			final OTString err = OTString.format("Failed to load content for blocks %1$d through %2$d for product %3$d in window %4$d", startBlockId, endBlockId, docId, this.mWindowId);
			otLogger.Instance().LogError(err);
		}
		else
		{
			final JsonObjectValue textExtras = this._createTextExtras(startBlockId, endBlockId);
			RunJavascriptOnPage(WebTextViewScripts.addContent(content, startBlockId, endBlockId, textExtras));
		}
	}

	/**
	 * Builds a location for the open EPub from parts of newLocation. The candidates are its
	 * physical location when that belongs to this book, a word location for this book, a verse
	 * location rebuilt with this book's id on the main catalog, and finally its anchor. Each later
	 * part either becomes the result or is set on the result found so far. Returns null when no
	 * EPub is open or no part matches; throws on null input.
	 */
	public Location _validateLocation(final Location newLocation)
	{
		if (newLocation == null)
		{
			throw new otArgumentNullException("loc");
		}
		Location result = null;
		final OTString fragId = newLocation.getAnchor();

		final Book epub = this.GetEPubResource();
		if (epub != null)
		{
			final long docId = epub.getBookId();

			//Use the physical position of the text location.
			final ReferenceBase phyLoc = newLocation.findPhysical();
            //Determine that the physical location is valid for this resource
			if(phyLoc != null)
			{
				if(phyLoc.getVerse() == docId)
				{
					result = phyLoc;
				}
			}
            // Bookmarks skip the word-location path. If the bookmark's document is in the cache
            // and the bookmark has no location or has an unset verse location, it becomes a word
            // location built from its product and offsets, replacing any physical result.
            if(newLocation instanceof Bookmark)
			{
				final Bookmark bookmark = ComparableObject.asType(newLocation,Bookmark.class);
				final LibraryDocument bkDoc = otLibrary.getInstance().getDocumentCached(bookmark.getVerse());			
	            final otVerseLocation verseLocation = newLocation.findVerseLocation();

	            if (bkDoc != null && bookmark != null)
				{
					if(!bookmark.hasLocation() || (verseLocation != null && verseLocation.isUnset()))
					{					
						result = otEPubWordLocation.create(bookmark.getVerse(),bookmark.getStartOffset(),bookmark.getRawOffset());
					}
				}
			}
            else
            {
                // Determine that we have word location for the correct resource, and extend it
                // or just use this word location
                final otEPubWordLocation wordLocation = newLocation.findWordLocation();
                // A word location counts only when it belongs to this book, has getBook() above 0
                // and has a word index of 0 or more.
                if (wordLocation != null && wordLocation.getVerse() == docId && wordLocation.getBook() > 0 && wordLocation.wordIndex >= 0)
                {
                    if (result == null) {
                        result = wordLocation;
                    } else {
                        result.setWordLocation(wordLocation);
                    }
                }
            }

			// Determine that we have verse location for the correct resource, and extend it
			// or just use this verse location
			final otVerseLocation verseLocation = newLocation.findVerseLocation();
            if (verseLocation != null && !verseLocation.isUnset())
			{
				final EPubVerseIndex mainCatalog = epub.getHeaderPart();
				if (mainCatalog != null)
				{
					verseLocation.setVerseIndex(mainCatalog);

					// The rebuilt verse carries this book's id, so a reference taken from another
					// product maps to the same book, chapter, verse and sequence here.
					final otVerseLocation toCompare = new otVerseLocation(docId, verseLocation.getBook(), verseLocation.getChapter(), verseLocation.getVerseNumber(), verseLocation.getSequence());
					if (result == null)
					{
						result = toCompare;
					} else
					{
						result.setVerseLocation(toCompare);
					}
				}
			}

			if (result != null && fragId != null)
			{
				result.setAnchor(fragId);
			}
		}
		return (result);
	}

	/**
	 * Static mode is set first, so SetDocument treats horizontal scrolling as not allowed.
	 * ClearPageContent is called again because SetDocument does nothing when the product is
	 * unchanged. The HTML is added as block range 0 to 1 with no extras.
	 */
	public void LoadHTMLFromDocument(final LibraryDocument newDoc, final OTString html)
	{
		this.SetStaticContent(true);
		this.SetDocument(newDoc);
		this.ClearPageContent();
		this.RunJavascriptOnPage(WebTextViewScripts.addContent(html.value, 0, 1, null));
	}

	public void ClearPageContent()
	{
		this.RunJavascriptOnPage(WebTextViewScripts.resetPageCall());
	}

	/**
	 * A horizontal request for a DRM book leaves mScrollMode unchanged and only posts the
	 * forced-vertical notification. Any other request is stored, sent to
	 * webTextView.setOrientation and announced with WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION.
	 */
	public void SetScrollMode(final int scrollMode)
	{
		final Book book = this.GetEPubResource();
		final boolean isDrmed = book != null && book.hasDrmAccess();

		// If we're drmed and they ask us to go horizontal, we're going to change their mind
		if (isDrmed && scrollMode == WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL)
		{
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_FORCE_VERTICAL_ORIENTATION, LongValue.create(this.GetProductId()));
		}
		else
		{
			this.mScrollMode = scrollMode;

			final String direction = scrollMode == WEB_TEXT_VIEW_ORIENTATION_HORIZONTAL ? "'horizontal'" : "'vertical'";
			final String call = OTString.joinStrings(".", new String[]{"webTextView", "setOrientation"});
			this.RunJavascriptOnPage(WebTextViewScripts.buildCall(call, direction));
			otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_DID_CHANGE_ORIENTATION);
		}
	}

	public int GetScrollMode()
	{
		return this.mScrollMode;
	}

	/**
	 * True for every window type except the popup and related-content popup types.
	 */
	public boolean IncludeInSearchAll()
	{
		boolean result = false;

		final int windowType = this.mWindowType;

		if (windowType != otWebTextViewManager.WEB_VIEW_WIN_TYPE_POPUP && windowType != otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP)
		{
			result = true;
		}
		return (result);
	}

	/**
	 * Returns the pending destination while a change is in flight, otherwise the last range the
	 * page reported. Returns null for static content or when neither range is known.
	 */
	@Override
	public otLocationRange GetCurrentLocationRange()
	{
		if (this.mStaticContent)
		{
			return null;
		}
		synchronized (this.mLock)
		{
			otLocationRange range = this.mDestinationRange;
			if (range == null)
			{
				range = this.mLocationRange;
			}
			return (range);
		}
	}

	/**
	 * _handleLocationUpdate calls this while it already holds mLock. Java monitors are reentrant,
	 * so the nested lock does not block.
	 */
	public void _setLocationRange(final otLocationRange rng)
	{
		synchronized (this.mLock)
		{
			this.mLocationRange = null;
			this.mLocationRange = rng;
		}
	}

	/**
	 * Null for static content or when no range is known. Otherwise returns Location.copyLocation
	 * of the range start.
	 */
	@Override
	public Location GetCurrentStartLocation()
	{
		if (this.mStaticContent)
		{
			return null;
		}
		final otLocationRange range = this.GetCurrentLocationRange();
		return (range != null ? Location.copyLocation(range.getStart()) : null);
	}

	@Override
	public Location GetCurrentEndLocation()
	{
		if (this.mStaticContent)
		{
			return null;
		}
		Location result = null;
		otLocationRange range = this.GetCurrentLocationRange();
		if (range != null)
		{
			result = Location.copyLocation(range.getEnd());
		}
		return (result);
	}

	public long GetCurrentFirstBlockID()
	{
		return this.mStartContentBlockId;
	}

	public long GetCurrentLastBlockID()
	{
		return this.mEndContentBlockId;
	}

	public boolean IsStaticContent()
	{
		return this.mStaticContent;
	}

	/**
	 * Only a real change re-sends setTextViewCall, so repeated calls with the same value send
	 * nothing to the page.
	 */
	public void SetStaticContent(final boolean isStatic)
	{
		if (this.mStaticContent != isStatic)
		{
			this.mStaticContent = isStatic;
			this.RunJavascriptOnPage(WebTextViewScripts.setTextViewCall(this));
		}
	}

	/**
	 * Back and forward both query the history store by window id. ChangeLocation(HistoryEvent)
	 * ignores the null event a failed lookup returns.
	 */
	public boolean CanGoBack()
	{
		return this._history.hasEvent(this.GetWindowId());
	}

	public void GoBack()
	{
		final HistoryEvent event = this._history.getEvent(this.GetWindowId());
		this.ChangeLocation(event);
	}

	public boolean CanGoForward()
	{
		return this._history.hasEventAt(this.GetWindowId());
	}

	public void GoForward()
	{
		final HistoryEvent event = this._history.getEventByRowId(this.GetWindowId());
		this.ChangeLocation(event);
	}

	/**
	 * A stored location takes precedence over a content target. Either one is replayed with
	 * suppressNotifications and isLinearChange both true.
	 */
	public void ChangeLocation(final HistoryEvent event)
	{
		if (event == null)
		{
			return;
		}

		final Location location = event.getLocation();
		if (location != null)
		{
			this.ChangeLocation(location, true, true);
			return;
		}

		final HistoryContentEvent contentEvent = event.getContent();
		if (contentEvent != null)
		{
			final HistoryTarget target = contentEvent.getTarget();
			if (target != null)
			{
				this.ChangeLocation(target, true, true);
			}
		}
	}

	/**
	 * Sends the book's stylesheet under the name book_style with the overwrite flag true.
	 * LoadSettingsCSS passes the same flag as overwriteExistingFile.
	 */
	public void EnsureDocumentCSSAndJavascriptIsLoaded()
	{
		final Book epub = this.GetEPubResource();
		if (epub != null)
		{
			final OTString cssContent = OTString.fromString(epub.getStylesheet());
			this.RunJavascriptOnPage(WebTextViewScripts.cssReadyCall(cssContent, new OTString("book_style"), true));
		}
	}

	public void LoadHighlighters()
	{
		// The two negations cancel, so hide equals ShouldDisplayAnnotations(). The style scripts
		// of all pens are concatenated and run as one script, and an empty script is still run
		// when there are no pens.
		final boolean displayHighlights = !this.ShouldDisplayAnnotations();
		final PcList<Pen> highlighters = AppData.getInstance().getColorStyles();
		final boolean hide = !displayHighlights;
		final MutableString css = new MutableString();

		if(highlighters != null)
		{
			for (int c = 0; c < highlighters.size(); c++)
			{
				final Pen style = highlighters.getAt(c);
				css.appendOtString(WebTextViewScripts.applyHighlightStyle(style, hide));
			}
		}
		this.RunJavascriptOnPage(css.ToOTString());
	}

	/**
	 * Sends insets only when at least one differs from the stored values. PageLoaded re-sends
	 * stored positive values after a page reload.
	 */
	public void SetVerticalInset(final int topInset, final int bottomInset)
	{
		if(topInset != mTopInset || bottomInset != mBottomInset)
		{
			this.mTopInset = topInset;
			this.mBottomInset = bottomInset;
			RunJavascriptOnPage(WebTextViewScripts.setVerticalOffset(topInset, bottomInset));
	
		}		
	}

	public int GetTopInset()
	{
		return this.mTopInset;
	}

	public int GetBottomInset()
	{
		return this.mBottomInset;
	}

	/**
	 * Hook called by LoadSettingsCSS between creating the stylesheet and sending it. Its body is
	 * empty here.
	 */
	public void CustomizeSettingsCSS(final otStylesheet stylesheet)
	{

	}

	/**
	 * Reloads highlighter styles, then builds the stylesheet for this window type, passes it
	 * through CustomizeSettingsCSS and sends it under the name user_settings.
	 */
	public void LoadSettingsCSS(final boolean overwriteExistingFile)
	{
		LoadHighlighters();
		
		otStylesheet stylesheet = SettingsManager.getInstance().createStylesheet(mWindowType);
		this.CustomizeSettingsCSS(stylesheet);
		this.RunJavascriptOnPage(WebTextViewScripts.cssReadyCall(stylesheet.ToOTString(), new OTString("user_settings"), overwriteExistingFile));
	}

	/**
	 * Every script built in this class goes through this method. Its body is empty in this class.
	 */
	@Override
	public void RunJavascriptOnPage(final OTString javascript)
	{

	}

	/**
	 * Entry point for page events. Each event is queued as a task instead of being handled inline,
	 * under _tasksLock, so it cannot race with ResetTaskPool swapping the runner. A null runner is
	 * created first.
	 */
	public void HandleJavascriptEventFromPage(final String json)
	{			
		synchronized(_tasksLock)
		{
			JavascriptEventTask javascriptEventTask = new JavascriptEventTask(this, json);
			if (this.mTaskManager == null)
			{
				this.ResetTaskPool();
			}
			this.mTaskManager.enqueue(javascriptEventTask);
		}
	}

	/**
	 * Re-sends what a freshly loaded page needs: the view description, settings CSS without
	 * overwrite, and the theme name. It then sends the book stylesheet for a non-zero product id,
	 * the insets that are above 0 and the usage timeouts. Observers are told only after all of
	 * that has been sent.
	 */
	public void PageLoaded(final CancelToken cancelToken)
	{
		this.RunJavascriptOnPage(WebTextViewScripts.setTextViewCall(this));
		this.LoadSettingsCSS(false);
		this._updateThemeName();

		//docProductId is set in SetDocument
		final long docProductId = this.GetProductId();
		if (docProductId != 0)
		{
			this.EnsureDocumentCSSAndJavascriptIsLoaded();
		}

		if (this.mTopInset > 0 || this.mBottomInset > 0)
		{
			RunJavascriptOnPage(WebTextViewScripts.setVerticalOffset(this.mTopInset, this.mBottomInset));
		}
		
		this.UpdateUsageTimeouts();
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_PAGE_LOADED);
	}

	public void LoadedBlockRange(final long firstBlockId, final long lastBlockId)
	{
		this.mStartContentBlockId = firstBlockId;
		this.mEndContentBlockId = lastBlockId;
	}

	/**
	 * Links are stamped with mWindowId through setProductId before they are posted. The long-press
	 * and mouse-over handlers do the same.
	 */
	public void HyperlinkClicked(final Hyperlink link)
	{
		if (link == null)
		{
			return;
		}
		link.setProductId(mWindowId);
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_HYPERLINK_CLICKED, link);
	}

	public void HyperlinkLongPressed(final Hyperlink link)
	{
		if (link == null)
		{
			return;
		}
		link.setProductId(mWindowId);
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_HYPERLINK_LONG_PRESS, link);
	}

	public void HyperlinkMouseOver(final Hyperlink link)
	{
		if (link == null)
		{
			return;
		}
		link.setProductId(mWindowId);
		otNotificationCenter.Instance().PostNotification(this, MOUSE_OVER_NOTIFICATION, link);
	}

	public void HyperlinkMouseOut()
	{
		otNotificationCenter.Instance().PostNotification(this, MOUSE_OUT_NOTIFICATION);
	}

	/**
	 * Logs the threshold as a whole percent. The cast truncates, so 0.5 logs 50% and 0.999 logs
	 * 99%.
	 */
	public void MarkImageUsage(final String idref, final double threshold)
	{
		otLogger.Instance().LogInfo(String.format("Image usage: %1$d%% - %2$s", (int)(threshold * 100.0), idref));
		this._usageManager.getImageUsage(this.mProductId, idref);
	}

	/**
	 * When the view holds book content and the token is not cancelled, the page is told with
	 * webTextView.doneFetchingContent() after FetchContentImpl returns. The page is also told
	 * after an otException, unless the token was cancelled by then. Other exception types
	 * propagate without telling the page.
	 */
	public void FetchContent(final long lowerBlock, final long upperBlock, final CancelToken cancelToken)
	{
		if (!this.mStaticContent && !cancelToken.cancelled.get())
		{
			final OTString javascript = OTString.fromString("webTextView.doneFetchingContent();");

			try
			{
				this.FetchContentImpl(lowerBlock, upperBlock, cancelToken);
				this.RunJavascriptOnPage(javascript);
			}
			catch (otException ex)
			{
				if (cancelToken.cancelled.get())
				{
					return;
				}

				this.RunJavascriptOnPage(javascript);
			}
		}
	}

	/**
	 * Loads about one screen past the current edge: forward from the block after upperBlock when
	 * such a block exists, otherwise backward from the block before lowerBlock. Only one direction
	 * is fetched per call. A 0 id, or no neighbouring block, skips that direction.
	 */
	public void FetchContentImpl(final long lowerBlock, final long upperBlock, final CancelToken cancelToken)
	{
		final Book epub = this.GetEPubResource();
		if (epub == null)
		{
			return;
		}
		
		final otWebTextViewManager manager = otWebTextViewManager.Instance();
		final BlockRepository reader = epub.getSidePart();
		
		if (upperBlock > 0)
		{
			final Block block = reader.getById(upperBlock);
			final Block next = block == null ? null : block.findNext();
			if (next != null)
			{
				if (cancelToken.cancelled.get())
				{
					return;
				}
				// Example: with upperBlock 30, a next block of 31 and 200 words per screen, blocks
				// 31 through the block reached 200 words on are injected.
				final Block topMov = next.moveForward(manager.GetApproximateWordsPerScreen(this.mWindowType));
				final long startBlock = next.GetObjectId();
				final long endBlock = topMov.GetObjectId();

				this._injectContent(epub.getBookId(), startBlock, endBlock, cancelToken);
				return; // if we fetched forward, we're done
			}
		}

		if (lowerBlock > 0)
		{
			final Block block = reader.getById(lowerBlock);
			final Block previous = block == null ? null : block.findPrevious();

			if (previous != null)
			{
				if (cancelToken.cancelled.get())
				{
					return;
				}

				final Block botMov = previous.moveBack(manager.GetApproximateWordsPerScreen(this.mWindowType));

				final long startBlock = botMov.GetObjectId();
				final long endBlock = previous.GetObjectId();

				this._injectContent(epub.getBookId(), startBlock, endBlock, cancelToken);
			}
		}
	}

	public void UpdateSelection(final SelectionInfo selection)
	{
		this.mSelectionInfo = selection;
		otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_SELECTION_INFO, selection);
	}

	public void UpdateLocation(final otWindowLocationRange range, final CancelToken cancelToken)
	{
		this._handleLocationUpdate(range, cancelToken, WINDOW_LOCATION_UPDATE);
	}

	public void UpdateTitle(final otWindowLocationRange range, final CancelToken cancelToken)
	{
		this._handleLocationUpdate(range, cancelToken, WINDOW_LOCATION_TITLE_UPDATE);
	}

	/**
	 * Passes the word locations at both ends of a reported read range to the usage store. An end
	 * without a word location is passed as null. Static content is not recorded.
	 */
	public void LogReading(final otWindowLocationRange range)
	{
		if (range != null && !this.mStaticContent)
		{
			final Location startLocation = range.getStart();
			final otEPubWordLocation start = startLocation == null ? null : startLocation.findWordLocation();

			final Location endLocation = range.getEnd();
			final otEPubWordLocation end = endLocation != null ? endLocation.findWordLocation() : null;
			this._usageManager.getReadRange(this, start, end);
		}
	}

	/**
	 * Sends both counts to BiblePlus.TextView.UsageLogging.setTimeoutLengths only when neither is
	 * negative. Counts of 30 and 60 give the arguments "30, 60".
	 */
	public void UpdateUsageTimeouts()
	{
		final int usageTimeout = this._usageManager.getUsageCount();
		final int readTimeout = this._usageManager.getReadRangeCount();

		if (usageTimeout >= 0 && readTimeout >= 0)
		{
			final String cls = OTString.joinStrings(".", new String[]{"BiblePlus", "TextView", "UsageLogging", "setTimeoutLengths"});
			final OTString js = WebTextViewScripts.buildCall(cls, String.format("%1$d, %2$d", usageTimeout, readTimeout));
			this.RunJavascriptOnPage(js);
		}
	}

	/**
	 * Stores the range reported by the page and clears any pending destination. For main and split
	 * windows whose start moved, it saves the position in RecentTextLocation rows and posts the
	 * ribbon update. It then posts notificationName, adds a history event when both ends resolve
	 * to word locations, and re-estimates words per screen on a background task.
	 */
	public void _handleLocationUpdate(final otWindowLocationRange newRange, final CancelToken cancelToken, final String notificationName)
	{
		if (this.mStaticContent)
		{
			return;
		}

		final otLocationRange existingRange;
		Location oldLocation = null;
		// Reading the old range, clearing the destination and storing the new range under one lock
		// means no reader sees the destination cleared while the old range is still in place.
		synchronized (this.mLock)
		{
			existingRange = this.mLocationRange;
			this.mDestinationRange = null;
			this._setLocationRange(newRange);
		}

		if (existingRange != null)
		{
			oldLocation = existingRange.getStart();
		}
		final otLocationRange textRange = this.GetCurrentLocationRange();
		if (textRange != null)
		{
			if (this.GetWindowType() == otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN || this.GetWindowType() == otWebTextViewManager.WEB_VIEW_WIN_TYPE_SPLIT)
			{
				final Location startLocation = textRange.getStart();
				final Location thisSelectedReferences = startLocation;

				// Saved positions and the ribbon change only when there was no previous range or
				// its start differs from the new start.
				if (oldLocation == null || !oldLocation.IsEqual(thisSelectedReferences))
				{
					final LibraryDocument doc = this.GetDocument();
					if (thisSelectedReferences != null)
					{
						if (doc != null)
						{
							// -1 stays in book, chapter and verse when the book has no main
							// catalog or the start has no verse location. The per-document row
							// below stores those -1 values.
							int bibleBook = -1;
							int chapter = -1;
							int verse = -1;
							final Book book = doc.getBookInfo();
							final otVerseLocation vLoc;
							if (book != null && doc.getBookInfo().hasMainCatalog()
									&& (vLoc = thisSelectedReferences.findVerseLocation()) != null)
							{
								bibleBook = vLoc.getBook();
								chapter = vLoc.getChapter();
								verse = vLoc.getVerseNumber();
								// Only set verse locations with a book number from 1 to 199 update
								// the device-wide current location.
								if(!vLoc.isUnset() && bibleBook > 0 &&  bibleBook < 200)
								{
									// The row updates are wrapped in beginTransaction and
									// endTransaction, and each column is written only when its
									// stored value differs.
									otLibrary.getInstance().GetManagedDataContext().database.beginTransaction();
									final RecentTextLocation contentLocation = RecentTextLocation.getCurrentLocation();
									if (contentLocation != null)
									{						
										if (contentLocation.getInt64AtColumnNamed("book") != bibleBook)
										{
											contentLocation.putInt64AtColumnNamed("book", bibleBook);
										}
										if (contentLocation.getInt64AtColumnNamed("chapter") != chapter)
										{
											contentLocation.putInt64AtColumnNamed("chapter", chapter);
										}
										if (contentLocation.getInt64AtColumnNamed("verse") != verse)
										{
											contentLocation.putInt64AtColumnNamed("verse", verse);
										}
										contentLocation.Save();
									}

									otLibrary.getInstance().GetManagedDataContext().database.endTransaction();
									if (contentLocation != null)
									{
										// The device-wide row becomes the document's
										// secondaryListener only when none is set. The check is
										// made under doc.lock.
										synchronized (doc.lock) {
											if (doc.secondaryListener == null) {
												doc.secondaryListener = contentLocation;
											}
										}
									}
									else
									{
										otLogger.Instance().LogWarning("Failed to set last read bible location on this device");
									}
								}
							}

							long bookId = -1L;
							long wordIndex = -1L;
							// The word location's getBook() value is the one stored in the
							// block_id column below.
							final otEPubWordLocation wordLocation = thisSelectedReferences.findWordLocation();
							if (wordLocation != null)
							{
								bookId = wordLocation.getBook();
								wordIndex = wordLocation.wordIndex;
							}
							
							// A per-document row is found or created, and it is published to
							// doc.libraryListener only when that field is empty. The row then
							// written is read back from libraryListener, so a listener set earlier
							// takes precedence over the new row.
							RecentTextLocation recentTextLocation = RecentTextLocation.findLocation(doc);
							if (recentTextLocation == null){
								//if this doc didn't have a RecentTextLocation, create one
								recentTextLocation = RecentTextLocation.createLocation(doc);			
							}
							
							synchronized (doc.lock) {
								if (doc.libraryListener == null) {
									doc.libraryListener = recentTextLocation;
								}
							}

							recentTextLocation = doc.libraryListener;
							if (recentTextLocation != null)
							{
								otLibrary.getInstance().GetManagedDataContext().database.beginTransaction();
								{
									if (recentTextLocation.getInt64AtColumnNamed("book") != bibleBook)
									{
										recentTextLocation.putInt64AtColumnNamed("book", bibleBook);
									}
									if (recentTextLocation.getInt64AtColumnNamed("chapter") != chapter)
									{
										recentTextLocation.putInt64AtColumnNamed("chapter", chapter);
									}
									if (recentTextLocation.getInt64AtColumnNamed("verse") != verse)
									{
										recentTextLocation.putInt64AtColumnNamed("verse", verse);
									}
									if (recentTextLocation.getInt64AtColumnNamed("block_id") != bookId)
									{
										recentTextLocation.putInt64AtColumnNamed("block_id", bookId);
									}
									if (recentTextLocation.getInt64AtColumnNamed("word_id") != wordIndex)
									{
										recentTextLocation.putInt64AtColumnNamed("word_id", wordIndex);
									}

									recentTextLocation.Save();
								}
								otLibrary.getInstance().GetManagedDataContext().database.endTransaction();
							}
						}
					}

					// selected references synched to text view (current loc), warn any listeners.
					otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION, this);
				}
			}

			otNotificationCenter.Instance().PostNotification(this, notificationName, textRange);

			final Location textStart = textRange.getStart();
			final otEPubWordLocation textStartLocation = textStart == null ? null : textStart.findWordLocation();

			final Location textEnd = textRange.getEnd();
			final otEPubWordLocation textEndLocation = textEnd == null ? null : textEnd.findWordLocation();

			// A history event is added only when both ends of the range resolve to word locations.
			if (textStartLocation != null && textEndLocation != null)
			{
				// Record history event for back / next buttons
				this._history.addLocationEvent(textStart, this.GetWindowId(), this.GetWindowType());

				final Book epub = this.GetEPubResource();
				// The book and window type are captured before the background task. The task
				// counts the words between the two ends and reports the count to the manager for
				// this window type.
				final int t = this.mWindowType;

				otTask.Run(() -> {
					BlockRepository reader = null;
					if (epub != null)
					{
						reader = epub.getSidePart();
					}
					if (reader != null)
					{					
						long wordCount = reader.getWordCountBetween(textStartLocation, textEndLocation);
						otWebTextViewManager.Instance().NotifyApproximateWordsPerScreen(t, wordCount);
					}
				});				
			}
		}
	}

	/**
	 * Settings 1319 (default true) and 1233 (default false) are read negated. Main, split,
	 * floating and related-content windows get false when setting 1233 is on. The two popup types
	 * get false when setting 1319 is on. Otherwise the result is true for those six window types
	 * and false for any other type.
	 */
	public boolean ShouldDisplayAnnotations()
	{
		final SettingsManager settingsManager = SettingsManager.getInstance();
		final boolean hideMeOn					= !settingsManager.getBoolOrDefault(1319, true);
		final boolean hideMeOnNotesAndStudyTools = !settingsManager.getBoolOrDefault(1233, false);
		final int windowType					= this.GetWindowType();

		boolean result;

		if(((windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_SPLIT || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_FLOATING || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT) && !hideMeOnNotesAndStudyTools) ||
		    ((windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_POPUP || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP) && !hideMeOn))
		{
			result = false;			
		}
		else
		{
			result = (windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_SPLIT ||
			          windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_POPUP || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP || windowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_FLOATING);
		}
		return result;
	}

	/**
	 * Extras sent with each injected block range. They carry a daily-reading button for the main
	 * window when a session is active. When ShouldDisplayAnnotations is true, they also carry type
	 * 16 annotations as highlights and type 1 annotations as notes for the block range. With no
	 * document or book, an empty object is returned.
	 */
	public JsonObjectValue _createTextExtras(final long startBlockId, final long endBlockId)
	{
		final JsonObjectValue result = new JsonObjectValue();
		final LibraryDocument doc = this.GetDocument();

		if (doc == null)
		{
			return (result);
		}

		final Book epub = doc.getBookInfo();
		if (epub == null)
		{
			return (result);
		}

		DailyReadingManager.getInstance();
		final DailyReadingButton reading = DailyReadingManager.getActiveBeSession();

		if (reading != null && mWindowType == otWebTextViewManager.WEB_VIEW_WIN_TYPE_MAIN)
		{
			result.putObject("drButton", reading.toMap());
		}

		if (this.ShouldDisplayAnnotations())
		{
			final AppData annotationManager = AppData.getInstance();
			final PcList<Annotation> highlights     = annotationManager.getAnnotationsInBlock(16L, this.mProductId, startBlockId, endBlockId);
			final PcList<Annotation> notesWrapper  = annotationManager.getAnnotationsInBlock(1L, this.mProductId, startBlockId, endBlockId);

			final JsonArrayValue highlightWrapper = new JsonArrayValue();
			for (int c = 0, len = highlights.size(); c < len; c++)
			{
				final Annotation annotation = highlights.getAt(c);
				final JsonValue highlightJson = annotation.ToJsonValue();
				highlightWrapper.add(highlightJson);
			}

			result.putArray("highlights", highlightWrapper);
			final JsonArrayValue notes = WebTextViewScripts.notesToList(notesWrapper);

			result.putArray("notes", notes);
		}

		return (result);
	}

	/**
	 * Sets data-theme-name on the body element to night for a dark color theme and to default
	 * otherwise.
	 */
	public void _updateThemeName()
	{
		String name = "default";
		final otColorThemer themer =otColorThemer.CreateColorThemer();
		if (themer.IsUsingDarkColorTheme())
		{
			name = "night";
		}

		final OTString themeName = OTString.format("document.querySelector('body').setAttribute('data-theme-name', '%1$s');", name);
		this.RunJavascriptOnPage(themeName);
	}

	/**
	 * Branches on the notification name. Settings, install and theme changes are handled first.
	 * Every other name shares values computed up front: the product id, the
	 * ShouldDisplayAnnotations result, and word locations that span the loaded blocks.
	 */
	@Override
	public void HandleNotification(final ComparableObject sender, final String notificationName, final ComparableObject payload)
	{	
		if (notificationName == "SettingsChangeEvent" || StringUtils.equals(notificationName, "SettingsChangeEvent"))
		{
			// The payload is a list of changed setting ids, each cast to LongValue.
			final PcList changedFields = ComparableObject.asType(payload, PcList.class);
			boolean reloadCSS = false;
			boolean loadAnnotations = false;
			boolean reloadCss = false;

			if (changedFields != null)
			{
				for (int i = 0; i < changedFields.size(); i++)
				{
					final LongValue field = (LongValue)changedFields.getAt(i);

					// Any id other than 144, 138, 143 or 137 sets reloadCss. reloadCSS, used as
					// the overwrite flag, is set when reloadCss is already true and the id is not
					// 1332. Example: [144, 500] sets both flags at 500, and [1332] sets reloadCss
					// but not reloadCSS.
					boolean changeToExistingCss = field.getValue() != 144 &&
												  field.getValue() != 138 &&
												  field.getValue() != 143 &&
												  field.getValue() != 137;

					if (changeToExistingCss)
					{
						reloadCss = true;
					}

					if (field.getValue() != 1332 && reloadCss)
					{
						reloadCSS = true;
					}

					// Setting 1233 changing in a non-popup window asks for notes and highlights to
					// be re-sent for the loaded blocks.
					if (field.getValue() == 1233 && this.mWindowType != otWebTextViewManager.WEB_VIEW_WIN_TYPE_POPUP
														  && this.mWindowType != otWebTextViewManager.WEB_VIEW_WIN_TYPE_RELATED_CONTENT_POPUP)
					{
						loadAnnotations = true;
					}
				}
			}

			if (reloadCss)
			{
				this.LoadSettingsCSS(reloadCSS);
			}

			if (loadAnnotations && this.ShouldDisplayAnnotations())
			{
				final long firstBlockId = this.GetCurrentFirstBlockID();
				final long lastBlockId = this.GetCurrentLastBlockID();
				// Needs both ids above 0 and the last above the first, so a range of a single
				// block is not refreshed.
				if (firstBlockId > 0 && lastBlockId > 0 && lastBlockId > firstBlockId)
				{
					// if the settings change occurred, we need to reload the annotations
					final AppData content = AppData.getInstance();
					final OTString noteScript = WebTextViewScripts.addNotes(content.getAnnotationsInBlock(1L, this.mProductId, firstBlockId, lastBlockId));
					this.RunJavascriptOnPage(noteScript);
					final OTString highlightScript = WebTextViewScripts.addHighlights(content.getAnnotationsInBlock(16L, this.mProductId, firstBlockId, lastBlockId));
					this.RunJavascriptOnPage(highlightScript);
				}
			}

		}
		else if (notificationName == "ProductInstallComplete" || StringUtils.equals(notificationName, "ProductInstallComplete"))
		{
			final LongValue prodId = ComparableObject.asType(payload, LongValue.class);
			final HistoryEvent event = this._history.getLatestEvent(this.mWindowId);
			final HistoryContentEvent content = event == null ? null : event.getContent();

			// Re-displays the latest history target when it is a ParsingItem whose dictionary is
			// the product that just finished installing.
			final ParsingItem item = ComparableObject.asType(content == null ? null : content.getTarget(), ParsingItem.class);
			final LibraryDocument dictionary = item != null ? item.findDictionary() : null;

			if (dictionary != null && dictionary.GetObjectId() == prodId.getValue())
			{
				item.display(this);
			}

		}
		else if (notificationName == "ThemeChanged" || StringUtils.equals(notificationName, "ThemeChanged"))
		{
			// Settings CSS is sent without overwrite, then the theme attribute on the body is
			// updated.
			this.LoadSettingsCSS(false);
			this._updateThemeName();
		}
		else
		{
			final long productId = this.GetProductId();
			final boolean hidden = this.ShouldDisplayAnnotations();

			// Word 0 of the first loaded block through word_count of the last loaded block spans
			// the visible content. Example: blocks 12 to 18 with 340 words in block 18 give the
			// span (12, 0) to (18, 340). When the last block is missing, the span ends at word 0
			// of that block.
			final otEPubWordLocation currentStartWord = otEPubWordLocation.create(productId, this.mStartContentBlockId, 0);
			final otEPubWordLocation lastNode = otEPubWordLocation.create(productId, this.mEndContentBlockId, 0);

			final Block last = lastNode.getNode();
			final otEPubWordLocation currentEndWord = last != null ? otEPubWordLocation.create(productId, this.mEndContentBlockId, last.GetInt64("word_count")) : lastNode;
			// validRange is true for static content, when ShouldDisplayAnnotations is false, when
			// there is no product, or when no block is loaded. The annotation branches below
			// return early when it is true.
			final boolean validRange = this.mStaticContent || (!hidden || productId <= 0 || this.mStartContentBlockId <= 0);

			if ((notificationName == "RefreshRenderedAnnotation" || StringUtils.equals(notificationName, "RefreshRenderedAnnotation")) ||
					(notificationName == "AddedAnnotationData" || StringUtils.equals(notificationName, "AddedAnnotationData")))
			{
				if (validRange)
				{
					return;
				}

				final Annotation annotation = ComparableObject.asType(payload, Annotation.class);

				if (annotation != null)
				{
					// ensure we are only showing Highlights and Notes
					final int type = annotation.getAnnotationTypeId();
					// Only types 16 and 1 are rendered. Type 16 goes to addHighlight and type 1 to
					// the note scripts, and only when the annotation overlaps the loaded span.
					if (type != 16 && type != 1)
					{
						return;
					}

					// did the annotation change occur in the visible range?
					if (!annotation.overlapsRange(currentStartWord, currentEndWord))
					{
						return;
					}

					if(type == 16)
					{
						final OTString javascript = WebTextViewScripts.addHighlight(annotation);
						this.RunJavascriptOnPage(javascript);
					}
					else if(type == 1)
					{
						OTString javascript = null;
						// An added note is sent to BiblePlus.Annotations.addNotes with the
						// document and a one-element array. A refreshed note only updates its
						// icon.
						if ((notificationName == "AddedAnnotationData") || StringUtils.equals(notificationName, "AddedAnnotationData"))
						{
							final JsonObjectValue noteElement = WebTextViewScripts.buildNoteElement(annotation);
							javascript = WebTextViewScripts.buildCall(OTString.joinStrings(".", new String[]{"BiblePlus", "Annotations", "addNotes"}), OTString.format("document, [%1$s]", noteElement.toJsonString()).value);
						}
						else if ((notificationName == "RefreshRenderedAnnotation") || StringUtils.equals(notificationName, "RefreshRenderedAnnotation"))
						{
							javascript = WebTextViewScripts.updateNoteIcon(annotation);
						}

						if (javascript != null)
						{
							this.RunJavascriptOnPage(javascript);
						}
					}
				}

			}
			else if ((notificationName == "DeletedAnnotationData" || StringUtils.equals(notificationName, "DeletedAnnotationData")))
			{
				if (validRange)
				{
					return;
				}

				// For deletions the annotation arrives as the sender and its type id as the
				// payload. Type 1 removes a note, 16 removes a highlight, and 4096 only asks for a
				// ribbon update.
				final Annotation annotation = ComparableObject.asType(sender,Annotation.class);
				final LongValue type = ComparableObject.asType(payload, LongValue.class);

				if (annotation != null && type != null )
				{                
					if(type.getValue() == 1){
						if (annotation == null)
						{
							throw new otArgumentNullException("note");
						}
						final OTString javascript = WebTextViewScripts.removeNote(annotation.GetObjectId());
						this.RunJavascriptOnPage(javascript);
					}					
					else if(type.getValue() == 16)
					{
						final OTString javascript = WebTextViewScripts.removeHighlight(annotation.GetObjectId());
						this.RunJavascriptOnPage(javascript);
					}
					else if(type.getValue() == 4096)
					{
						otNotificationCenter.Instance().PostNotification(this, WEB_TEXT_VIEW_UPDATE_RIBBON_FOR_TEXT_ENGINE_NOTIFICATION);
					}
				}


			}
			else if (notificationName == Annotation.getHighlighterColumn().value || StringUtils.equals(notificationName, Annotation.getHighlighterColumn().value))
			{
				// A change to the highlighter column re-renders the highlight when it overlaps the
				// loaded span.
				if (validRange)
				{
					return;
				}

				final Annotation annotation = ComparableObject.asType(payload, Annotation.class);
				if (annotation != null)
				{
					// did the annotation change occur in the visible range?
					if (!annotation.overlapsRange(currentStartWord, currentEndWord))
					{
						return;
					}

					final OTString script = WebTextViewScripts.addHighlight(annotation);
					this.RunJavascriptOnPage(script);
				}
			}
			else if ((notificationName == "red") || StringUtils.equals(notificationName, "red")
					|| (notificationName == "green") || StringUtils.equals(notificationName, "green")
					|| (notificationName == "blue") || StringUtils.equals(notificationName, "blue")
					|| (notificationName == "brush_id") || StringUtils.equals(notificationName, "brush_id")
					|| (notificationName == "intensity") || StringUtils.equals(notificationName, "intensity"))
			{
				// send highlighter style info to javascript for rendering
				if (hidden && productId > 0)
				{
					// A changed pen's style is re-sent only when the ShouldDisplayAnnotations
					// result is true and a product is shown. Its hide flag is the negation of
					// setting 1233.
					final Pen style = ComparableObject.asType(payload, Pen.class);
					if (style != null)
					{
						final OTString css = WebTextViewScripts.applyHighlightStyle(style, !SettingsManager.getInstance().getBoolOrDefault(1233, false));
						this.RunJavascriptOnPage(css);
					}
				}
			}
			else if (notificationName == "ChangedManagedDataObject" || StringUtils.equals(notificationName, "ChangedManagedDataObject"))
			{
				// The payload may be an Annotation, re-rendered by type, or a Pen, whose style is
				// re-sent. Both checks run, so whichever type matches is handled.
				if (validRange)
				{
					return;
				}

				final Annotation annotation = ComparableObject.asType(payload, Annotation.class);
				if (annotation != null)
				{
					if (annotation.getAnnotationTypeId() == 16)
					{
						final OTString javascript = WebTextViewScripts.addHighlight(annotation);
						this.RunJavascriptOnPage(javascript);
					}
					else if (annotation.getAnnotationTypeId() == 1)
					{
						final OTString javascript = WebTextViewScripts.updateNoteIcon(annotation);
						this.RunJavascriptOnPage(javascript);
					}
				}

				final Pen brush = ComparableObject.asType(payload, Pen.class);
				if (brush != null)
				{
					final OTString css = WebTextViewScripts.applyHighlightStyle(brush, !SettingsManager.getInstance().getBoolOrDefault(1233, false));
					this.RunJavascriptOnPage(css);
				}
			}
			else if ((notificationName == "SyncDidFinishOnOtherThread") || StringUtils.equals(notificationName, "SyncDidFinishOnOtherThread"))
			{
				if (validRange)
				{
					return;
				}

				// The sync work runs on a background task. Highlighter styles are reloaded first,
				// then the entries under the managed data set name are scanned. Without a payload
				// map, only the styles are reloaded.
				final DefaultValueMap map = ComparableObject.asType(payload, DefaultValueMap.class);
				otTask.Run(() -> {
					
					final Book epub = this.GetEPubResource();

					if (epub != null)
					{
						LoadHighlighters();

						if (map == null)
						{
							return;
						}

						final String name = AppData.getInstance().GetManagedDataSetName().value;
						final Object obj = map.get(name);

						final TypedList annotations = (TypedList) obj;

						if (annotations != null && annotations.Length() > 0)
						{
							final MutableString css = new MutableString();
							SortableList highlights = new SortableList();
							SortableList notes = new SortableList();

							otEPubWordLocation.create(productId, this.mStartContentBlockId, 0);
							otEPubWordLocation.create(productId, this.mEndContentBlockId, 0);

							// Entries that do not target the annotation table are skipped.
							// Priorities 100, 101 and 103 collect annotations that overlap the
							// loaded span into highlight or note lists, where addIfAbsent drops
							// duplicates. Priority 102 queues removal scripts, and other
							// priorities are ignored.
							for (SyncTaskDescriptor chunk : (TypedList<SyncTaskDescriptor>) annotations)
							{
								final DataSetDescriptor addition = chunk.getTarget();

								if (addition == null || !(addition.getDataSetName() == Annotation.getAnnotationTableName().value
										|| StringUtils.equals(addition.getDataSetName(), Annotation.getAnnotationTableName().value)))
								{
									continue;
								}

								final long annotationId = addition.getId();
								final long typeId = addition.findField("annotation_type_id").getLongValue();

								switch (chunk.getPriority())
								{
									case 100:
									case 101:
									case 103:
									{
										final Annotation annotation = AppData.getInstance().getAnnotation(annotationId);
										final boolean inRange = annotation != null ? annotation.overlapsRange(currentStartWord, currentEndWord) : false;

										if (inRange)
										{

											if (typeId == 16L)
											{
												highlights.addIfAbsent(annotation);
											}
											else if (typeId == 1L)
											{
												notes.addIfAbsent(annotation);
											}
										}
										break;
									}
									case 102:
										if (typeId == 16L)
										{
											css.appendOtString(WebTextViewScripts.removeHighlight(annotationId));
										}
										else if (typeId == 1L)
										{
											css.appendOtString(WebTextViewScripts.removeNote(annotationId));
										}
										break;
									default:
										break;
								}

							}

							if (highlights.size() > 0)
							{
								css.appendOtString(WebTextViewScripts.addHighlights(highlights));
							}

							if (notes.size() > 0)
							{
								css.appendOtString(WebTextViewScripts.addNotes(notes));
							}

							// Removal scripts are appended during the loop and the batched
							// additions after it, so removals run first within the single script.
							this.RunJavascriptOnPage(css.ToOTString());
						}
					}
				});
			}
			else if ((notificationName == "USAGE_TIMEOUTS_UPDATED") || StringUtils.equals(notificationName, "USAGE_TIMEOUTS_UPDATED"))
			{
				this.UpdateUsageTimeouts();
			}
		}

	}//method HandleNotification

	/**
	 * Renders the selected fragment to HTML and extracts its text. Returns null when
	 * GetSelectedFragment gives none.
	 */
	public OTString GetSelectedText(final DisplaySettings settings)
	{
		OTString result = null;
		final HtmlFragmentRenderer fragment = this.GetSelectedFragment(settings);

		if (fragment != null)
		{
			result = OTString.fromString(HtmlFragmentRenderer.extractText(fragment.render().value));
		}

		return (result);
	}

	public OTString GetSelectedText()
	{
		return this.GetSelectedText(null);
	}

	/**
	 * Uses the last selection reported by the page. Book content needs an open EPub and both
	 * selection ends, and uses the book id. Static content uses id -1 and accepts missing ends.
	 * Null selected text gives null.
	 */
	public HtmlFragmentRenderer GetSelectedFragment(final DisplaySettings settings)
	{
		final SelectionInfo info = this.mSelectionInfo;
		HtmlFragmentRenderer fragment = null;
		final Book epub = this.GetEPubResource();

		long docId = -1;
		if (epub != null && !this.IsStaticContent())
		{
			docId = epub.getBookId();
		}

		if (info != null && (epub != null || this.IsStaticContent()))
		{
			final OTString selection = info.selectedText;
			if (selection == null)
			{
				return null;
			}

			final Location startNode = info.getStart();
			final Location endNode = info.getEnd();

			if (!this.IsStaticContent() && (startNode == null || endNode == null))
			{
				return null;
			}

			fragment = new HtmlFragmentRenderer(docId, selection, startNode, endNode, settings);
		}

		return (fragment);
	}

	/**
	 * Collects lemmas over the selected start and end positions. Returns null without a document.
	 */
	public OTString GetSelectedParsedText()
	{
		final Location start = this.GetSelectedStartPosition();
		final Location end = this.GetSelectedEndPosition();
		final otLocationRange range = new otLocationRange(start, end);
		final LibraryDocument doc = this.GetDocument();

		if (doc == null)
		{
			return null;
		}

		doc.GetObjectId();
		final OTString result = new LemmaCollector(range).collectLemmas();
		return (result);
	}

	public Location GetSelectedStartPosition()
	{
		return this.mSelectionInfo != null ? this.mSelectionInfo.getStart() : null;
	}

	public Location GetSelectedEndPosition()
	{
		return this.mSelectionInfo != null ? this.mSelectionInfo.getEnd() : null;
	}

	public Bounds GetSelectedClientPosition()
	{
		return this.mSelectionInfo != null ? this.mSelectionInfo.clientPosition : null;
	}

	public SelectionInfo GetCurrentSelectionInfo()
	{
		return this.mSelectionInfo;
	}

	/**
	 * Starts from a copy of the verse at the end of the current range and only acts on books with
	 * a main catalog. After the loop, a supported verse with gotNext still false is opened with
	 * isLinearChange false, and a copy of it is returned. Otherwise the result is null.
	 */
	public otVerseLocation ScrollToNextChapter()
	{
		otVerseLocation result = null;

		final LibraryDocument doc =this.GetDocument();
		if (doc != null && doc.getBookInfo() != null && doc.getBookInfo().hasMainCatalog())
		{
			final otVerseLocation verse = otVerseLocation.copyOf(this.GetCurrentLocationRange().getEnd().getVerseLocation());
			final int bookId = verse.getBook();
			final int chapterId = verse.getChapter();

			boolean gotNext = false;
			while (!gotNext && verse.isSupported() && verse.getBook() == bookId && verse.getChapter() == chapterId)
			{
				gotNext = !verse.isAccessible();
			}
			if (!gotNext && verse.isSupported())
			{
				this.ChangeLocation(verse, true, false);
				result = otVerseLocation.copyOf(verse);
			}
		}
		return (result);
	}

	/**
	 * Starts from the verse at the start of the current range. result is filled before the loop
	 * and is returned whenever that verse is supported, even when no location change happens.
	 */
	public otVerseLocation ScrollToPreviousChapter()
	{
		otVerseLocation result = null;

		final LibraryDocument doc = this.GetDocument();
		if (doc != null && doc.getBookInfo() != null && doc.getBookInfo().hasMainCatalog())
		{
			final otVerseLocation verse = otVerseLocation.copyOf(this.GetCurrentLocationRange().getStart().getVerseLocation());
			boolean limitReached = verse.isRestricted();

			if(verse.isSupported())
			{
				final int bookId = verse.getBook();
				final int chapterId = verse.getChapter();
				result = otVerseLocation.copyOf(verse);

				boolean gotNext = false;
				while (!gotNext && verse.isSupported() && verse.getBook() == bookId && verse.getChapter() == chapterId)
				{
					result.set(verse.getBook(), verse.getChapter(), verse.getVerseNumber());
					gotNext = !verse.isRestricted();
				}

				if (!gotNext && verse.isSupported())
				{
					this.ChangeLocation(result, true, false);
				}
			}
		}
		return (result);
	}

	/**
	 * Book-level counterpart of ScrollToNextChapter. The loop stops once the book number differs.
	 */
	public otVerseLocation ScrollToNextBook()
	{
		otVerseLocation result = null;
		final LibraryDocument doc = this.GetDocument();
		
		if (doc != null && doc.getBookInfo() != null && doc.getBookInfo().hasMainCatalog())
		{
			final otVerseLocation verse = otVerseLocation.copyOf(this.GetCurrentLocationRange().getEnd().getVerseLocation());
			final int bookId = verse.getBook();
			boolean gotNext = false;
			while (!gotNext && verse.isSupported() && verse.getBook() == bookId)
			{
				gotNext = !verse.isAccessible();
			}

			if (!gotNext && verse.isSupported())
			{
				ChangeLocation(verse, true, false);
				result = otVerseLocation.copyOf(verse);
			}
		}
		return (result);
	}

	/**
	 * Book-level counterpart of ScrollToPreviousChapter. result is returned whenever the starting
	 * verse is supported.
	 */
	public otVerseLocation ScrollToPreviousBook()
	{
		otVerseLocation result = null;
		final LibraryDocument doc = this.GetDocument();
		if (doc != null && doc.getBookInfo() != null && doc.getBookInfo().hasMainCatalog())
		{
			final otVerseLocation verse = otVerseLocation.copyOf(this.GetCurrentLocationRange().getStart().getVerseLocation());
			boolean limitReached = verse.isRestricted();
			if(verse.isSupported())
			{
				final int bookId = verse.getBook();
				result = otVerseLocation.copyOf(verse);

				boolean gotNext = false;
				while (!gotNext && verse.isSupported() && verse.getBook() == bookId)
				{
					result.set(verse.getBook(), verse.getChapter(), verse.getVerseNumber());
					gotNext = !verse.isRestricted();
				}
				if (!gotNext && verse.isSupported())
				{
					ChangeLocation(result, true, false);
				}
			}
		}
		return (result);
	}

	/**
	 * Describes this view to the page. It holds the ids as strings and the language from the book
	 * style description, with en as the default. inlineCopyright is true unless DRM has a
	 * non-expiring block entry for the product. It also holds setting 145 as 1 or 0 and the
	 * static-content flag.
	 */
	@Override
	public JsonValue ToJsonValue()
	{
		final JsonObjectValue root = new JsonObjectValue();
		root.putLongAsString("windowId",this.mWindowId);
		root.putInt("windowType",this.mWindowType);

		boolean inlineCopy = true;
		OTString lang = null;

		final LibraryDocument doc = this.GetDocument();
		if (doc != null)
		{
			final Book epub = doc.getBookInfo();
			if (epub != null)
			{
				final BookSettings settings = epub.getStyle();
				if (settings != null)
				{
					lang = OTString.fromString(settings.getDescription());
				}
			}
			root.putLongAsString("bookId",doc.GetObjectId());
			final ManifestEntry entry = DRMManager.getInstance().getBlockEntry(doc.GetObjectId());

			inlineCopy = entry == null || entry.expiring;
			root.putBoolean("inlineCopyright", inlineCopy);
		}
		else
		{
			root.putLongAsString("bookId",-1L);
			inlineCopy = true;
			root.putBoolean("inlineCopyright", inlineCopy);
		}

		if (lang == null)
		{
			lang = OTString.fromString("en");
		}

		root.putString("language",lang.value);
		root.putInt("horizontal",SettingsManager.getInstance().getBoolOrDefault(145, false) ? 1 : 0);
		root.putBoolean("staticContent",this.mStaticContent);
		return (root);
	}

	public PcList<OTString> GetNotificationsWhichUpdateData()
	{
		SortableList notificationNames = new SortableList();
		notificationNames.add(OTString.fromString(WINDOW_LOCATION_UPDATE));
		return (PcList<OTString>)notificationNames;
	}

	/**
	 * Uses the document title, or window_<id> when no document is shown.
	 */
	public OTString GetNameForContentTab()
	{
		OTString data = null;

		final LibraryDocument doc = this.GetDocument();
		if (doc != null)
		{
			data = OTString.fromString(doc.GetTitle());
		}
		else
		{
			data = OTString.format("window_%d", this.mWindowId);
		}
		return (data);
	}

	public int GetContentFlags()
	{
		final LibraryDocument doc = this.GetDocument();

		return WorkspaceManager.getInstance().categoriesToFlags(doc);
	}

	/**
	 * Example for a plain instance:
	 * Class:core.otReader.webTextView.otWebTextView|int:1|ProdId:42|BlockHash:<hash>|WordIndex:17.
	 * ProdId appears only for ids above 0, and the last two parts appear only when a word location
	 * with a block is found.
	 */
	public OTString GetDataStringForContentTab()
	{
		final MutableString data = MutableString.format("Class:%1$s", this.getClass().getName());

		data.appendFormat("|%1$s:%2$d", WS_DATA_WINDOW_TYPE, this.mWindowType);
		final long docId = this.GetProductId();
		if (docId > 0)
		{
			data.appendFormat("|%1$s:%2$d", WS_DATA_PROD_ID, docId);
		}
		
		final otLocationRange range = this.GetCurrentLocationRange();
		final Location where = range!=null ? Location.copyLocation(range.getStart()): null;
		otEPubWordLocation wordLocation = null;
		if (where != null)
		{
			wordLocation = ComparableObject.asType(where,otEPubWordLocation.class);
			if(wordLocation==null)
			{
				wordLocation = where.findWordLocation();
			}
		}
		if(wordLocation != null)
		{
			Block node = wordLocation.getNode();

			// A block whose hash is "0" or that has zero words is replaced by the nearest block
			// with a hash, because InitFromDataString rebuilds the position from the hash.
			if (node != null && (node.GetString("hash")=="0" || StringUtils.equals(node.GetString("hash"), "0")
					|| node.GetInt64("word_count") == 0))
            {
				node = node.findNearestByHash();
            }

			if(node != null)
			{
				data.appendFormat("|%1$s:%2$s", WS_DATA_BLOCK_HASH, node.GetString("hash"));
				data.appendFormat("|%1$s:%2$d", WS_DATA_WORD_INDEX, wordLocation.wordIndex);
			}
		}
	
		return (data.ToOTString());
	}

	/**
	 * Parses a string written by GetDataStringForContentTab. The window type is restored when
	 * present, and a location is opened only when the product, hash and word index are all
	 * present.
	 */
	public void InitFromDataString(final OTString value)
	{
		final AttributeMap map = new AttributeMap();
		map.parse(value, null, null);
		final LongValue windowType = ComparableObject.asType(map.getAttribute(WS_DATA_WINDOW_TYPE),LongValue.class);
		final LongValue productId = ComparableObject.asType(map.getAttribute(WS_DATA_PROD_ID),LongValue.class);
		final TextSequence hash = ComparableObject.asType(map.getAttribute(WS_DATA_BLOCK_HASH),TextSequence.class);
		final LongValue wordIndex = ComparableObject.asType(map.getAttribute(WS_DATA_WORD_INDEX),LongValue.class);

		if(windowType!=null)
		{
			this.mWindowType = (int)windowType.getValue();
		}

		if(productId!=null && hash!=null && wordIndex!=null)
		{
			Location loc = otEPubWordLocation.createWithHash(productId.getValue(), hash.ToOTString(), wordIndex.getValue());
			ChangeLocation(loc);
		}
	}

	/**
	 * Follows a location change made elsewhere. A snapshot with both display and end verses goes
	 * to the verse overload with its change flags; otherwise its word range is used.
	 */
	@Override
	public void LocationChanged(final LocationRangeSnapshot context)
	{
		if (context == null)
		{
            return;
        }

		final otVerseLocation startVerse = context.getDisplayVerse(true);
		final otVerseLocation endVerse = context.getEndVerse();
		if (startVerse != null && endVerse != null)
		{
			this.LocationChanged(startVerse, endVerse, context.getChangeFlags());
			return;
		}

		this.LocationChanged(context.getStartWord(), context.getEndWord());
	}

	public void LocationChanged(final otEPubWordLocation start, final otEPubWordLocation end)
	{
        // Word ranges from another product are ignored.
        if (start.getVerse() != this.GetProductId())
        {
            return;
        }

        // When the current start location is in the "notes" spine document, the first anchor
        // found for the word range gives the location to move to.

        Book doc = this.GetEPubResource();
        if (doc == null)
        {
            return;
        }

        final Location startLocation = this.GetCurrentStartLocation();
        final otEPubWordLocation textStart = startLocation == null ? null : startLocation.findWordLocation();
        final Block node = textStart == null ? null : textStart.getNode();
        final Spine part = node == null ? null : node.getSpineDocument();

        if (part != null && (part.GetString("name") == "notes" || StringUtils.equals(part.GetString("name"), "notes")))
        {
            final AnchorRepository index = doc.getLexiconReader();

			final TypedArray2<AnchorRefsTable> indexList = index == null ? null : index.findWordRange(start, end);
            // Only the first anchor found for the word range is used. A missing repository, an
            // empty result or a null location leaves the view where it is.
            final AnchorRefsTable indexRef = (indexList != null && indexList.Length() > 0) ? indexList.GetAt(0L) : null;
            Location newLoc = null;
            if (indexRef != null) {
                newLoc = indexRef.queryAnchor().queryLocations();
            }
            if (newLoc != null) {
                this.ChangeLocation(newLoc);
            }
        }
	}


	/**
	 * Needs bit 1 of flags and an open EPub. It uses the catalog named after the current spine
	 * document, or main. A start the catalog contains is used as it is. Otherwise the verse
	 * locations between start and end in the start's product are scanned, from index 1, for the
	 * first one the catalog contains.
	 */
	public void LocationChanged(final otVerseLocation start, final otVerseLocation end,final int flags)
	{
        if (start == null)
        {
            return;
        }

        if ((flags & 1) != 1) {
            return;
        }

		Book doc = this.GetEPubResource();
		if (doc == null)
		{
			return;
		}

		Location startLocation = this.GetCurrentStartLocation();
		otEPubWordLocation textStart = startLocation == null ? null : startLocation.findWordLocation();
		Block node = textStart == null ? null : textStart.getNode();
		Spine spine = node == null ? null : node.getSpineDocument();
		String spineId = spine == null ? null : spine.GetString("name");

		// Without a spine document, use the "main" catalog
		EPubVerseIndex index = doc.openCatalog(spineId != null ? spineId : "main");

		if (index == null)
		{
			return;
		}

		otVerseLocation indexedStart = null;

		//we've got it inside current volume, no work to do here.
		if (index.hasNext(start))
		{
			indexedStart = start;
		}
		else
		{
			final Book epub = otLibrary.getInstance().getEpubByProductId(start.getVerse());
			if (epub != null)
			{
				final PcList<otVerseLocation> locs = epub.getHeaderPart().getVerseLocations(start, end);
				if (locs != null && locs.size() > 0)
				{
					for (int c = 1; c < locs.size(); c++)
					{
						final otVerseLocation location = locs.getAt(c);
						if (index.hasNext(location))
						{
							indexedStart = location;
							break;
						}
					}
				}
			}
		}
		
		if (indexedStart != null)
		{
			// The chosen verse is rebuilt with this view's product id, converted to a word
			// location through the catalog and opened with isLinearChange false.
			final otVerseLocation copy = new otVerseLocation(this.GetProductId(), indexedStart.getBook(), indexedStart.getChapter(), indexedStart.getVerseNumber(), indexedStart.getSequence());
			final otEPubWordLocation wordLocation = index.toWordLocation(copy);
			wordLocation.setVerseLocation(copy);
							
			this.ChangeLocation(wordLocation,false,false);
		}
		else{
			// Not in this catalog: fall back to the word locations of the range
			otEPubWordLocation tmpFallbackLocationStart = start.findWordLocation();
			// When no catalog verse is found, the word locations of both ends go to the word-range
			// overload, and only when both exist.
			otEPubWordLocation tmpFallbackLocationEnd = end != null ? end.findWordLocation() : null;
			if (tmpFallbackLocationStart != null && tmpFallbackLocationEnd != null)
			{
				this.LocationChanged(tmpFallbackLocationStart, tmpFallbackLocationEnd);
			}
		}
	}

}//class otWebTextView
