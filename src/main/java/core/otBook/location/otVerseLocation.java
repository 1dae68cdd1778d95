/*
 * Holds a verse reference as book, chapter and verse numbers plus a product id and a sequence
 * number. It can be parsed from dotted or typed text, formatted for display or as a link,
 * compared, packed into one integer, and carried through JSON maps and Android parcels. Two lazily
 * built caches, the word location and the physical location handle, are looked up through the
 * library's epub verse index for the id. resetCache drops both caches and sets cachedId back to -1
 * whenever book, chapter, verse or a positive id changes. The accessibility, restriction and
 * support checks ask the verse index of the cached or preferred document, or VerseResolver when
 * there is no book info.
 */
package core.otBook.location;

import android.os.Parcel;
import android.os.Parcelable;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;
import core.otFoundation.util.otIncomparableException;

import unnamed.BookNames;
import unnamed.Base64Codec;
import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.EPubVerseIndex;
import unnamed.Hash64;
import unnamed.JsonConverter;
import unnamed.JsonObjectValue;
import unnamed.JsonPrimitive;
import unnamed.LibraryDocument;
import unnamed.LocationSupport;
import unnamed.LocatedItem;
import unnamed.Matchable;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.ReferenceBase;
import unnamed.VerseResolver;

public class otVerseLocation extends LocatedItem implements Parcelable, LocationSupport {
   /**
    * Returns null for null input. The id, book, chapter, verse and sequence are passed to the
    * constructor, and both caches and cachedId are carried over, so the copy can answer
    * findWordLocation and findPhysical without a new library lookup.
    */
   public static otVerseLocation copyOf(otVerseLocation original) {
      otVerseLocation copy = null;
      if (original != null) {
         copy = new otVerseLocation(original.getId(), original.book, original.chapter, original.verse, original.sequence);
         copy.setWordLocation(original.wordLocation);
         copy.setLocation(original.locationHandle);
         copy.cachedId = original.cachedId;
      }

      return copy;
   }

   /**
    * Splits the trimmed text on dots into book, chapter and verse, and ignores any tokens after
    * the third. A missing chapter or verse defaults to 1, so "43.3" gives 43:3:1 and "43" gives
    * 43:1:1. Id and sequence are 0.
    */
   public static otVerseLocation parse(OTString value) {
      MutableString str = new MutableString(value);
      str.trim();
      PcList<OTString> tokens = str.splitByChar('.');
      int count = tokens.size();
      long b = 0L;
      long c = 1L;
      long v = 1L;
      if (count > 0) {
         b = tokens.getAt(0L).toLong();
      }

      if (count > 1) {
         c = tokens.getAt(1L).toLong();
      }

      if (count > 2) {
         v = tokens.getAt(2L).toLong();
      }

      otVerseLocation loc = null;
      // A book number that isn't above zero yields null rather than an unset location.
      if (b > 0L) {
         loc = new otVerseLocation(0L, (int)b, (int)c, (int)v, 0L);
      }

      return loc;
   }

   /**
    * All three numbers are zero, so isUnset is true until something is set.
    */
   public otVerseLocation() {
      this(0, 0, 0);
   }

   public otVerseLocation(int book, int chapter, int verse) {
      this(0L, book, chapter, verse, 0L);
   }

   /**
    * -1 is the same value that resetCache writes, so a new location starts with nothing cached.
    */
   public otVerseLocation(long id, int book, int chapter, int verse, long sequence) {
      super(id);
      this.cachedId = -1L;
      this.book = book;
      this.chapter = chapter;
      this.verse = verse;
      this.sequence = sequence;
   }

   /**
    * Writes the id field directly, bypassing the id-change check in setId, and always drops the
    * caches.
    */
   public final void set(long id, int book, int chapter, int verse, long sequence) {
      this.id = id;
      this.book = book;
      this.chapter = chapter;
      this.verse = verse;
      this.sequence = sequence;
      this.resetCache();
   }

   /**
    * Both caches are derived from book, chapter, verse and id, and the lookup methods rebuild them
    * only when they are null. Any change to those fields must call this, or the caches would still
    * describe the old verse.
    */
   private void resetCache() {
      this.cachedId = -1L;
      this.wordLocation = null;
      this.locationHandle = null;
   }

   /**
    * The id and sequence are left as they are.
    */
   public final void set(int book, int chapter, int verse) {
      this.book = book;
      this.chapter = chapter;
      this.verse = verse;
      this.resetCache();
   }

   /**
    * Only applies to a positive book that isn't a special section. A zero chapter or verse becomes
    * 1, so 43:0:0 becomes 43:1:1. Negative values are left alone, because only equality with zero
    * is tested. Caches are dropped only if something actually changed.
    */
   public final void normalize() {
      boolean changed = false;
      if (this.book > 0 && !BookNames.isSpecialSection(this.book)) {
         if (this.chapter == 0 || this.verse == 0) {
            changed = true;
         }

         if (this.chapter == 0) {
            this.chapter = 1;
         }

         if (this.verse == 0) {
            this.verse = 1;
         }
      }

      if (changed) {
         this.resetCache();
      }

   }

   /**
    * Only runs for a positive book whose section label is empty. A chapter of 0 or less is taken
    * from bookNames.getNextBook and the verse is zeroed. That makes the second step fill the verse
    * from getBookSpan, unless the new chapter has a section label.
    */
   public final void fillDefaults(BookNames bookNames) {
      if (this.book > 0 && !this.hasBookName()) {
         boolean changed = false;
         if (this.chapter <= 0) {
            this.chapter = bookNames.getNextBook(this.book);
            this.verse = 0;
            changed = true;
         }

         if (this.verse <= 0 && !this.hasChapterName()) {
            this.verse = bookNames.getBookSpan(this.book, this.chapter);
            changed = true;
         }

         if (changed) {
            this.resetCache();
         }
      }

   }

   /**
    * Fills a missing chapter or verse from the given book's verse index.
    */
   public final void setVerseIndex(BookNames verseIndex) {
      this.fillDefaults(verseIndex);
   }

   public final int getBook() {
      return this.book;
   }

   public final int getChapter() {
      return this.chapter;
   }

   public final int getVerseNumber() {
      return this.verse;
   }

   public final long getCachedId() {
      return this.cachedId;
   }

   public final void setCachedId(long val) {
      this.cachedId = val;
   }

   /**
    * Caches are dropped only when an existing positive id changes. Giving an id to a location
    * whose id is 0 keeps whatever is cached.
    */
   @Override
   public final void setId(long value) {
      if (this.id > 0L && value != this.id) {
         this.resetCache();
      }

      super.setId(value);
   }

   public final long getSequence() {
      return this.sequence;
   }

   /**
    * Equality covers book, chapter, verse and sequence, the same four fields GetHash mixes. The id
    * and anchor are ignored, so the same verse from two products compares equal.
    */
   @Override
   public boolean IsEqual(ComparableObject other) {
      otVerseLocation obj = ComparableObject.asType(other, otVerseLocation.class);
      return obj != null && obj.book == this.book && obj.chapter == this.chapter && obj.verse == this.verse && obj.sequence == this.sequence;
   }

   /**
    * Mixes the fields with multiply and xor, and * binds tighter than ^. For 1:1:1 with sequence
    * 0: 397 ^ 1 = 396, times 397 is 157212, ^ 1 gives 157213, and times 397 gives 62413561.
    */
   @Override
   public long GetHash() {
      long prime = 397L;
      long hash = prime * (long)this.book;
      hash ^= (long)this.chapter;
      hash *= prime;
      hash ^= (long)this.verse;
      return hash * prime ^ this.sequence;
   }

   /**
    * The id and sequence play no part, so an unset location may still carry an id.
    */
   public final boolean isUnset() {
      return this.book == 0 && this.chapter == 0 && this.verse == 0;
   }

   /**
    * The handle is built only once and only for a positive id. If the epub or its header part is
    * missing, nothing is stored and the lookup runs again on the next call.
    */
   @Override
   public final ReferenceBase findPhysical() {
      if (this.locationHandle == null && this.id > 0L) {
         Book epub = otLibrary.getInstance().getEpubByProductId(this.id);
         if (epub != null && epub.getHeaderPart() != null) {
            otEPubLocation epubLocation = epub.getHeaderPart().toEPubLocation(this);
            // The physical location stored here is then replaced by the epub location itself
            // through setLocation, so the handle ends up holding epubLocation, and the return line
            // unwraps it.
            this.locationHandle = epubLocation.findPhysical();
            if (this.anchor != null) {
               epubLocation.setAnchor(this.anchor);
            }

            this.setLocation(epubLocation);
         }
      }

      return ComparableObject.asType(ReferenceBase.unwrap(this.locationHandle), ReferenceBase.class);
   }

   private void setLocation(ReferenceBase location) {
      if (this.locationHandle != location) {
         this.locationHandle = null;
         this.locationHandle = location;
      }

   }

   @Override
   public final otVerseLocation findVerseLocation() {
      return copyOf(this);
   }

   @Override
   public final void setVerseLocation(otVerseLocation verseLocation) {
      if (verseLocation != null) {
         this.id = verseLocation.getId();
         this.book = verseLocation.book;
         this.chapter = verseLocation.chapter;
         this.verse = verseLocation.verse;
         this.sequence = verseLocation.sequence;
         this.setAnchor(verseLocation.getAnchor());
         this.resetCache();
      }

   }

   @Override
   public final boolean hasLocation() {
      return true;
   }

   @Override
   public final otEPubWordLocation findWordLocation() {
      if (this.wordLocation == null) {
         Book epub = null;
         if (this.id > 0L) {
            epub = otLibrary.getInstance().getEpubByProductId(this.id);
         } else if (this.id == 0L) {
            LibraryDocument doc = otLibrary.getInstance().getPreferredDocument(false);
            if (doc != null) {
               epub = doc.getBookInfo();
            }
         }

         if (epub != null && epub.hasMainCatalog()) {
            EPubVerseIndex epubIndex = epub.getHeaderPart();
            if (epubIndex != null) {
               this.wordLocation = epubIndex.toWordLocation(this);
            }
         }
      }

      return otEPubWordLocation.copyOf(this.wordLocation);
   }

   @Override
   public final void setWordLocation(otEPubWordLocation wordLocation) {
      if (this.wordLocation != wordLocation) {
         this.wordLocation = null;
         this.wordLocation = wordLocation;
      }

   }

   @Override
   public long CompareToObject(Matchable obj) {
      return super.CompareToObject(obj);
   }

   @Override
   public long CompareToObject(Matchable obj, String vocabulary) {
      otVerseLocation other = ComparableObject.asType(obj, otVerseLocation.class);
      return this.compareVerses(other);
   }

   public final long compareTo(otVerseLocation other) {
      return this.compareVerses(other);
   }

   /**
    * Only the sign of the result is meaningful: 43:3:16 against 43:3:18 gives -2. Books are first
    * mapped through zeroIntroSection, and books 230–231 are ordered before books 40–66 regardless
    * of their numeric difference. Ties fall through to chapters through zeroPrologueSection, then
    * to verses. The sequence isn't compared, so a result of 0 doesn't imply IsEqual.
    */
   public final int compareVerses(otVerseLocation other) {
      if (other == null) {
         String classA = this.getClass().getName();
         throw new otIncomparableException(classA, (String)null, this.getClass().getName(), (String)null);
      } else {
         int b = BookNames.zeroIntroSection(this.book);
         int cb = BookNames.zeroIntroSection(other.book);
         int b0 = 0;
         if (b >= 230 && b <= 231 && cb >= 40 && cb <= 66) {
            b0 = -1;
         } else if (cb >= 230 && cb <= 231 && b >= 40 && b <= 66) {
            b0 = 1;
         } else {
            b0 = b - cb;
         }

         if (b0 == 0) {
            b0 = BookNames.zeroPrologueSection(this.chapter) - BookNames.zeroPrologueSection(other.chapter);
         }

         if (b0 == 0) {
            // This only logs a warning; the verse difference is still returned.
            if (this.verse > 200 || other.verse >= 200) {
               otLogger.Instance().LogWarning(String.format("Comparing verse locations with weird verse values..."));
            }

            b0 = this.verse - other.verse;
         }

         return b0;
      }
   }

   /**
    * Returns null unless the id is positive, the book is between 1 and 199, and the cached
    * document is ready. The path holds the book short name, ".chapter" for chapters 1–199, and
    * ".verse" after a valid chapter for verses 1–199. A range end in the same book adds "-", its
    * chapter only if it differs, and its verse. For 3:16 through 3:18 the path ends "X.3.16-18.T",
    * with X the short name and T the document's abbreviated title.
    */
   public final OTString buildLink(boolean linkNamesOnly, otVerseLocation rangeTo) {
      MutableString link = null;
      if (this.getId() > 0L) {
         otLibrary library = otLibrary.getInstance();
         LibraryDocument doc = library.getDocumentCached(this.getId());
         if (this.book > 0 && this.book < 200 && doc != null && doc.isBookInfoReady()) {
            link = new MutableString();
            link.appendString("http://");
            link.appendString("reader.example/b");
            OTString platformId = OTString.fromString(otDevice.getInstance().getPlatformId());
            // The first matching platform id option selects the digit; when none matches, no digit is
            // appended.
            if (platformId.containsOption("27", true)) {
               link.appendString("1");
            } else if (platformId.containsOption("24", true)) {
               link.appendString("2");
            } else if (platformId.containsOption("26", true)) {
               link.appendString("3");
            } else if (platformId.containsOption("29", true)) {
               link.appendString("4");
            } else if (platformId.containsOption("30", true)) {
               link.appendString("5");
            }

            link.appendString("/");
            link.appendString(BookNames.getBookShortName(this.book));
            if (this.chapter > 0 && this.chapter < 200) {
               link.appendString(".");
               link.appendInt(this.chapter);
               if (this.verse > 0 && this.verse < 200) {
                  link.appendString(".");
                  link.appendInt(this.verse);
               }
            }

            // A range end in another book, or one equal to this verse, adds nothing.
            if (rangeTo != null && rangeTo.book == this.book && (rangeTo.chapter != this.chapter || rangeTo.verse != this.verse)) {
               link.appendString("-");
               if (rangeTo.chapter != this.chapter) {
                  link.appendInt(rangeTo.chapter);
                  link.appendString(".");
               }

               link.appendInt(rangeTo.verse);
            }

            link.appendString(".");
            link.appendString(doc.getAbbreviatedTitle());
         }
      }

      return link != null ? link.ToOTString() : null;
   }

   public final OTString toDisplayString() {
      return this.formatReference(false);
   }

   /**
    * The form depends on which numbers are positive. All three give "Name C:V", book and chapter
    * give "Name C", and book alone gives just the name, or for books of 200 or more the special
    * section name. Anything else gives an empty string. The flag chooses which BookNames lookup
    * supplies the name.
    */
   public final OTString formatReference(boolean abbr) {
      MutableString result = new MutableString();
      result.clear();
      if (this.book > 0 && this.chapter > 0 && this.verse > 0) {
         if (abbr) {
            result.appendString(BookNames.getFullBookName(this.book, false));
         } else {
            result.appendString(BookNames.getBookAbbreviation(this.book, false));
         }

         result.appendString(" ");
         result.appendString(BookNames.getNumberedLabel(this.chapter, false));
         result.appendString(":");
         result.appendString(BookNames.getNumberedLabel(this.verse, false));
      } else if (this.book > 0 && this.chapter > 0) {
         if (abbr) {
            result.appendString(BookNames.getFullBookName(this.book, false));
         } else {
            result.appendString(BookNames.getBookAbbreviation(this.book, false));
         }

         result.appendString(" ");
         result.appendString(BookNames.getNumberedLabel(this.chapter, false));
      } else if (this.book > 0) {
         if (this.book >= 200) {
            if (abbr) {
               result.appendString(BookNames.getSpecialSectionName(this.book, false));
            } else {
               result.appendString(BookNames.getSpecialSectionAbbreviation(this.book, false));
            }
         } else if (abbr) {
            result.appendString(BookNames.getFullBookName(this.book, false));
         } else {
            result.setString(BookNames.getBookAbbreviation(this.book, false));
         }
      } else {
         result.setString("");
      }

      return result.ToOTString();
   }

   public final boolean parseReference(MutableString text, boolean chaptersNeeded, boolean strict) {
      return this.parseReferenceWith(text, true, true, false);
   }

   /**
    * Trims the caller's text in place, then splits it into a book part and a remainder at the
    * first of "+_. \t" after any leading book number. Book, chapter and verse are written to the
    * fields even when false is returned; the id and sequence are untouched. Empty or null text
    * returns false and changes nothing.
    */
   public final boolean parseReferenceWith(MutableString text, boolean chaptersNeeded, boolean strict, boolean longNames) {
      if (text != null && text.buffer.length() != 0) {
         int b = 0;
         int c = 0;
         int v = 1;
         boolean result;
         text.trim();
         MutableString source = new MutableString();
         source.setMutable(text);
         source.trim();
         source.trimSymbols();

         // skip a leading book number (as in "1 John") and the blanks after it
         int part0Len;
         // Keeps a leading number with the book name: for "1 John 3:16" the separator search
         // starts after "1 ", so the book part is "1 John".
         for(part0Len = 0; part0Len < source.buffer.length(); ++part0Len) {
            if (source.charAt(part0Len) < '0' || source.charAt(part0Len) > '9') {
               break;
            }
         }

         while(part0Len < source.buffer.length() && (source.charAt(part0Len) == ' ' || source.charAt(part0Len) == '\n' || source.charAt(part0Len) == '\t')) {
            ++part0Len;
         }

         // Text that is nothing but digits and blanks, such as "12", has no book name and fails
         // with every field zeroed.
         int chapterStart = source.buffer.length();
         if (part0Len < chapterStart) {
            int verseStart = source.indexOfAnyFrom(part0Len, "+_. \t");
            // With no separator (-1) the whole text stays as the book part and there is no
            // remainder.
            if (verseStart > 0) {
               source.setSubstring(0, verseStart);
               source.trimSymbols();
            }

            int found = 0;
            // A purely numeric book part is taken as the book number through getHashCode, without
            // any name lookup.
            if (Base64Codec.isNumeric(source)) {
               found = source.getHashCode();
            }

            if (found <= 0) {
               // look the book up by its names and aliases
               for(int i = 1; i <= 85; ++i) {
                  String shortName = BookNames.getBookAbbreviation(i, longNames);
                  if (strict) {
                     if (source.containsOption(shortName, false)) {
                        found = i;
                        break;
                     }
                  } else if (source.isEqualTo(shortName)) {
                     found = i;
                     break;
                  }

                  String longName = BookNames.getFullBookName(i, longNames);
                  if (strict) {
                     if (source.containsOption(longName, false)) {
                        found = i;
                        break;
                     }
                  } else if (source.isEqualTo(longName)) {
                     found = i;
                     break;
                  }

                  String shortAbbrev = BookNames.getShortAbbreviation(i, longNames);
                  if (strict) {
                     if (source.containsOption(shortAbbrev, false)) {
                        found = i;
                        break;
                     }
                  } else if (source.isEqualTo(shortAbbrev)) {
                     found = i;
                     break;
                  }

                  String aliases = BookNames.getBookAliases(i, longNames);
                  MutableString sourceStr = new MutableString();
                  sourceStr.setString(aliases);
                  sourceStr.indexOfFrom(0, ',');

                  // the aliases are a comma separated list
                  boolean matched = false;
                  int pos = 0;
                  // Walks the comma-separated aliases one at a time. An empty alias list skips the
                  // loop, and a trailing comma ends it because pos reaches the length.
                  while(pos < sourceStr.buffer.length()) {
                     int end = sourceStr.indexOfFrom(pos, ',');
                     if (end < 0) {
                        end = sourceStr.buffer.length();
                     }

                     if (source.equalsTextWithCase(sourceStr.substring2(pos, end), !strict)) {
                        matched = true;
                        break;
                     }

                     pos = end + 1;
                  }

                  if (matched) {
                     found = i;
                     break;
                  }
               }
            }

            if (found > 0) {
               if (verseStart > 0) {
                  source.setMutable(text);
                  // The remainder is cut again from the original text, because source now holds
                  // only the book part.
                  source.setSubstring(verseStart, source.buffer.length() - verseStart);
                  source.trim();
                  source.trimSymbols();
                  int verseNum;
                  if (Base64Codec.isAlphanumeric(source)) {
                     // The first token before any punctuation is the chapter, either a number or a
                     // letter A–H through parseBookNumber. The text after that token gives the
                     // verse through getHashCode.
                     int offs = source.indexOfAnyFrom(0, " \t.:,-#$%*()<>[]{}+=;\"'");
                     if (offs > 0) {
                        source.setSubstring(0, offs);
                     }

                     c = parseBookNumber(source.ToOTString());
                     if (c > 0 && offs > 0) {
                        source.setMutable(text);
                        source.setSubstring(verseStart, source.buffer.length() - verseStart);
                        source.trim();
                        source.trimSymbols();
                        source.setSubstring(offs, source.buffer.length() - offs);
                        source.trim();
                        source.trimSymbols();
                        verseNum = source.getHashCode();
                     } else {
                        // This fallback is used when that token gave no chapter or no delimiter
                        // was found. It looks for a colon in the original text, reads the digits
                        // just before it as the chapter, and reads the text after it as the verse.
                        source.setMutable(text);
                        int col = source.indexOfAnyFrom(0, ":");
                        verseNum = 0;
                        if (col > 0) {
                           int idx = col - 1;
                           char ch = source.charAt(idx);
                           if (ch >= '0' && ch <= '9') {
                              // walk back over the chapter digits in front of the colon
                              while(ch >= '0' && ch <= '9' && idx >= 0) {
                                 ch = source.charAt(idx);
                                 --idx;
                              }

                              int start = idx + 1;
                              if (start >= 0 && start < source.buffer.length()) {
                                 OTString right = source.slice(col + 1, source.buffer.length());
                                 source.setSubstring(start, col - start);
                                 source.trim();
                                 source.trimSymbols();
                                 c = parseBookNumber(source.ToOTString());
                                 verseNum = (int)right.toLong();
                              }
                           }
                        }
                     }

                     b = found;
                     result = true;
                  } else {
                     // A remainder that isn't alphanumeric fails and leaves the book at 0. An
                     // empty remainder means book-only text, which succeeds.
                     if (source.buffer.length() > 0) {
                        result = false;
                     } else {
                        b = found;
                        result = true;
                     }

                     verseNum = 0;
                     c = 0;
                  }

                  // books with a single chapter take the number as the verse
                  if (VerseResolver.getInstance().toBookNumber(b) == 1 && c > 0 && verseNum <= 0) {
                     // For example, "5" after such a book becomes chapter 1, verse 5.
                     verseNum = c;
                     c = 1;
                  }

                  if (!chaptersNeeded && b > 0 && c == 0) {
                     c = 1;
                  }

                  // The verse keeps its default of 1 only when chapters aren't needed, a chapter
                  // was found and no verse was given. "John 3" then gives 3:1; with chaptersNeeded
                  // it gives verse 0.
                  if (chaptersNeeded || c == 0 || verseNum > 0) {
                     v = verseNum;
                  }
               } else {
                  // Book-only text gets 1:1 when chapters aren't needed; otherwise chapter and
                  // verse stay 0.
                  b = found;
                  result = true;
                  if (!chaptersNeeded) {
                     c = 1;
                  } else {
                     v = 0;
                     c = 0;
                  }
               }
            } else {
               // No book matched. found is 0 or below here, so that value is stored as the book.
               b = found;
               result = false;
               v = 0;
               c = 0;
            }
         } else {
            result = false;
            v = 0;
            c = 0;
         }

         this.book = b;
         this.chapter = c;
         this.verse = v;
         return result;
      } else {
         return false;
      }
   }

   /**
    * A non-zero numeric value is returned as it is. Otherwise the first of the letters A to H that
    * containsOption finds maps to 200 to 207, and anything else gives 0.
    */
   private static int parseBookNumber(OTString source) {
      long b = source.toLong();
      if (b == 0L) {
         if (source.containsOption("A", false)) {
            b = 200L;
         } else if (source.containsOption("B", false)) {
            b = 201L;
         } else if (source.containsOption("C", false)) {
            b = 202L;
         } else if (source.containsOption("D", false)) {
            b = 203L;
         } else if (source.containsOption("E", false)) {
            b = 204L;
         } else if (source.containsOption("F", false)) {
            b = 205L;
         } else if (source.containsOption("G", false)) {
            b = 206L;
         } else if (source.containsOption("H", false)) {
            b = 207L;
         }
      }

      return (int)b;
   }

   /**
    * Falls back to the preferred document when no document is cached for the id, including id 0. A
    * document whose header part is null gives false. Only when there is no document or no book
    * info does VerseResolver decide.
    */
   public final boolean isAccessible() {
      otLibrary library = otLibrary.getInstance();
      LibraryDocument doc = library.getDocumentCached(this.id);
      boolean result = false;
      if (doc == null) {
         doc = library.getPreferredDocument(false);
      }

      if (doc != null && doc.getBookInfo() != null) {
         EPubVerseIndex epubIndex = doc.getBookInfo().getHeaderPart();
         if (epubIndex != null) {
            result = epubIndex.advance(this);
         }
      } else {
         VerseResolver verseResolver = VerseResolver.getInstance();
         result = verseResolver.isAccessible(this);
      }

      return result;
   }

   /**
    * Follows the same lookup as isAccessible, but the verse index answer comes from
    * moveToPreviousVerse.
    */
   public final boolean isRestricted() {
      otLibrary library = otLibrary.getInstance();
      LibraryDocument doc = library.getDocumentCached(this.id);
      boolean result = false;
      if (doc == null) {
         doc = library.getPreferredDocument(false);
      }

      if (doc != null && doc.getBookInfo() != null) {
         EPubVerseIndex epubIndex = doc.getBookInfo().getHeaderPart();
         if (epubIndex != null) {
            result = epubIndex.moveToPreviousVerse(this);
         }
      } else {
         VerseResolver verseResolver = VerseResolver.getInstance();
         result = verseResolver.isRestricted(this);
      }

      return result;
   }

   /**
    * Unlike the two checks above, this has no preferred-document fallback. A missing header part
    * also sends the question to VerseResolver.
    */
   public final boolean isSupported() {
      otLibrary library = otLibrary.getInstance();
      LibraryDocument doc = library.getDocumentCached(this.id);
      if (doc != null && doc.getBookInfo() != null && doc.getBookInfo().getHeaderPart() != null) {
         EPubVerseIndex epubIndex = doc.getBookInfo().getHeaderPart();
         return epubIndex.hasNext(this);
      } else {
         VerseResolver verseResolver = VerseResolver.getInstance();
         return verseResolver.isSupported(this);
      }
   }

   /**
    * True only when the section label for the chapter number is non-empty and not blank.
    * hasBookName applies the same test to the book number.
    */
   public final boolean hasChapterName() {
      MutableString name = new MutableString(BookNames.getSectionLabel(this.chapter));
      return name.buffer.length() > 0 && !Base64Codec.isBlank(name);
   }

   public final boolean hasBookName() {
      MutableString name = new MutableString(BookNames.getSectionLabel(this.book));
      return name.buffer.length() > 0 && !Base64Codec.isBlank(name);
   }

   /**
    * Chains Hash64 over book, chapter and verse only. Unlike GetHash it leaves out the sequence.
    */
   @Override
   public final long getHash() {
      long hash = Hash64.hash((long)this.book, 0L);
      hash = Hash64.hash((long)this.chapter, hash);
      return Hash64.hash((long)this.verse, hash);
   }

   /**
    * 43:3:16 packs to 43003016. The arithmetic is done in int, so a chapter or verse of 1000 or
    * more spills into the next field, and books above 2147 overflow before the value is widened.
    * unpack only restores values that stayed within those ranges.
    */
   @Override
   public final long getPackedValue() {
      return this.book * 1000000 + this.chapter * 1000 + this.verse;
   }

   /**
    * Inverse of getPackedValue: 43003016 gives book 43, chapter 3, verse 16. Cached values are
    * reset here.
    */
   public final void unpack(long packed) {
      // The id and sequence are left unchanged.
      int val = (int)packed;
      this.book = val / 1000000;
      this.chapter = val / 1000 % 1000;
      this.verse = val % 1000;
      this.resetCache();
   }

   /**
    * Only the three numbers are written, as doubles. The id, sequence and anchor aren't stored,
    * which is why fromValueMap takes the id as a separate argument.
    */
   public final JsonObjectValue toValueMap() {
      JsonObjectValue root = new JsonObjectValue();
      root.putDouble("book", (double)this.book);
      root.putDouble("chapter", (double)this.chapter);
      root.putDouble("verse", (double)this.verse);
      return root;
   }

   /**
    * All three fields must be present as JSON primitives, otherwise the result is null. The id is
    * applied afterwards, and because the new location's id is 0, setId drops no caches.
    */
   public static otVerseLocation fromValueMap(JsonObjectValue source, long id) {
      otVerseLocation result = null;
      if (source != null) {
         JsonPrimitive bookField = ComparableObject.asType(source.getField("book"), JsonPrimitive.class);
         JsonPrimitive chapterField = ComparableObject.asType(source.getField("chapter"), JsonPrimitive.class);
         JsonPrimitive verseField = ComparableObject.asType(source.getField("verse"), JsonPrimitive.class);
         if (bookField != null && chapterField != null && verseField != null) {
            int b = (int)JsonConverter.asLong(bookField.value);
            int c = (int)JsonConverter.asLong(chapterField.value);
            int v = (int)JsonConverter.asLong(verseField.value);
            result = new otVerseLocation(b, c, v);
         }
      }

      if (result != null) {
         result.setId(id);
      }

      return result;
   }

   /**
    * Reads fields in exactly the order writeToParcel writes them; any change to one must be
    * mirrored in the other. A null anchor was written as the text "null" and is read back as null.
    * cachedId comes back but neither cache does.
    */
   private otVerseLocation(Parcel parcel) {
      super(0L);
      this.id = parcel.readLong();
      String tmp = parcel.readString();
      if (!"null".equals(tmp)) {
         this.anchor = new OTString(tmp);
      }

      this.book = parcel.readInt();
      this.chapter = parcel.readInt();
      this.verse = parcel.readInt();
      this.sequence = parcel.readLong();
      this.cachedId = parcel.readLong();
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeLong(this.id);
      parcel.writeString(String.valueOf(this.anchor));
      parcel.writeInt(this.book);
      parcel.writeInt(this.chapter);
      parcel.writeInt(this.verse);
      parcel.writeLong(this.sequence);
      parcel.writeLong(this.cachedId);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public final OTString getAnchorFragment() {
      // Builds a CSS attribute selector with |=, which matches an element whose data-verse is
      // exactly "book.chapter.verse", such as "43.3.16", or begins with that value followed by a
      // hyphen.
      return OTString.format("[data-verse|=\"%1$d.%2$d.%3$d\"]", this.book, this.chapter, this.verse);
   }

   /**
    * Both this and locationHandle are caches derived from the id and the verse numbers, and
    * resetCache clears them together.
    */
   protected otEPubWordLocation wordLocation;
   protected ReferenceBase locationHandle;
   /**
    * The sequence counts in IsEqual, GetHash and the parcel, but not in compareVerses, getHash,
    * packing or the JSON map.
    */
   protected long sequence;
   protected long cachedId;
   protected int book;
   protected int chapter;
   protected int verse;
   /**
    * Android uses this to rebuild instances from a parcel through the private parcel constructor.
    */
   public static final Creator<otVerseLocation> CREATOR = new Creator<otVerseLocation>() {
      public otVerseLocation createFromParcel(Parcel in) {
         return new otVerseLocation(in);
      }

      public otVerseLocation[] newArray(int size) {
         return new otVerseLocation[size];
      }
   };
}
