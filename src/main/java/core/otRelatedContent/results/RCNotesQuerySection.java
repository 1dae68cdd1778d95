/*
 * Builds the user's own annotations for either an entity or a set of words. A query lambda chosen
 * by the constructor fetches the matching annotations. LoadData turns notes into individual
 * entries and gathers bookmarks and highlights into two titled groups. Each group is made of
 * references that label themselves from the annotation's title or location range, and the add-note
 * item made by the same constructor sits after the notes and before the groups.
 */
package core.otRelatedContent.results;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.AnnotationLocation;
import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.Func0;
import unnamed.Lazy2;
import unnamed.Localizer;
import unnamed.Location;
import unnamed.ObjectSet;
import unnamed.OTString;
import unnamed.TypedArray2;
import unnamed.TypedList;
import unnamed.VerseLocator;

public class RCNotesQuerySection extends RCSection {

    private VerseLocator mProvider;
    /**
     * Set by the entity or word constructor; the lambda calls into mProvider each time LoadData
     * invokes it.
     */
    private Func0<TypedArray2<Annotation>> mQuery;
    /**
     * Used as the add-note label and substituted into the bookmark and highlight group titles.
     */
    private String mLabel;
    private RCEntity mEntity;
    private ObjectSet<String> mWords;
    private IRCItem mAddNoteItem;
    private boolean mIncludeAddNote = true;

    public RCNotesQuerySection(VerseLocator provider) {
        super(Localizer.localize("rg_my_notes_etc"), null);
        if (provider == null) { throw new otArgumentNullException("provider"); }
        mProvider = provider;
    }

    public RCNotesQuerySection(RCEntity entity) {
        // Uses the application-wide AppData instance as the verse locator.
        this(AppData.getInstance(), entity);
    }

    public RCNotesQuerySection(VerseLocator provider, RCEntity entity) {
        this(provider);
        mEntity = entity;
        mLabel = entity.GetTitle();
        mAddNoteItem = RCAddNoteItem.Make(entity);
        // The lambda reads the fields when it is invoked, so the query runs afresh on every load.
        mQuery = () -> mProvider.getAnnotationsForEntity(mEntity);
    }

    public RCNotesQuerySection(String... words) {
        this(AppData.getInstance(), words);
    }

    public RCNotesQuerySection(VerseLocator provider, String... words) {
        this(provider);
        mWords = new ObjectSet<>(new String[0]);
        String label = null;
        for (String word : words) {
            // The first word becomes the label, and with no words the label is an empty string.
            if (label == null) { label = word; }
            mWords.add(word);
        }
        if (label == null) { label = ""; }
        mLabel = label;
        mAddNoteItem = RCAddNoteItem.Make(label);
        mQuery = () -> mProvider.getAnnotationsForWords(mWords);
    }

    public void SetIncludeAddNote(boolean value) {
        mIncludeAddNote = value;
    }

    @Override
    public TypedArray2<IRCItem> LoadData(int count, CancelToken cancelToken) {
        // The count and cancel token are not used: every matching annotation is processed.
        TypedArray2<Annotation> annotations = mQuery.invoke();

        TypedList<IRCItem> items = new TypedList<>(IRCItem.class);

        // New groups are built on each load, with the label substituted into the localized titles.
        AnnotationCrossReferences userBookmarks = new AnnotationCrossReferences(OTString.formatPattern(Localizer.localize("rg_my_bookmarks_on_XSX"), new Object[]{mLabel}));
        AnnotationCrossReferences userHighlights = new AnnotationCrossReferences(OTString.formatPattern(Localizer.localize("rg_my_highlights_on_XSX"), new Object[]{mLabel}));

        for (int i = 0; i < annotations.Length(); i++) {
            Annotation annotation = annotations.GetAt(i);
            // 1: note, 16: highlight, 256 and 4096: bookmarks
            int typeId = annotation.getAnnotationTypeId();
            // Annotations whose type id is not in the listed ids are dropped.
            if (typeId == 256 || typeId == 4096) {
                userBookmarks.Append(annotation);
            } else if (typeId == 16) {
                userHighlights.Append(annotation);
            } else if (typeId == 1) {
                // Notes are wrapped by id, so RCAnnotation works through the provider.
                long objectId = annotation.GetObjectId();
                RCAnnotation rcAnnotation = new RCAnnotation(mProvider,  objectId);
                items.Append(rcAnnotation);
            }
        }

        // The resulting order is notes, then the optional add-note item, then the bookmarks group,
        // then the highlights group.
        if (mIncludeAddNote) {
            items.Append(mAddNoteItem);
        }

        // Groups with no references are left out of the result.
        if (userBookmarks.CountReferences() > 0){
            items.Append(userBookmarks);
        }

        if (userHighlights.CountReferences() > 0) {
            items.Append(userHighlights);
        }

        return items.ToArray();
    }

    /**
     * Cross-reference group with a fixed title that wraps each appended annotation as a reference;
     * it has no source location or subtitle.
     */
    static class AnnotationCrossReferences extends ComparableObject implements ICrossReferencesGroup {

        private String _title;
        private TypedList<ICrossReference> _references;

        public AnnotationCrossReferences(String title) {
            _title = title;
            _references = new TypedList<>(ICrossReference.class);
        }

        /* ICrossReferencesGroup */
        @Override
        public String GetTitle() {
            return _title;
        }

        @Override
        public otVerseLocation GetSourceLocation() {
            return null;
        }

        @Override
        public String GetSubtitle() {
            return null;
        }

        @Override
        public long CountReferences() {
            return _references.Length();
        }

        @Override
        public TypedArray2<ICrossReference> GetReferences() {
            return _references.ToArray();
        }

        public void Append(Annotation annotation) {
            AnnotationReference reference = new AnnotationReference(annotation);
            _references.Append(reference);
        }
    }

    /**
     * Exposes one annotation as a cross-reference whose start, end and title come from its first
     * location and its title.
     */
    static class AnnotationReference extends ComparableObject implements ICrossReference {

        private Annotation _annotation;
        private Lazy2<String> _label;
        private Lazy2<AnnotationLocation> _location;

        public AnnotationReference(Annotation annotation) {
            _annotation = annotation;
            // The label is the annotation's non-empty title; otherwise it is the start-to-end
            // range formatted by otLocationRange.
            _label = new Lazy2<>(() -> {
                OTString title = _annotation.getTitle();
                return (title != null && title.value.length() > 0 ? title.value : new otLocationRange(GetStart(), GetEnd()).formatRange(false).value);
            });
            // The first location is obtained through Lazy2, and both GetStart and GetEnd read it
            // from there.
            _location = new Lazy2<>(() -> _annotation.getFirstLocation(false));
        }

        /* ICrossReference */
        @Override
        public Location GetStart() {
            AnnotationLocation location = _location.get();
            // A missing location yields null for this end and for GetEnd.
            return location == null ? null : location.getSubscriptions();
        }

        @Override
        public Location GetEnd() {
            AnnotationLocation location = _location.get();
            return location == null ? null : location.getEnd();
        }

        @Override
        public String GetSubtitle() {
            return null;
        }

        @Override
        public String GetTitle() {
            return _label.get();
        }

    }
}
