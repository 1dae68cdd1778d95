package core.otRelatedContent.items;

import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCItemsSection;

import unnamed.CancelToken;
import unnamed.LemmaMapper;
import unnamed.Localizer;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.TypedArray2;
import unnamed.TypedList;

/**
 * Provides a root search item representation.
 */
public class RCLookupRoot extends RCLookupItem {
	//region Construction
	public RCLookupRoot(String text) {
		super(text);
	}

	//endregion Construction
	@Override
	public TypedArray2<IRCSection> MakeSections(CancelToken cToken, String text) {
		// Multi-word text gets a section of per-word lookups. Otherwise MakeLookupItems returns
		// null and the standard lookup runs.
		TypedArray2<IRCSection> sections = MakeLookupItems(cToken, text);
		if (sections == null) {
			sections = super.MakeSections(cToken, text);
		}
		return sections;
	}

	public TypedArray2<IRCSection> MakeLookupItems(CancelToken cToken, String text) {
		// next generate the various lookup items
		MutableString ms = MutableString.of(text);
		// The cleaned form is used only for splitting into words. The untouched text is still the
		// first lookup.
		ms.trim();
		ms.trimSymbols();
		ms.normalize();
		ms.applyCharTransform(true);

		// if there is only one word in the box, the lookup section will be
		// the only thing being displayed, so we shouldn't bother creating a
		// separate lookup section
		PcList<OTString> words = ms.splitByChar(' ');
		// Zero or one word returns null, so the caller uses the standard lookup.
		if (words.size() <= 1) return null;
		LemmaMapper lm = LemmaMapper.getInstance();
		TypedList<String> lookups = new TypedList<String>(String.class);
		lookups.Append(text);
		for (OTString word : words) {
			MutableString wordMs = word.getEncoding();
			wordMs.trimSymbols();
			// Each word is replaced by its lemmas when any exist, otherwise by the word itself
			// with symbols trimmed.
			TypedArray2<String> lemmas = lm.lookupLemmas(wordMs.buffer.toString());
			if (lemmas.Length() > 0) {
				for (String lemma : lemmas) {
					lookups.Append(lemma);
				}
			} else {
				lookups.Append(wordMs.buffer.toString());
			}
		}

		// add the section
		RCItemsSection section = new RCItemsSection(Localizer.localize("lookup"));
		for (String lookup : lookups) {
			// Each entry is a full lookup item, so entity matching and store links apply to each
			// one separately.
			section.Append(new RCLookupItem(lookup));
		}
		return TypedArray2.of(IRCSection.class, new IRCSection[]{section});
	}
}
