/*
 * Turns integer book numbers into display text, and expands a verse span into contiguous verse
 * ranges. Numbers 1 to 96 select books in separate switch tables, one each for full name,
 * abbreviation, short abbreviation, alias list and a fixed short name. Numbers 200 to 207 and 210
 * to 232 are special sections, and the four flag-taking book tables fall back to them for any
 * number they do not list. Most lookups return the raw English string when their flag is set.
 * Otherwise they lowercase it into a prefixed key such as bible_genesis and pass that to
 * Localizer.localize. On the instance side, getRanges asks getVerseLocations for every verse from
 * start to end, stepping a copy with the subclass's advance, and toLocationRanges then merges
 * neighbouring verses into otLocationRange spans.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

/**
 * utility class for managing central bible text name data
 */
public abstract class BookNames
    extends ComparableObject
{
    /**
     * Subclasses supply this and the other abstract members below; of these, only advance is
     * called inside this class, by getVerseLocations.
     */
    public abstract int toBookNumber(int book);

    public abstract int compareBooks(int book, int chapter);

    /**
     * getVerseLocations calls this on its working copy and stops as soon as it returns false;
     * otherwise its loop ends only once that copy compares past end, so an implementation has to
     * move loc forward in place.
     */
    public abstract boolean advance(otVerseLocation loc);

    public abstract int getNextBook(int book);

    public abstract boolean isEmpty();

    public abstract boolean hasNext(otVerseLocation loc);

    public abstract int getBookSpan(int book1,int book2);

    public abstract int getNextChapter(int chapter);

    public abstract int getChapterSpan(int chapter1,int chapter2);

    public abstract boolean isValid();


    /**
     * returns the localized name or abbreviation of the specified book
     */
    public static String getBookName(int book, boolean abbr)
    {
        // Delegates with the third flag false; abbr alone chooses between getBookAbbreviation and
        // getFullBookName, and both are asked for localized text.
        return getBookName(book,abbr,false);
    }

    /**
     * returns the localized name or abbreviation of the specified book
     */
    public static String getBookName(int book, boolean abbr,boolean unabbreviated)
    {
        // the third flag is not used; the result is always localized
        if(abbr)
            return getBookAbbreviation(book,false);
        else
            return getFullBookName(book,false);
    }


    /**
     * returns true if the number denotes a special section (introduction, preface, etc.)
     */
    public static boolean isSpecialSection(int book)
    {
        // Only the nine numbers 210, 220 to 224 and 230 to 232 give true; the lettered sections
        // 200 to 207, which getSpecialSectionAbbreviation and getNumberedLabel do handle, give
        // false here, as does every book number.
        switch (book)
        {
            case 210:
            case 220:
            case 221:
            case 222:
            case 223:
            case 224:
            case 230:
            case 231:
            case 232:
                return true;

            default:
                return false;
        }
    }

    /**
     * returns the localized full name of the specified book
     */
    public static String getFullBookName(int book)
    {
        // Localized variant: getFullBookName(1) returns whatever Localizer gives for the key
        // bible_genesis, rather than the string Genesis.
        return getFullBookName(book,false);
    }

    /**
     * returns the full name of the specified book, localized unless unabbreviated is set
     */
    public static String getFullBookName(int book,boolean unabbreviated)
    {
        // resourceID holds the raw English name chosen by the switch; it is both the raw-mode
        // result and the seed for the resource key built after the switch.
        String resourceID = null;
        // Each case only sets resourceID and breaks, and only the default returns early, so the
        // key-building code after the switch runs exactly for the numbers 1 to 96.
        switch (book)
        {
            case 1:
                // Renaming a case string here changes both the raw result and the resource key
                // looked up, so the resource files must keep matching: Genesis yields the key
                // bible_genesis.
                resourceID = "Genesis";
                break;

            case 2:
                resourceID = "Exodus";
                break;

            case 3:
                resourceID = "Leviticus";
                break;

            case 4:
                resourceID = "Numbers";
                break;

            case 5:
                resourceID = "Deuteronomy";
                break;

            case 6:
                resourceID = "Joshua";
                break;

            case 7:
                resourceID = "Judges";
                break;

            case 8:
                resourceID = "Ruth";
                break;

            case 9:
                resourceID = "1 Samuel";
                break;

            case 10:
                resourceID = "2 Samuel";
                break;

            case 11:
                resourceID = "1 Kings";
                break;

            case 12:
                resourceID = "2 Kings";
                break;

            case 13:
                resourceID = "1 Chronicles";
                break;

            case 14:
                resourceID = "2 Chronicles";
                break;

            case 15:
                resourceID = "Ezra";
                break;

            case 16:
                resourceID = "Nehemiah";
                break;

            case 17:
                resourceID = "Esther";
                break;

            case 18:
                resourceID = "Job";
                break;

            case 19:
                resourceID = "Psalms";
                break;

            case 20:
                resourceID = "Proverbs";
                break;

            case 21:
                resourceID = "Ecclesiastes";
                break;

            case 22:
                resourceID = "Song of Songs";
                break;

            case 23:
                resourceID = "Isaiah";
                break;

            case 24:
                resourceID = "Jeremiah";
                break;

            case 25:
                resourceID = "Lamentations";
                break;

            case 26:
                resourceID = "Ezekiel";
                break;

            case 27:
                resourceID = "Daniel";
                break;

            case 28:
                resourceID = "Hosea";
                break;

            case 29:
                resourceID = "Joel";
                break;

            case 30:
                resourceID = "Amos";
                break;

            case 31:
                resourceID = "Obadiah";
                break;

            case 32:
                resourceID = "Jonah";
                break;

            case 33:
                resourceID = "Micah";
                break;

            case 34:
                resourceID = "Nahum";
                break;

            case 35:
                resourceID = "Habakkuk";
                break;

            case 36:
                resourceID = "Zephaniah";
                break;

            case 37:
                resourceID = "Haggai";
                break;

            case 38:
                resourceID = "Zechariah";
                break;

            case 39:
                resourceID = "Malachi";
                break;

            case 40:
                resourceID = "Matthew";
                break;

            case 41:
                resourceID = "Mark";
                break;

            case 42:
                resourceID = "Luke";
                break;

            case 43:
                resourceID = "John";
                break;

            case 44:
                resourceID = "Acts";
                break;

            case 45:
                resourceID = "Romans";
                break;

            case 46:
                resourceID = "1 Corinthians";
                break;

            case 47:
                resourceID = "2 Corinthians";
                break;

            case 48:
                resourceID = "Galatians";
                break;

            case 49:
                resourceID = "Ephesians";
                break;

            case 50:
                resourceID = "Philippians";
                break;

            case 51:
                resourceID = "Colossians";
                break;

            case 52:
                resourceID = "1 Thessalonians";
                break;

            case 53:
                resourceID = "2 Thessalonians";
                break;

            case 54:
                resourceID = "1 Timothy";
                break;

            case 55:
                resourceID = "2 Timothy";
                break;

            case 56:
                resourceID = "Titus";
                break;

            case 57:
                resourceID = "Philemon";
                break;

            case 58:
                resourceID = "Hebrews";
                break;

            case 59:
                resourceID = "James";
                break;

            case 60:
                resourceID = "1 Peter";
                break;

            case 61:
                resourceID = "2 Peter";
                break;

            case 62:
                resourceID = "1 John";
                break;

            case 63:
                resourceID = "2 John";
                break;

            case 64:
                resourceID = "3 John";
                break;

            case 65:
                resourceID = "Jude";
                break;

            case 66:
                resourceID = "Revelation";
                break;

			// Numbers 67 to 96 continue past Revelation; getBookAbbreviation and
			// getShortAbbreviation also have a case for each of them, so these three tables cover
			// the same 1 to 96 range.
			case 67:
				resourceID = "Tobit";
				break;

			case 68:
				resourceID = "Judith";
				break;

			case 69:
				resourceID = "Additions to Esther";
				break;

			case 70:
				resourceID = "Wisdom of Solomon";
				break;

			case 71:
				resourceID = "Sirach";
				break;

			case 72:
				resourceID = "Baruch";
				break;

			case 73:
				resourceID = "Letter of Jeremiah";
				break;

			case 74:
				resourceID = "Prayer of Azariah";
				break;

			case 75:
				resourceID = "Susanna";
				break;

			case 76:
				resourceID = "Bel and the Dragon";
				break;

			case 77:
				resourceID = "1 Maccabees";
				break;

			case 78:
				resourceID = "2 Maccabees";
				break;

			case 79:
				resourceID = "1 Esdras";
				break;

			case 80:
				resourceID = "Prayer of Manasseh";
				break;

			case 81:
				resourceID = "Psalm 151";
				break;

			case 82:
				resourceID = "3 Maccabees";
				break;

			case 83:
				resourceID = "2 Esdras";
				break;

			case 84:
				resourceID = "4 Maccabees";
				break;

			case 85:
				resourceID = "Additions to Daniel";
				break;

            case 86:
                resourceID = "Odes of Solomon";
                break;
                
            case 87:
                resourceID = "Psalms of Solomon";
                break;
                
            case 88:
                // Names with a trailing letter keep it in the key: Joshua A is lowercased and its
                // space replaced, giving bible_joshua_a.
                resourceID = "Joshua A";
                break;

            case 89:
                resourceID = "Judges B";
                break;

            case 90:
                resourceID = "Daniel Theodotion";
                break;

            case 91:
                resourceID = "Tobit S";
                break;

            case 92:
                resourceID = "Susanna Theodotion";
                break;
                
             case 93:
                resourceID = "Bel and the Dragon Theodotion";
                break;
                
            case 94:
                resourceID = "3 Esdras";
                break;
                
            case 95:
                resourceID = "4 Esdras";
                break;

            case 96:
                resourceID = "Laodiceans";
                break;

            // Unlisted numbers return from here without localization code below:
            // getFullBookName(221) goes through getSpecialSectionName to the Preface key
            // bible_special_preface, getFullBookName(203) ends in getSpecialSectionAbbreviation
            // and returns D, and getFullBookName(0) returns an empty string.
            default:
                return (getSpecialSectionName(book, unabbreviated));

        }

        // do nothing if raw is on
        if(unabbreviated)
            return resourceID;

        // Builds the key in place in three steps. For book 9, 1 Samuel is lowercased to 1 samuel,
        // the space becomes an underscore, and bible_ is inserted at index 0, giving
        // bible_1_samuel.
        MutableString text = new MutableString(resourceID);
        text.toLowerCaseInPlace();
        text.replaceRegex(" ", "_", false);
        text.insertString(0,"bible_");

        return (Localizer.localize(text.buffer.toString()));
    }

    /**
     * returns the localized abbreviation of the specified book
     */
    public static String getBookAbbreviation(int book)
    {
        return getBookAbbreviation(book, false);
    }

    /**
     * returns the abbreviation of the specified book, localized unless unabbreviated is set
     */
    public static String getBookAbbreviation(int book, boolean unabbreviated)
    {
        // Same shape as getFullBookName, but with its own table of abbreviations and a different
        // key prefix. The tables are separate switches, so adding a book means adding a case to
        // each of them.
        String resourceID = null;

        switch (book)
        {
            case 1:
                // Gen becomes the key bible_abbr_gen. getBookAliases also builds its bible_all_
                // keys from these raw strings, so changing one here moves both lookups.
                resourceID = "Gen";
                break;

            case 2:
                resourceID = "Exo";
                break;

            case 3:
                resourceID = "Lev";
                break;

            case 4:
                resourceID = "Num";
                break;

            case 5:
                resourceID = "Deu";
                break;

            case 6:
                resourceID = "Jos";
                break;

            case 7:
                resourceID = "Judg";
                break;

            case 8:
                resourceID = "Rth";
                break;

            case 9:
                // 1Sa gives bible_abbr_1sa. Unlike getFullBookName, no space replacement is done
                // on this path, and none of these abbreviations contains a space.
                resourceID = "1Sa";
                break;

            case 10:
                resourceID = "2Sa";
                break;

            case 11:
                resourceID = "1Ki";
                break;

            case 12:
                resourceID = "2Ki";
                break;

            case 13:
                resourceID = "1Ch";
                break;

            case 14:
                resourceID = "2Ch";
                break;

            case 15:
                resourceID = "Eza";
                break;

            case 16:
                resourceID = "Neh";
                break;

            case 17:
                resourceID = "Est";
                break;

            case 18:
                resourceID = "Job";
                break;

            case 19:
                resourceID = "Psa";
                break;

            case 20:
                resourceID = "Pro";
                break;

            case 21:
                resourceID = "Ecc";
                break;

            case 22:
                resourceID = "SS";
                break;

            case 23:
                resourceID = "Isa";
                break;

            case 24:
                resourceID = "Jer";
                break;

            case 25:
                resourceID = "Lam";
                break;

            case 26:
                resourceID = "Ezk";
                break;

            case 27:
                resourceID = "Dan";
                break;

            case 28:
                resourceID = "Hos";
                break;

            case 29:
                resourceID = "Joe";
                break;

            case 30:
                resourceID = "Amo";
                break;

            case 31:
                resourceID = "Obd";
                break;

            case 32:
                resourceID = "Jon";
                break;

            case 33:
                resourceID = "Mic";
                break;

            case 34:
                resourceID = "Nah";
                break;

            case 35:
                resourceID = "Hab";
                break;

            case 36:
                resourceID = "Zep";
                break;

            case 37:
                resourceID = "Hag";
                break;

            case 38:
                resourceID = "Zch";
                break;

            case 39:
                resourceID = "Mal";
                break;

            case 40:
                resourceID = "Mat";
                break;

            case 41:
                resourceID = "Mar";
                break;

            case 42:
                resourceID = "Luk";
                break;

            case 43:
                resourceID = "Jn";
                break;

            case 44:
                resourceID = "Act";
                break;

            case 45:
                resourceID = "Rom";
                break;

            case 46:
                resourceID = "1Co";
                break;

            case 47:
                resourceID = "2Co";
                break;

            case 48:
                resourceID = "Gal";
                break;

            case 49:
                resourceID = "Eph";
                break;

            case 50:
                resourceID = "Phi";
                break;

            case 51:
                resourceID = "Col";
                break;

            case 52:
                resourceID = "1Th";
                break;

            case 53:
                resourceID = "2Th";
                break;

            case 54:
                resourceID = "1Ti";
                break;

            case 55:
                resourceID = "2Ti";
                break;

            case 56:
                resourceID = "Tit";
                break;

            case 57:
                resourceID = "Phm";
                break;

            case 58:
                resourceID = "Heb";
                break;

            case 59:
                resourceID = "Jam";
                break;

            case 60:
                resourceID = "1Pe";
                break;

            case 61:
                resourceID = "2Pe";
                break;

            case 62:
                resourceID = "1Jo";
                break;

            case 63:
                resourceID = "2Jo";
                break;

            case 64:
                resourceID = "3Jo";
                break;

            case 65:
                resourceID = "Jud";
                break;

            case 66:
                resourceID = "Rev";
                break;

			case 67:
				resourceID = "Tob";
				break;

			case 68:
				resourceID = "Jdt";
				break;

			case 69:
				resourceID = "Add";
				break;

			case 70:
				resourceID = "Wis";
				break;

			case 71:
				resourceID = "Sir";
				break;

			case 72:
				resourceID = "Bar";
				break;

			case 73:
				resourceID = "Let";
				break;

			case 74:
				resourceID = "Azar";
				break;

			case 75:
				resourceID = "Sus";
				break;

			case 76:
				resourceID = "Bel";
				break;

			case 77:
				resourceID = "1Mac";
				break;

			case 78:
				resourceID = "2Mac";
				break;

			case 79:
				resourceID = "1Esd";
				break;

			case 80:
				resourceID = "Man";
				break;

			case 81:
				resourceID = "P151";
				break;

			case 82:
				resourceID = "3Mac";
				break;

			case 83:
				resourceID = "2Esd";
				break;

			case 84:
				resourceID = "4Mac";
				break;

			case 85:
				resourceID = "ADa";
				break;

            case 86:
                resourceID = "Ode";
                break;
                
            case 87:
                resourceID = "Sol";
                break;
            
            case 88:
                resourceID = "JosA";
                break;
                
            case 89:
                resourceID = "JdgB";
                break;
              
            case 90:
                resourceID = "DanT";
                break;
                  
            case 91:
                resourceID = "TobS";
                break;
                    
           case 92:
                resourceID = "SusT";
                break;
                
            case 93:
				resourceID = "BelT";
                break;
            
            case 94:
				resourceID = "3Esd";
                break;
                
            case 95:
				resourceID = "4Esd";
                break;

            case 96:
                resourceID = "Lao";
                break;

            // Unlisted numbers go straight to getSpecialSectionAbbreviation.
            // getBookAbbreviation(210) gives the localized Intro abbreviation through the key
            // bible_special_abbr_intro, getBookAbbreviation(201) gives B, and
            // getBookAbbreviation(0) gives an empty string.
            default:
                return (getSpecialSectionAbbreviation(book, unabbreviated));
        }

        // do nothing if raw is on
        if(unabbreviated)
            return resourceID;

        // bible_abbr_XXX
        MutableString text = MutableString.format("bible_abbr_%1$s", resourceID);

        // Lowercasing runs after formatting, so the whole key, prefix included, comes out
        // lowercase: Rev becomes bible_abbr_rev.
        text.toLowerCaseInPlace();
        return (Localizer.localize(text.buffer.toString()));
    }

    /**
     * returns a 'short' abbreviation for the specified book
     */
    public static String getShortAbbreviation(int book, boolean unabbreviated)
    {
        // A third abbreviation table. In places it is shorter than getBookAbbreviation (Ge against
        // Gen) and it uses lowercase roman prefixes for some numbered books (iSam, iiKi, iTh).
        // From 67 to 96 its raw strings are the same as getBookAbbreviation's.
        String resourceID = null;

        switch (book)
        {

            case 1:
                resourceID = "Ge";
              break;

            case 2:
                resourceID = "Ex";
              break;

            case 3:
                resourceID = "Le";
              break;

            case 4:
                resourceID = "Nu";
              break;

            case 5:
                resourceID = "De";
              break;

            case 6:
                resourceID = "Jos";
              break;

            case 7:
                resourceID = "Jdg";
              break;

            case 8:
                resourceID = "Ru";
              break;

            case 9:
                // iSam becomes the key bible_abbr2_isam; the lowercase i prefix passes through
                // lowercasing unchanged, while 1C for book 46 becomes bible_abbr2_1c.
                resourceID = "iSam";
              break;

            case 10:
                resourceID = "iiSam";
              break;

            case 11:
                resourceID = "iKi";
              break;

            case 12:
                resourceID = "iiKi";
              break;

            case 13:
                resourceID = "iCh";
              break;

            case 14:
                resourceID = "iiCh";
              break;

            case 15:
                resourceID = "Ezr";
              break;

            case 16:
                resourceID = "Ne";
              break;

            case 17:
                resourceID = "Es";
              break;

            case 18:
                resourceID = "Job";
              break;
            
            case 19:
                resourceID = "Ps";
              break;

            case 20:
                resourceID = "Pr";
              break;

            case 21:
                resourceID = "Ec";
              break;

            case 22:
                resourceID = "So";
              break;
            
            case 23:
                resourceID = "Isi";
              break;

            case 24:
                resourceID = "Jer";
              break;

            case 25:
                resourceID = "La";
              break;

            case 26:
                resourceID = "Eze";
              break;

            case 27:
                resourceID = "Da";
              break;

            case 28:
                resourceID = "Ho";
              break;

            case 29:
                resourceID = "Joe";
              break;

            case 30:
                resourceID = "Am";
              break;

            case 31:
                resourceID = "Ob";
              break;

            case 32:
                resourceID = "Jon";
              break;

            case 33:
                resourceID = "Mic";
              break;

            case 34:
                resourceID = "Na";
              break;

            case 35:
                resourceID = "Hab";
              break;

            case 36:
                resourceID = "Zep";
              break;

            case 37:
                resourceID = "Hag";
              break;

            case 38:
                resourceID = "Zec";
              break;

            case 39:
                resourceID = "Mal";
              break;
            
            case 40:
                resourceID = "Mt";
              break;
            
            case 41:
                resourceID = "Mk";
              break;
              
            case 42:
                resourceID = "Lk";
              break;
            
            case 43:
                // John is Jo here while getBookAbbreviation uses Jn, and 1 John is 1J here against
                // 1Jo there; the tables are independent, so editing one does not change the other.
                resourceID = "Jo";
              break;
              
            case 44:
                resourceID = "Ac";
              break;
            
            case 45:
                resourceID = "Ro";
              break;
              
            case 46:
                resourceID = "1C";
              break;
            
            case 47:
                resourceID = "2C";
              break;
              
            case 48:
                resourceID = "Ga";
              break;
            
            case 49:
                resourceID = "Ep";
              break;
            
            case 50:
                resourceID = "Php";
              break;
            
            case 51:
                resourceID = "Co";
              break;
            
            case 52:
                resourceID = "iTh";
              break;
            
            case 53:
                resourceID = "iiTh";
              break;
            
            case 54:
                resourceID = "iTi";
              break;
            
            case 55:
                resourceID = "iiTi";
              break;
            
            case 56:
                resourceID = "Ti";
              break;
            
            case 57:
                resourceID = "Phl";
              break;
            
            case 58:
                resourceID = "He";
              break;
            
            case 59:
                resourceID = "Ja";
              break;
            
            case 60:
                resourceID = "1P";
              break;
            
            case 61:
                resourceID = "2P";
              break;
            
            case 62:
                resourceID = "1J";
              break;
            
            case 63:
                resourceID = "2J";
              break;
            
            case 64:
                resourceID = "3J";
              break;
            
            case 65:
                resourceID = "Ju";
              break;
            
            case 66:
                resourceID = "Re";
              break;
            
            case 67:
                resourceID = "Tob";
              break;
            
            case 68:
                resourceID = "Jdt";
              break;
            
            case 69:
                resourceID = "Add";
              break;
            
            case 70:
                resourceID = "Wis";
              break;
            
            case 71:
                resourceID = "Sir";
              break;
            
            case 72:
                resourceID = "Bar";
              break;
            
            case 73:
                resourceID = "Let";
              break;
            
            case 74:
                resourceID = "Azar";
              break;
            
            case 75:
                resourceID = "Sus";
              break;
            
            case 76:
                resourceID = "Bel";
              break;
            
            case 77:
                resourceID = "1Mac";
              break;
            
            case 78:
                resourceID = "2Mac";
              break;
            
            case 79:
                resourceID = "1Esd";
              break;
            
            case 80:
                resourceID = "Man";
              break;
            
            case 81:
                resourceID = "P151";
              break;
            
            case 82:
                resourceID = "3Mac";
              break;
            
            case 83:
                resourceID = "2Esd";
              break;
            
            case 84:
                resourceID = "4Mac";
              break;
            
            case 85:
                resourceID = "ADa";
              break;
            case 86:
                resourceID = "Ode";
              break;
              
            case 87:
                resourceID = "Sol";
              break;
              
            case 88:
                resourceID = "JosA";
              break;
    
            case 89:
                resourceID = "JdgB";
              break;
    
            case 90:
                resourceID = "DanT";
              break;
    
            case 91:
                resourceID = "TobS";
              break;
    
            case 92:
                resourceID = "SusT";
              break;
    
            case 93:
                resourceID = "BelT";
              break;
            
            case 94:
                resourceID = "3Esd";
              break;
              
            case 95:
                resourceID = "4Esd";
              break;
            
            case 96:
                resourceID = "Lao";
              break;
              
        // Same fallback as getBookAbbreviation: special-section numbers get their section
        // abbreviation, letters for 200 to 207, and unknown numbers an empty string.
        default:
            return getSpecialSectionAbbreviation(book,unabbreviated);

        }

        // do nothing if raw is on
        if(unabbreviated)
            return resourceID;

        // bible_abbr2_XXX
        MutableString text = MutableString.format("bible_abbr2_%1$s", resourceID);
    
        // The abbr2 prefix keeps these keys apart from getBookAbbreviation's. Book 67 has the raw
        // value Tob in both tables, but it looks up bible_abbr2_tob here and bible_abbr_tob there.
        text.toLowerCaseInPlace();
        return (Localizer.localize(text.buffer.toString()));
    }
    
    /**
     * returns all book aliases
     */
    public static String getBookAliases(int book, boolean unabbreviated)
    {
        // The raw result is one comma-separated string with no space after the commas. Single
        // aliases may themselves contain spaces, hyphens or periods (1 Sa, 1-Sam, To.), so a
        // caller splitting it must split on commas alone.
        String aliases = "";
        
        switch (book)
        {
            case 1:
                // The order inside a list varies by book: Gen leads here, but Le leads for book 3
                // and Cant for book 22. Nothing puts the abbreviation from getBookAbbreviation
                // first.
                aliases = "Gen,Ge,Gn,Genesis";
                break;

            case 2:
                aliases = "Exo,Ex,Exod,Exodus";
                break;

            case 3:
                aliases = "Le,Leviticus,Lev,Lv";
                break;
            
            case 4:
                aliases = "Nu,Num,Numbers,Nm";
                break;

            case 5:
                aliases = "De,Deuteronomy,Deut,Deu,Du,Dt";
                break;
            
            case 6:
                aliases = "Jos,Josh,Joshua";
                break;
                
            case 7:
                aliases = "Jdg,Judges,Judg,Jgs,Jud";
                break;
                
            case 8:
                aliases = "Ru,Ruth,Rth";
                break;
                
            case 9:
                // Numbered books carry many spellings of the number: digit with and without a
                // space, hyphenated, roman numeral and spelled-out ordinal. Each one is a separate
                // comma-delimited entry.
                aliases = "1 Sa,1Sa,1 Samuel,1 Sam,1Sam,1 Kingdoms,I Samuel,1-Sam,1-Sa,1-Samuel,First Samuel,1 Sm";
                break;

            case 10:
                aliases = "2 Sa,2Sa,2 Samuel,2 Sam,2Sam,2 Kingdoms,II Samuel,2-Sam,2-Sa,2-Samuel,Second Samuel,2 Sm";
                break;

            case 11:
                aliases = "1 Ki,1Ki,1 Kings,1 Kgs,1 Kin,I Kings,1Kings,3 Kingdoms,1-Kings,1-Ki,1-King,First Kings";
                break;
                
            case 12:
                aliases = "2 Ki,2Ki,2 Kings,2 Kgs,2 Kin,II Kings,2Kings,4 Kingdoms,2-Kings,2-Ki,2-King,Second Kings";
                break;

            case 13:
                aliases = "1 Ch,1Ch,1Chr,1 Chronicles,1 Chr,1 Chron,1Chron,I Chronicles,1-Ch,1-Chr,1-Chron,1-Chronicles,First Chronicles";
                break;

            case 14:
                // The two string pieces are joined before assignment; the comma ending the first
                // piece is the only separator between Chronicles entries, so dropping it would
                // fuse two aliases.
                aliases = "2 Ch,2Ch,2Chr,2 Chronicles,2 Chr,2 Chron,2Chron,II Chronicles,2-Ch,2-Chr,2-Chron,2-Chronicles," +
                    "Second Chronicles";
                break;

            case 15:
                aliases = "Ezr,Ezra";
                break;

            case 16:
                aliases = "Ne,Neh,Nehemiah";
                break;

            case 17:
                aliases = "Es,Esther,Esth,Est";
                break;
             
            case 18:
                aliases = "Jb,Job";
                break;

            case 19:
                aliases = "Ps,Psalm,Psalms,Psa,Pss";
                break;

            case 20:
                aliases = "Pr,Proverbs,Pro,Prov,Prv";
                break;

            case 21:
                aliases = "Ec,Ecc,Ecclesiastes,Eccles,Ecclesiastics,Eccl";
                break;

            case 22:
                aliases = "Cant,Song,Song of Songs,Song of Solomon,SS,So";
                break;

            case 23:
                aliases = "Isaiah,Is,Isa";
                break;
            
            case 24:
                aliases = "Je,Jeremiah,Jer";
                break;

            case 25:
                aliases = "La,Lamentations,Lam";
                break;

            case 26:
                aliases = "Ez,Ezekiel,Ezek,Ezk,Eze";
                break;
                
            case 27:
                aliases = "Da,Daniel,Dan,Dn";
                break;

            case 28:
                aliases = "Ho,Hosea,Hos,Hs";
                break;

            case 29:
                aliases = "Jl,Joel,Joe";
                break;

            case 30:
                aliases = "Am,Amos";
                break;
                
            case 31:
                aliases = "Ob,Obadiah,Obad";
                break;

            case 32:
                aliases = "Jnh,Jonah,Jon";
                break;

            case 33:
                aliases = "Mi,Micah,Mic";
                break;

            case 34:
                aliases = "Na,Nahum,Nah";
                break;
            
            case 35:
                aliases = "Hab,Habakkuk";
                break;

            case 36:
                aliases = "Zep,Zephaniah,Zeph";
                break;

            case 37:
                aliases = "Hag,Haggai,Hg";
                break;

            case 38:
                aliases = "Zech,Zec,Zechariah";
                break;

            case 39:
                aliases = "Mal,Malachi";
                break;

            case 40:
                aliases = "Mat,Matthew,Mt,Matt";
                break;

            case 41:
                aliases = "Mar,Mark,Mk,Mr";
                break;

            case 42:
                aliases = "Lk,Luke,Lu";
                break;
            
            case 43:
                aliases = "Jn,John,Joh";
                break;

            case 44:
                aliases = "Ac,Acts,Act";
                break;

            case 45:
                aliases = "Rm,Romans,Roman,Rom,Ro";
                break;

            case 46:
                aliases = "1Cor,1 Co,1Co,1 Corinthians,1 Cor,I Cor,I Corinthians Corinthians,I Corinthains," +
                           "1C,1-Cor,1-Co,1-Corinthians,First Corinthians";
                break;

            case 47:
                aliases = "2Cor,2 Co,2Co,2 Corinthians,2 Cor,II Cor,II Corinthians Corinthians,II Corinthains," +
                           "2C,2-Cor,2-Co,2-Corinthians,Second Corinthians";
                break;

            case 48:
                aliases = "Ga,Galatians,Gal";
                break;

            case 49:
                aliases = "Ep,Ephesians,Eph";
                break;
            
            case 50:
                aliases = "Phil,Philippians,Php,Philipians,Phillipians";
                break;

            case 51:
                aliases = "Col,Colossians,Co";
                break;

            case 52:
                aliases = "1 Th,1Th,1 Thessalonians,1 Thess,1 Thes,I Thessalonians,1-Thess,1-Th,1-Thessalonians,First Thessalonians";
                break;

            case 53:
                aliases = "2 Th,2Th,2 Thessalonians,2 Thess,2 Thes,II Thessalonians,2-Thess,2-Th,2-Thessalonians,Second Thessalonians";
                break;

            case 54:
                aliases = "1 Ti,1Ti,1 Timothy,1 Tim,I Timothy,1-Ti,1-Tim,1-Timothy,First Timothy,1 Tm,1Tim";
                break;

            case 55:
                aliases = "2 Ti,2Ti,2 Timothy,2 Tim,2Tim,II Timothy,2-Ti,2-Tim,2-Timothy,Second Timothy,2 Tm,2Tim";
                break;
            
            case 56:
                aliases = "Ti,Titus,Tit";
                break;
 
            case 57:
                aliases = "Phile,Philemon,Phlm,Philm,Pm,Philem,Phm";
                break;

            case 58:
                aliases = "Hb,Hebrews,Heb";
                break;
                
            case 59:
                aliases = "Ja,James,Jas,Jms";
                break;
                
            case 60:
            
                aliases = "1 Pe,1Pe,1 Peter,1 Pet,I Peter,1-Pe,1-Pet,1-Peter,First Peter,1 Pt,1Pet";
                break;

            case 61:
                aliases = "2 Pe,2Pe,2 Peter,2 Pet,II Peter,2-Pe,2-Pet,2-Peter,Second Peter,2 Pt,2Pet";
                break;

            case 62:
                aliases = "1 Jn,1Jn,1 John,I John,1-Jn,1-John,First John,1Jo";
                break;

            case 63:
                aliases = "2 Jn,2Jn,2 John,II John,2-Jn,2-John,Second John,2Jo";
                break;
            
            case 64:
                aliases = "3 Jn,3Jn,3 John,III John,3-Jn,3-John,Third John,3Jo";
                break;
          
            case 65:
                aliases = "Jde,Jude";
                break;

            case 66:
                aliases = "Apoc,Revelation,Rev,Rv,Re";
                break;

            case 67:
                // Some entries keep a trailing period (To., Tob.) as a separate alias next to the
                // bare form; no punctuation stripping is done here.
                aliases = "Tobit,To.,Tb,Tob.,Tob";
                break;

            case 68:
                aliases = "Jth,Judith,Jdt";
                break;

            case 69:
                // Some lists hold only joined-up forms such as AdditionstoEsther or
                // LetterOfJeremiah, so they contain no spaced full name for that book.
                aliases = "AdditionstoEsther,Add.";
                break;

            case 70:
                aliases = "WisSol,Wisd,Wis,Wisdom,WisSol.,Wisd.,Wisdom of Solomon";
                break;

            case 71:
                aliases = "Sirach,Ecclesia,Sir.,Sir";
                break;

            case 72:
                aliases = "Baruch,Ba,Ba.,Bar";
                break;

            case 73:
                aliases = "LetterOfJeremiah";
                break;

            case 74:
                aliases = "Az,Letter of Azariah,Azar,Azar.,Az.";
                break;

            case 75:
                aliases = "Susanna,Su,Su.,Sus,Sus.";
                break;

            case 76:
                aliases = "BelAndTheDragon,Bel,Bel.";
                break;

            case 77:
                aliases = "1 Ma,1Ma,1 Maccabees,1Mac,1 Mac,1 Macc,1-Mac,1-Macc,1-Maccabees,First Maccabees,1 Mc,I Maccabees";
                break;

            case 78:
                aliases = "2 Ma,2Ma,2 Maccabees,2Mac,2 Mac,2 Macc,2-Mac,2-Macc,2-Maccabees,Second Maccabees,2 Mc,II Maccabees";
                break;

            case 79:
                aliases = "1 Es,1Es,1 Esdras";
                break;

            case 80:
                aliases = "PrayerOfManasseh,Man.";
                break;

            case 81:
                // Case varies inside lists (p151, ps151, Psalm151); this method applies no case
                // folding to them.
                aliases = "Psalm151,Psalms 151,p151,ps151";
                break;

            case 82:
                aliases = "3 Ma,3Ma,3 Maccabees,3Mac,3 Mac,3 Macc,3-Mac,3-Macc,3-Maccabees,Third Maccabees,3 Mc,III Maccabees";
                break;

            case 83:
                aliases = "2 Es,2Es,2 Esdras,Second Esdras";
                break;

            case 84:
                aliases = "4 Ma,4Ma,4 Maccabees,4Mac,4 Mac,4 Macc,4-Mac,4-Macc,4-Maccabees,Fourth Maccabees,4 Mc,IV Maccabees";
                break;

            case 85:
                aliases = "Ada,ADan,Additions to Daniel";
                break;

            // Numbers 86 and 87 have no case here, so they reach the default. They come back as an
            // empty string from getSpecialSectionAbbreviation, although the name and abbreviation
            // tables list them.
            case 88:
                aliases = "JosA";
                break;

            case 89:
                aliases = "JdgB";
                break;

            case 90:
                aliases = "DanT";
                break;

            case 91:
                aliases = "TobS";
                break;

            case 92:
                aliases = "SusT";
                break;

            case 93:
                aliases = "BelT";
                break;

            case 94:
                aliases = "3 Es,3Es,3 Esdras";
                break;
                
            case 95:
                aliases = "4 Es,4Es,4 Esdras";
                break;

            case 96: 
                aliases = "Lao,Laodiceans";
                break;
                
            // For 210 the result is the Intro abbreviation, not an alias list, and for 200 to 207
            // it is the bare letter, whatever the flag.
            default:
                // no aliases: fall back to the special section abbreviation
                return getSpecialSectionAbbreviation(book, unabbreviated);
           }
        
        // In raw mode the switch string itself is returned; the localized path below does not use
        // it.
        if(unabbreviated)
            return aliases;
        
        // The key comes from the raw getBookAbbreviation value, not from the alias list: book 1
        // looks up bible_all_gen and book 88 looks up bible_all_josa, so the localized lists sit
        // under abbreviation-based keys.
        MutableString text = MutableString.format("bible_all_%1$s",getBookAbbreviation(book, true));          
        text.toLowerCaseInPlace();
        return Localizer.localize(text.buffer.toString());
    }

    /**
     * returns the numeric label of the specified book
     */
    public static String getNumberedLabel(int book)
    {
        return getNumberedLabel(book, false);
    }

    /**
     * returns the numeric label of the specified book, or the localized abbreviation for special sections
     */
    public static String getNumberedLabel(int book, boolean unabbreviated)
    {
        // Numbers from 200 up take the special-section path. 200 to 207 give letters A to H, and
        // the listed 210 to 232 sections give a localized abbreviation (221 looks up
        // bible_special_abbr_pre). Anything else, such as 250, gives an empty string.
        if ( book >= 200 )
            return getSpecialSectionAbbreviation(book,false);

        // Numbers below 200 are written as decimal text with no lookup, so 5 gives 5 and 96 gives
        // 96, not a book name.
        MutableString text = new MutableString();
        text.appendInt(book);

        return text.buffer.toString();
    }

    /**
     * the name of a special section, or an empty string for a plain book or chapter number
     */
    public static String getSectionLabel(int section)
    {
        // Localized result: getSectionLabel(224) returns the text for the key
        // bible_special_prologue, and getSectionLabel(203) returns D through the abbreviation
        // fallback.
        return getSpecialSectionName(section);
    }

    /**
     * return a locale specific special section name (i.e: Introduction, Preface, etc.)
     */
    public static String getSpecialSectionName(int section)
    {
        return getSpecialSectionName(section, false);
    }

    /**
     * return a special section name, localized unless unlocalized is set
     */
    public static String getSpecialSectionName(int section,boolean unlocalized)
    {
        String resourceID = "Outline";

        // 210, 220 and 230 all map to Introduction, and 221 and 231 share Preface, as do 222 and
        // 232 for Outline. A name therefore does not lead back to a single section number.
        switch (section)
        {
            case 210:
            case 220:
            case 230:
                resourceID = "Introduction";
                break;

            case 221:
                resourceID = "Preface";
                break;

            case 222:
                resourceID = "Outline";
                break;

            case 223:
                resourceID = "End Matter";
                break;
                
            case 224:
                resourceID = "Prologue";
                break;
                
            case 231:
                resourceID = "Preface";
                break;

            case 232:
                resourceID = "Outline";
                break;
                
            // Any other number, books included, drops to the abbreviation table:
            // getSpecialSectionName(205) is F and getSpecialSectionName(1) is an empty string.
            default:
                return getSpecialSectionAbbreviation(section,unlocalized);
        }

        // do nothing if unlocalized is on
        if(unlocalized)
            return resourceID;

        // bible_special_XXX
        MutableString text = MutableString.format("bible_special_%1$s", resourceID);
        // Lowercases and then replaces the space: End Matter becomes bible_special_end_matter, and
        // Prologue becomes bible_special_prologue.
        text.toLowerCaseInPlace();
        text.replaceRegex(" ", "_", false);

        return (Localizer.localize(text.buffer.toString()));
    }

    /**
     * return a special section abbreviation
     */
    public static String getSpecialSectionAbbreviation(int section,boolean unlocalized)
    {
        String abbreviation = "OL";

        switch (section)
        {
            // The lettered sections 200 to 207 return their letter at once, before the
            // localization step, so the unlocalized flag does not affect them and no lookup is
            // made for them.
            case 200:
                return "A";
            case 201:
                return "B";
            case 202:
                return "C";
            case 203:
                return "D";
            case 204:
                return "E";
            case 205:
                return "F";
            case 206:
                return "G";
            case 207:
                return "H";

            // Intro for 210, 220 and 230 localizes through the one key bible_special_abbr_intro.
            case 220:
            case 210:
            case 230:
                abbreviation = "Intro";
                break;
                
            case 221:
                abbreviation = "Pre";
                break;
                
            case 222:
                abbreviation = "OL";
                break;

            case 223:
                abbreviation = "EM";
                break;

            // Pro is the abbreviation of the Prologue section 224. It sits under the
            // bible_special_abbr_ prefix, so it does not share a key with the Proverbs
            // abbreviation Pro, which getBookAbbreviation looks up as bible_abbr_pro.
            case 224:
                abbreviation = "Pro";
                break;
                
            case 231:
                abbreviation = "Pre";
                break;

            case 232:
                abbreviation = "OL";
                break;

            // Unknown numbers set the abbreviation to null. The check below turns that into an
            // empty string rather than a lookup.
            default:
                abbreviation = null;
        }

        // Only the listed 210 to 232 cases arrive here with a value; the flag then decides between
        // the raw abbreviation and the lookup.
        if(abbreviation != null) {

            // do nothing if raw is on
            if (unlocalized)
                return abbreviation;

            // bible_special_abbr_XXX
            MutableString text = MutableString.format("bible_special_abbr_%1$s", abbreviation);
            // Intro becomes bible_special_abbr_intro and EM becomes bible_special_abbr_em; no
            // space replacement is needed here because none of these abbreviations holds a space.
            text.toLowerCaseInPlace();

            return (Localizer.localize(text.buffer.toString()));
        }

        // Reached only for numbers with no case, so this method gives an empty string here rather
        // than null. The book tables that fall back to it pass that result on.
        return "";
    }

    /**
     * get a list of verse ranges from start to finish
     * @param start first verse
     * @param end last verse
     * @return the contiguous ranges covering the verses
     */
    public final PcList<otLocationRange> getRanges(otVerseLocation start, otVerseLocation end)
    {
        // ranges starts null and is replaced by toLocationRanges' result, which is a new list even
        // for no verses. Callers therefore get an empty list, not null, when start or end is null
        // or start lies after end.
        PcList<otLocationRange> ranges = null;
        // Every verse is built first, one copied location per verse, before any grouping, so work
        // and memory grow with the length of the span. getVerseLocations can be overridden, and
        // the order it returns decides how verses are grouped.
        PcList<otVerseLocation> locations = getVerseLocations(start, end);

        // convert them to ranges of locations
        ranges = toLocationRanges(locations);
        return ranges;
    }

    /**
     * given a list of verse locations, group them by verse ranges
     * @param locations verses to group
     * @return the contiguous ranges
     */
    private static PcList<otLocationRange> toLocationRanges(PcList<otVerseLocation> locations)
    {
        // Groups neighbouring entries into ranges by their position in the list. The input is not
        // sorted here, so the caller's order decides the grouping. Two neighbours share a range
        // only if they have the same book and chapter and the second one's getVerseNumber() is one more
        // than the first one's. Example: verses 1, 2, 3 and 5 of one chapter give the ranges 1–3
        // and 5–5. A chapter change always starts a new range, even from the last verse of one
        // chapter to verse 1 of the next. A repeated verse or a step backwards also splits a
        // range.
        PcList<otLocationRange> ranges = new SortableList<otLocationRange>();

        // no verses to convert?
        if (locations == null || locations.size() < 1)
        {
            // A null or empty input still returns the SortableList created above, so callers never
            // get null from here.
            return ranges;
        }

        // create the first range
        otVerseLocation firstVerse = locations.getAt(0);
        // item2 is the later verse of each neighbouring pair; it is declared outside the loop and
        // reassigned on each pass.
        otVerseLocation item2;

        // was there only one item to convert?
        int count = locations.size();
        // A single verse becomes one range whose start and end are both the list's only entry.
        if (count == 1)
        {
            ranges.add(new otLocationRange(locations.getAt(0), locations.getAt(0)));
        }
        else
        {
            // keep track of the previous item
            for (int i = 1; i < count; i++)
            {
                // get the previous item and current
                item2 = locations.getAt(i);
                // item1 is read again from the list on each pass instead of being carried over.
                // firstVerse marks where the open range began and moves only when a break is
                // found.
                otVerseLocation item1 = locations.getAt(i - 1);

                // if the verse locations are not contiguous
                if ((item2.getVerseNumber() != item1.getVerseNumber() + 1) || (item2.getChapter() != item1.getChapter()) ||
                    (item2.getBook() != item1.getBook()))
                {
                    // add the range we have found and start anew
                    ranges.add(new otLocationRange(firstVerse, item1));

                    // is this the final item? if so, also add it
                    if (i == count - 1)
                    {
                        // No step after the loop flushes an open range, so the last element is
                        // emitted inside the loop. On a break at the final index, both the
                        // previous range and a one-verse range for the last item are added. For
                        // verses 4 and 7, i=1 breaks, adds 4–4, and, being last, also adds 7–7.
                        ranges.add(new otLocationRange(item2, item2));
                    }

                    // start a new range
                    firstVerse = item2;
                }
                else
                {
                    // is this the final item? if so, close off the range
                    if (i == count - 1)
                    {
                        // A contiguous final item closes the open range from firstVerse through
                        // it. For verses 1, 2, 3 and 5, i=1 and i=2 extend the range, then i=3
                        // breaks, adds 1–3 and, being last, adds 5–5. For 1, 2, 3 alone, i=2
                        // reaches this line and adds 1–3.
                        ranges.add(new otLocationRange(firstVerse, item2));
                    }

                    // else, group it as part of the current range and continue
                }
            }
        }

        // Ranges come out in input order. For a non-empty list their count is the number of breaks
        // plus one: four verses with one break give two ranges.
        return ranges;
    }

    /**
     * get a list of all individual verses from start to finish
     * @param start first verse
     * @param end last verse
     * @return copies of every verse in between
     */
    public PcList<otVerseLocation> getVerseLocations(otVerseLocation start, otVerseLocation end)
    {
        // The list is created before the null check, so missing ends still produce an empty list
        // rather than null.
        PcList<otVerseLocation> locations = new SortableList<otVerseLocation>();

        // nothing to list without both ends
        if (start == null || end == null)
        {
            return locations;
        }

        // make a copy of the start location
        otVerseLocation current = new otVerseLocation(start.getBook(), start.getChapter(), start.getVerseNumber());
        // The working copy is built only from book, chapter and getVerseNumber(), so start itself is
        // never advanced. Each added entry is a separate copy because current keeps changing. If
        // current already compares greater than end at the outset, nothing is added.
        while ((current.compareTo(start) >= 0) && (current.compareTo(end) <= 0))
        {
            // add a copy to the list
            locations.add(otVerseLocation.copyOf(current));

            // advance the range, or jump out
            if (!advance(current))
            {
                // A false return from advance ends the walk even if end has not been reached, so
                // the list can stop short of end. Otherwise the loop condition ends it once
                // current moves past end. For verses 3 to 5 of one chapter, an advance that steps
                // one verse at a time gives 3, 4 and 5.
                break;
            }
        }
        return locations;
    }

    
    /**
     * Fixed short names with no localization and no raw flag. They differ from getBookAbbreviation
     * in places (Exod against Exo, 1Kgs against 1Ki) and form a separate naming set.
     */
    public static String getBookShortName( int book )  {
	    switch (book) {

            case 1:  return "Gen";

            case 2:  return "Exod";

            case 3:  return "Lev";

            case 4:  return "Num";

            case 5:  return "Deut";

            case 6:  return "Josh";

            case 7:  return "Judg";

            case 8:  return "Ruth";

            case 9:  return "1Sam";

            case 10:  return "2Sam";

            case 11:  return "1Kgs";

            case 12:  return "2Kgs";

            case 13:  return "1Chr";

            case 14:  return "2Chr";

            case 15:  return "Ezra";

            case 16:  return "Neh";

            case 17:  return "Esth";

            case 18:  return "Job";

            case 19:  return "Ps";

            case 20:  return "Prov";

            case 21:  return "Eccl";

            case 22:  return "Song";

            case 23:  return "Isa";

            case 24:  return "Jer";

            case 25:  return "Lam";

            case 26:  return "Ezek";

            case 27:  return "Dan";

            case 28:  return "Hos";

            case 29:  return "Joel";

            case 30:  return "Amos";

            case 31:  return "Obad";

            case 32:  return "Jonah";

            case 33:  return "Mic";

            case 34:  return "Nah";

            case 35:  return "Hab";

            case 36:  return "Zeph";

            case 37:  return "Hag";

            case 38:  return "Zech";

            case 39:  return "Mal";

            case 40:  return "Matt";

            case 41:  return "Mark";

            case 42:  return "Luke";

            case 43:  return "John";

            case 44:  return "Acts";

            case 45:  return "Rom";

            case 46:  return "1Cor";

            case 47:  return "2Cor";

            case 48:  return "Gal";

            case 49:  return "Eph";

            case 50:  return "Phil";

            case 51:  return "Col";

            case 52:  return "1Thess";

            case 53:  return "2Thess";

            case 54:  return "1Tim";

            case 55:  return "2Tim";

            case 56:  return "Titus";

            case 57:  return "Phlm";

            case 58:  return "Heb";

            case 59:  return "Jas";

            case 60:  return "1Pet";

            case 61:  return "2Pet";

            case 62:  return "1John";

            case 63:  return "2John";

            case 64:  return "3John";

            case 65:  return "Jude";

            case 66:  return "Rev";

			case 67:  return "Tob"; // Tobit

			case 68:  return "Jdt"; // Judith

			case 69:  return "AddEsth"; // Add. to Esther

			case 70:  return "Wis"; // Wisdom of Solomon

			case 71:  return "Sir"; // Sirach

			case 72:  return "Bar"; // Baruch

			case 73:  return "EpJer"; // Letter of Jeremiah

			case 74:  return "PrAzar"; // Prayer of Azariah

			case 75:  return "Sus"; // Susanna

			case 76:  return "Bel"; // Bel and the Dragon

			case 77:  return "1Macc"; // 1 Maccabees

			case 78:  return "2Macc"; // 2 Maccabees

			case 79:  return "1Esd"; // 1 Esdras

			case 80:  return "PrMan"; // Prayer of Manasseh

			case 81:  return "AddPs"; // Psalm 151

			case 82:  return "3Macc"; // 3 Maccabees

			case 83:  return "2Esd"; // 2 Esdras

			case 84:  return "4Macc"; // 4 Maccabees

			case 85:  return "AddDan"; // Additions to Daniel

            // 86 and 87 have no case here, so they, like zero, negative numbers and every
            // special-section number, get the empty string returned after the switch.
            case 88:  return "JoshA"; // Joshua A

            case 89:  return "JudgB"; // Judges B

            case 90:  return "DanTh"; // Daniel Theodotion

            case 91:  return "TobS"; // Tobit S

            case 92:  return "SusTh"; // Susanna Theodotion

            case 93:  return "BelTh"; // Bel and the Dragon Theodotion
            
            case 94: return "3Esd";
            
            case 95: return "4Esd";
            
            case 96: return "EpLao";

        }
        // Unlike the flag-taking tables, this method has no special-section fallback:
        // getBookShortName(210) is an empty string, not Intro.
        return "";
    }


    /**
     * returns 0 for the intro-type special sections, else the number unchanged
     */
    public static int zeroIntroSection(int book)
    {
        // intro-type special sections map to 0
        if ((book == 220) || (book == 221) || (book == 222) || (book == 210))
        {
            // Only 210, 220, 221 and 222 map to 0. 230, 223 and 224 pass through unchanged, so
            // zeroIntroSection(230) is 230 and zeroIntroSection(5) is 5.
            return 0;
        }

        return book;
    }

    /**
     * returns 0 for the prologue-type special sections, else the number unchanged
     */
    public static int zeroPrologueSection(int book)
    {
        // prologue-type special sections map to 0
        if ((book == 220) || (book == 221) || (book == 222) || (book == 224))
        {
            // Differs from zeroIntroSection by using 224 in place of 210: zeroPrologueSection(224)
            // is 0 while zeroPrologueSection(210) stays 210, and 220 to 222 are zeroed by both.
            return 0;
        }

        return book;
    }

}
