package core.otRelatedContent.query;

import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.config.RCUserQueryProvider;
import core.otRelatedContent.entity.IEntitiesProvider;
import core.otRelatedContent.entity.RCEntityDatabase;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCBookListSection;
import core.otRelatedContent.results.RCContentListSection;
import core.otRelatedContent.results.RCEntitySection;
import core.otRelatedContent.results.RCItemsSection;
import core.otRelatedContent.results.RCSection;
import core.otRelatedContent.results.RCTagsSection;
import core.otRelatedContent.results.RCUserNotesSection;

import unnamed.AppData;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.Localizer;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.VerseLocator;

/**
 * Represents a query that gets its sections from the RC user provider.
 *
 * @see RCUserQueryProvider
 */
public class RCUserConfigQuery extends ComparableObject implements IRCLocationQuery {

	/**
	 * Constructs an instance using the specified provider and annotations provider.
	 *
	 * @param provider The provider used to specify the sections to get.
	 * @param annotations The annotations provider used to get tag-related
	 * annotations and notes.
	 * @param entities The object that provides the entities for each
	 * relevant location.
	 */
	public RCUserConfigQuery(IRCQueryProvider provider, VerseLocator annotations, IEntitiesProvider entities) {
		// All three collaborators are required. The location is left unset and must be given
		// through SetLocation before GetSections.
		if (provider == null) {
			throw new otArgumentNullException("provider");
		}

		if (annotations == null) {
			throw new otArgumentNullException("annotations");
		}

		if (entities == null) {
			throw new otArgumentNullException("entities");
		}

		this.mProvider = provider;
		this.mAnnotationsProvider = annotations;
		this.mEntitiesProvider = entities;
		this.mLocation = null;
	}

	/**
	 * Initializes a new instance using the given provider and default
	 * annotations and entity providers.
	 *
	 * @param provider The provider used to specify the sections to get.
	 */
	public RCUserConfigQuery(IRCQueryProvider provider) {
		// Defaults are the shared annotation context and entity database.
		this(provider, AppData.getInstance(), RCEntityDatabase.Instance());
	}

	/**
	 * Constructs an instance using the default configuration provider and annotations provider.
	 */
	public RCUserConfigQuery() {
		this(RCUserQueryProvider.Instance());
	}


	// Properties

	/** The current location being viewed.  */
	@Override
	public IRCQueryRanges GetLocation() { synchronized (_lock) { return mLocation; } }
	/** Sets the current location for the query.  */
	@Override
	public boolean SetLocation(IRCQueryRanges value) {
		// Returns false, leaving the location unchanged, when the new one equals the current; true
		// when it was replaced.
		if (value == null) {
			throw new otArgumentNullException("location");
		}

		// The compare and the assignment share the lock, so a running GetSections finishes on the
		// old location before this one takes effect.
		synchronized (_lock) {
			if (mLocation != null && mLocation.Equals(value)) {
				return false;
			}

			mLocation = value;
		}

		return true;
	}
	private IRCQueryRanges mLocation;

	/** Get the title for the search query.  */
	@Override
	public String GetTitle() { return Localizer.localize("resource_guide"); }

	/** This query has no subtitle.  */
	@Override
	public String GetSubtitle() { return null; }


	// Methods

	/** Runs a search for the related content query using the specified parameters.  */
	@Override
	public TypedArray2<IRCSection> GetSections(CancelToken token) {
		if (token == null) {
			throw new otArgumentNullException("token");
		}

		// The whole build holds the lock, so the location and its ranges stay fixed for every
		// section.
		synchronized (_lock) {
			if (mLocation == null) {
				throw new otArgumentNullException("location");
			}

			TypedArray2<IRCQuerySection> sections = mProvider.GetSections();
			TypedList<IRCSection> results = new TypedList<>(IRCSection.class);
			TypedArray2<otLocationRange> ranges = mLocation.GetRanges();

			for (IRCQuerySection section : sections) {
				// On cancel the loop stops and the sections built so far are returned, without the
				// store link.
				if (token.cancelled.get()) {
					break;
				} else if (!section.IsEnabled()) {
					continue;
				}

				RCSection resultSection = null;

				// Disabled sections and section types without a case add nothing.
				switch (section.GetSectionType()) {
					// Entity type section
					case 2: {
						RCSectionConfig config = ComparableObject.asType(section, RCSectionConfig.class);
						// A section that is not an RCSectionConfig gives content type 0.
						resultSection = new RCEntitySection(mProvider, mEntitiesProvider, (config == null ? 0 : (int) config.GetContentType()), ranges);
						break;
					}

					// Book list section
					case 1:
						resultSection = new RCBookListSection(section, ranges, section.GetContentClasses());
						break;

					// Content section
					case 3:
						resultSection = new RCContentListSection(section, ranges, section.GetContentClasses());
						break;

					// Tags section
					case 5:
						resultSection = new RCTagsSection(mAnnotationsProvider, ranges);
						break;

					// Notes section
					case 4:
						resultSection = new RCUserNotesSection(mAnnotationsProvider, ranges);
						break;
				}

				if (resultSection != null) {
					results.Append(resultSection);
				}
			}

			// Store links are governed by the shared RCUserQueryProvider instance, not by
			// mProvider.
			if (!token.cancelled.get() && RCUserQueryProvider.Instance().ShowStoreLinks()) {
				results.Append(new RCItemsSection(Localizer.localize("rg_get_more"), RCStoreItem.Make()));
			}

			return results.ToArray();
		}
	}

	private VerseLocator mAnnotationsProvider;
	private IEntitiesProvider mEntitiesProvider;
	private IRCQueryProvider mProvider;
	private Object _lock = new Object();
}
