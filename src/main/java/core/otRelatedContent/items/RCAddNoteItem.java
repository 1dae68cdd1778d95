/*
 * Builds "Add Note" entries for a verse location, free text or an entity, each titled by
 * MakeTitle. The Make overloads choose the nested subclass from the argument type.
 * CreateAnnotation on each subclass asks the AppData singleton for a new annotation. The text and
 * entity variants also link that annotation to user tags, reusing matching tags where they exist
 * and falling back to a tag named after the text or title.
 */
package core.otRelatedContent.items;

import core.otBook.location.otVerseLocation;
import core.otRelatedContent.entity.RCEntity;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.ComparableObject;
import unnamed.DataContext;
import unnamed.ManagedDataQuery;
import unnamed.LongValue;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.SortableList;
import unnamed.Localizer;
import unnamed.TypedArray2;
import unnamed.UserTag;
import unnamed.FetchPredicate;

/**
 * Provides an "Add Note" item.
 */
public abstract class RCAddNoteItem extends ComparableObject implements IRCItem
{
	/**
	 * Places the given title into a localized pattern, so the placeholder order comes from the
	 * localized string and not from the code.
	 */
	public static String MakeTitle(String title) {
		return OTString.formatPattern(Localizer.localize("rg_add_note_on_quot_XSX_quot"), new Object[]{title});
	}
	public static RCAddNoteItem Make(otVerseLocation location){
		return new LocationNoteItem(location);
	}
	public static RCAddNoteItem Make(String text){
		return new TextNoteItem(text);
	}
	public static RCAddNoteItem Make(RCEntity entity){
		return new EntityNoteItem(entity);
	}
	/**
	 * @see IRCItem#GetTitle()
	 */
	@Override
	public String GetTitle()
	{
		return mTitle;
	}

	/**
	 * @see IRCItem#GetSubtitle()
	 */
	@Override
	public String GetSubtitle()
	{
		return null;
	}

	public abstract Annotation CreateAnnotation();
	protected String mTitle;
	
	public RCAddNoteItem(String title) {
		mTitle = title;
	}
	static class LocationNoteItem extends RCAddNoteItem {
		private otVerseLocation _location;

		public LocationNoteItem(otVerseLocation location) {
			super(MakeTitle(location.toDisplayString().value));
			_location = location;
		}
		
		@Override
		public Annotation CreateAnnotation() {
			AppData mgr = AppData.getInstance();
			// The same verse is passed as both start and end, so the note is anchored to that
			// single location.
			return mgr.createLocatedAnnotation(_location, _location, null);
		}

	}
	static class EntityNoteItem extends RCAddNoteItem {
		private RCEntity _entity;

		public EntityNoteItem(RCEntity entity) {
			super(MakeTitle(entity.GetTitle()));
			_entity = entity;
		}

		@Override
		public Annotation CreateAnnotation() {
			OTString title = OTString.fromString(_entity.GetTitle());
			final AppData mgr = AppData.getInstance();
			Annotation annotation = mgr.createAnnotation(1L, title );
			// If the entity already has user tags, the annotation is linked to every one of them;
			// only with none is a tag taken by title.
			TypedArray2<UserTag> userTags = mgr.getUserTagsForEntity(_entity);
			if (userTags.Length() > 0) {
				for (UserTag userTag : userTags) {
					annotation.linkTo(userTag);
				}
			} else {
				UserTag userTag = mgr.getNamedItem(title);
				String entityIdentifier = _entity.GetIdentifier();
				// Stamps the tag with the entity's identifier and saves it before linking, so the
				// tag carries the entity reference.
				userTag.putStringAtColumnNamed("entity_identifier", new OTString(entityIdentifier));
				userTag.Save();
				annotation.linkTo(userTag );
			}
				
			return annotation;
		}
	}
	static class TextNoteItem extends RCAddNoteItem {
		private String _text;

		public TextNoteItem(String text) {
			super(MakeTitle(text));
			_text = text;
		}

		@Override
		public Annotation CreateAnnotation() {
			AppData mgr = AppData.getInstance();
			Annotation annotation = mgr.createAnnotation(1L, _text);
			
			OTString title = OTString.fromString(_text);
			DataContext dataContext = mgr.GetManagedDataContext();
			SortableList<UserTag> tags = null;
			// Without a managed data context no query runs, tags stays null and the note falls
			// back to the tag named after the text.
			if (dataContext != null) {

				ManagedDataQuery query = new ManagedDataQuery(mgr, UserTag.getTableName());
				// Name matching is case-insensitive twice over: NOCASE collation on the filter
				// column and lower() on both sides of the clause. For text He said "hi" the clause
				// becomes lower(name) = lower("He said ""hi""").
				query.addFilterColumns(new String[]{String.format("%1$s COLLATE NOCASE", "name")});
				MutableString clause = new MutableString("lower(");
				clause.appendString("name");
				clause.appendString(") = lower(\"");
				// escape embedded quotes so the text stays a single SQL string literal
				clause.appendOtString(_text == null ? title : OTString.fromString(_text.replace("\"", "\"\"")));
				clause.appendString("\")");
				query.addWhereClause(new FetchPredicate(clause, null));
				
				// Called only after the filter and where clause are set and before any count or
				// row is read.
				query.onQueryChanged();
				for (int count = query.getCountAt(0), i = 0; i < count; i++) {
					// Each row in section 0 holds the id of one matching user tag, which is
					// wrapped as a UserTag bound to the same AppData.
					LongValue id = query.getRow(0, i);
					UserTag tag = new UserTag(id.getValue(), mgr);
					if (tags == null) {
						tags = new SortableList<UserTag>();
					}
					tags.add(tag);
				}
			}
			
			// With no matching tag, the annotation is linked to the tag returned by getNamedItem
			// for the text.
			if (tags == null || tags.size() <= 0) {
				annotation.linkTo(mgr.getNamedItem(title));
			} else {
				for (UserTag tag : tags ) {
					annotation.linkTo(tag);
				}
			}

			return annotation;
		}
	}
}
