/*
 * Item that groups cross references and exposes their count and the verse location they come from.
 */
package core.otRelatedContent.entity;

import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;

import unnamed.TypedArray2;

public interface ICrossReferencesGroup extends IRCItem {
  TypedArray2<ICrossReference> GetReferences();

  otVerseLocation GetSourceLocation();

  long CountReferences();
}
