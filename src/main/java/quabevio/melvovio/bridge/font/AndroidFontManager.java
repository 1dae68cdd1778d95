/*
 * Keeps a table of font families keyed by name, each with up to four typefaces by style, and gives
 * the core font manager its default TextFont settings. The constructor fills the table with stock
 * Sans and Monospace, then four fonts bundled as assets, then each readable .ttf file in the app's
 * local fonts folder, sorting each file into a style slot. AddSystemFonts copies .ttf files from
 * /system/fonts into that folder. In the shown code those copies join the table only when a
 * constructor scans the folder again. Callers get typefaces by family name and style through
 * getTypeFace, and list families by index in the map's key order.
 */
package quabevio.melvovio.bridge.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.ttf;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import core.otFoundation.font.otFontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import unnamed.AppFolders;
import unnamed.SyncingFileOutputStream;
import unnamed.TextFont;

public class AndroidFontManager extends otFontManager
{
	/**
	 * Slashes on both sides mean that appending it to the local folder path gives a directory path
	 * that a bare file name can be appended to directly.
	 */
	private static final String FONTS_DIR = "/fonts/";
	private static final String CARDO = "Cardo";
	private static final String EZRA = "EzraSIL";
	private static final String SANS = "Sans";
	private static final String MONOSPACE = "Monospace";
	private static final String NOTO_SERIF = "NotoSerif";
	private static final String TIMES_NEW_ROMAN = "Times New Roman";
	private static final String SOURCE_SANS_PRO = "SourceSansPro";

	private FontStorage fontStorage = null;
	
	/**
	 * One font family: its name key plus one typeface per style slot. The flags mark bundled
	 * families (internal), platform families (stock) and families meant for Greek or Hebrew text.
	 */
	class FontStorage
	{
		public String name         = null;
		public Typeface[] typefaces = { null, null, null, null }; // 0: regular  1: bold  2: italic  3: bolditalic
		public boolean internal    = false;
		public boolean stock		= false;
		public boolean greek       = false;
		public boolean hebrew      = false;
		
		public FontStorage(String name)
		{
			this.name = name;
		}	
	}
	
	// TypeFaces used for .ttf files
	private Context mContext = null;
	private Typeface typefaceGreek         = null; // Default Greek typeface
	private Typeface typefaceHebrew        = null; // Default Hebrew typeface
	/**
	 * Keyed by family name, so a second file of the same family merges into the existing entry
	 * instead of adding another.
	 */
	private Map<String, FontStorage> fonts = Maps.newHashMap(); // name of font with array of types of fonts.
	private TextFont mButtonFont;
	private TextFont mListFont;
	private TextFont mDefaultFont;
	private TextFont mDefaultSmallFont;
	private TextFont mDefaultGreekFont;
	private TextFont mDefaultHebrewFont;
	private TextFont mDefaultNotesFont;

	private static final int DEFAULT_SIZE_NORMAL = 16; // Default Font size
	private static final int DEFAULT_SIZE_SMALL  = 14; // Default small Font size

	/**
	 * Order matters here. The default TextFont objects must exist before AddFontsFromDirectory
	 * runs, because a Times New Roman file found there rewrites the face of mDefaultGreekFont.
	 */
	public AndroidFontManager(Context context)
	{
		super();
		this.mContext = context;
		
		FontStorage normal = new FontStorage(SANS);
		// Each stock style goes in the slot that equals its Typeface constant (NORMAL 0, BOLD 1,
		// ITALIC 2, BOLD_ITALIC 3), the same numbering AddFontsFromDirectory uses.
		normal.typefaces[0] = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		normal.typefaces[1] = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		normal.typefaces[2] = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
		normal.typefaces[3] = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
		normal.internal = true;
		normal.stock = true;
		this.fonts.put(normal.name, normal);

		FontStorage mono =  new FontStorage(MONOSPACE);
		mono.typefaces[0] = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
		mono.typefaces[1] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
		mono.typefaces[2] = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
		mono.typefaces[3] = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
		mono.internal = true;
		mono.stock = true;
		this.fonts.put(mono.name, mono);
		
		FontStorage greek = new FontStorage(CARDO);
		// Bundled asset families fill only the regular slot, so getTypeFace falls back to this
		// typeface for any requested style.
		greek.typefaces[0] = Typeface.createFromAsset(mContext.getAssets(), "bundled/engine/fonts/CardoRegular.ttf");
		greek.internal = true;
		greek.greek = true;
		// This is the default Greek typeface until a Times New Roman file in the local folder
		// replaces it.
		this.typefaceGreek = greek.typefaces[0];
		this.fonts.put(greek.name, greek);
		
		FontStorage hebrew = new FontStorage(EZRA);
		hebrew.typefaces[0] = Typeface.createFromAsset(mContext.getAssets(), "bundled/engine/fonts/SILEOT.ttf");
		hebrew.internal = true;
		hebrew.hebrew = true;
		this.typefaceHebrew = hebrew.typefaces[0];
		this.fonts.put(hebrew.name, hebrew);

		{
			FontStorage sourceSansPro = new FontStorage(SOURCE_SANS_PRO);
			sourceSansPro.typefaces[0] = Typeface.createFromAsset(mContext.getAssets(), "bundled/engine/fonts/SourceSansPro-Regular.ttf");
			sourceSansPro.internal = true;
			sourceSansPro.stock = true;
			this.fonts.put(sourceSansPro.name, sourceSansPro);
		}

		{
			FontStorage notoSerif = new FontStorage(NOTO_SERIF);
			notoSerif.typefaces[0] = Typeface.createFromAsset(mContext.getAssets(), "bundled/engine/fonts/NotoSerif-Regular.ttf");
			notoSerif.internal = true;
			notoSerif.greek = true;
			this.fonts.put(notoSerif.name, notoSerif);
		}

		// Precreate our global objects
		mButtonFont = new TextFont();
		mButtonFont.setFace(SOURCE_SANS_PRO);
		mButtonFont.setSize(DEFAULT_SIZE_NORMAL);
		mButtonFont.setBold(true);

		mListFont = new TextFont();
		mListFont.setFace(SANS);
		// Unlike the other defaults, the list font size is derived from the display mapping rather
		// than a fixed size.
		mListFont.setSize(DisplayMapping.Instance().convertHeight(0.10f));
	
		mDefaultFont = new TextFont();
		mDefaultFont.setFace(SOURCE_SANS_PRO);
		mDefaultFont.setSize(DEFAULT_SIZE_NORMAL);
	
		mDefaultSmallFont = new TextFont();
		mDefaultSmallFont.setFace(SOURCE_SANS_PRO);
		mDefaultSmallFont.setSize(DEFAULT_SIZE_SMALL);
	
		mDefaultGreekFont = new TextFont();
		mDefaultGreekFont.setFace(NOTO_SERIF);
		mDefaultGreekFont.setSize(DEFAULT_SIZE_NORMAL);
	
		mDefaultHebrewFont = new TextFont();
		mDefaultHebrewFont.setFace(EZRA);
		mDefaultHebrewFont.setSize(DEFAULT_SIZE_NORMAL);
	
		mDefaultNotesFont = new TextFont();
		mDefaultNotesFont.setFace(SOURCE_SANS_PRO);
		mDefaultNotesFont.setSize(DEFAULT_SIZE_NORMAL);
		
		// If the fonts directory do not exist, create it
		String fonts = AppFolders.getAppData().GetLocalFolder().getPath() + FONTS_DIR;
		File dir = new File(fonts);
		// mkdir creates only the last level. If it fails, AddFontsFromDirectory finds no directory
		// and adds nothing.
		if(!dir.exists()) dir.mkdir();

		// Load the external .ttf fonts and add to fonts array
		this.AddFontsFromDirectory(fonts);
		
	}
	
	/**
	 * Copies system .ttf files into the local fonts folder. An IOException is printed and stops
	 * the run, and files copied before it stay in place. This call does not add the new files to
	 * the family table.
	 */
	public void AddSystemFonts() 
	{
		try 
		{
			this.InstallInternalFonts();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	// From the system folder copy each ttf file to the local fonts folder if the files does not exist.
	private void InstallInternalFonts() throws IOException 
	{
		// This is the same folder as FONTS_DIR but without the trailing slash. mkdirs also creates
		// any missing parents.
		File folder = new File(AppFolders.getAppData().GetLocalFolder().getPath() + "/fonts");
		// Check to see if we have that fonts folder, if we don't, need to create it
		if(!folder.exists())
		{
			// If the folder can't be created, nothing is copied and no error is raised.
			if(!folder.mkdirs()) return;
		}

		// Look in the system fonts folder, then copy the fonts into the local folder.
		Lists.newArrayList();
		File[] files = new File("/system/fonts/").listFiles();
        
        // Matching is by substring, so a name such as x.ttf.bak is copied too, while a mixed-case
        // .Ttf is not.
        for (File f : files) 
        {
        	// get file name
        	String fname = f.getName();
        	// Check for font files only
        	if (fname.contains(".ttf") || fname.contains(".TTF"))
        	{
        		// copy the file into the fonts folder
        		CopyFontFile(fname);
        	}
        }
	}
	

	/**
	 * Copies one file from /system/fonts to the local fonts folder. It does nothing if a file of
	 * that name is already there, so repeated runs keep the earlier copies.
	 */
	private void CopyFontFile(String name) throws IOException 
	{
		String fonts = AppFolders.getAppData().GetLocalFolder().getPath();

		// Check if the file exist
		if(new File(fonts + FONTS_DIR + name).exists()) return;
		
    	byte[] buffer = new byte[4096];
    	File target = new File(fonts +FONTS_DIR +name);
    	SyncingFileOutputStream out = new SyncingFileOutputStream(target);
        final String SYSTEM_FONT_PROVIDER = "/system/fonts/";
        boolean copied = false;
        // The copied flag is set only after both streams have closed. Any exception before that
        // closes the output again and deletes the partial target, so no half-written file is left
        // for AddFontsFromDirectory to parse.
        try {
        
        
        InputStream is = new FileInputStream(SYSTEM_FONT_PROVIDER + name);
        try {
        // The loop ends when read returns -1 at end of stream; each pass writes only the bytes
        // actually read into the 4096-byte buffer.
        int read = 0;
        
        // Copy the file in chunks
        while ((read = is.read(buffer)) > 0)
        {
        	 out.write(buffer, 0, read);
        }

        } finally {
            is.close();
        }
        out.close();
        copied = true;
        } finally {
            if (!copied) {
                out.close();
                target.delete();
            }
        }
		
	}
	private void lookupInternalFonts()
	{
		final String SYSTEM_FONTS_PATH = "/system/fonts/";
		Lists.newArrayList();
		File[] paths = new File(SYSTEM_FONTS_PATH).listFiles();

		for (File file : paths) 
		{
			file.getName();
		}
	}

	/**
	 * Adds each .ttf in path to the family table. The path must end with a separator because file
	 * names are appended to it directly. Files whose family reads as "???", or that throw a
	 * RuntimeException, are skipped without stopping the scan.
	 */
	private void AddFontsFromDirectory(String path)
	{
		File dir = new File(path);
		if(!dir.exists()) return;
		
		String[] files = dir.list();
		// This will avoid a crash if the dir can not be read.
		if (files == null) return;
		String fname;
		for (String file : files) 
		{
			fname = file;
			
			// Check for file type, we only need true type fonts
			if(fname.startsWith(".")) continue;

			if (fname.contains(".ttf") || fname.contains(".TTF"))
			{
                try {
                    // The parsed family name, not the file name, becomes the table key, so several
                    // files sharing one family end up in one entry.
                    ttf ttf_font = new ttf(path + fname);

                    FontStorage fs = new FontStorage(ttf_font.getFamily());

                    // file type is uxexpected, can't read the font name
                    if (ttf_font.getFamily().contentEquals("???"))
                        continue;

                    // check if the font exist in the fonts array
                    String fontName = fs.name;
                    boolean newFont = true;

                    // If the family is already in the table, this file's typeface goes into that
                    // existing entry and nothing new is put. Example: a regular file of family X
                    // creates an entry, and a later bold file of X fills slot 1 of that same
                    // entry.
                    int j = this.fonts.size();
                    for (int i = 0; i < j; i++) {
                        FontStorage existing = this.fonts.get(fontName);
                        if (existing != null) {
                            fs = existing;
                            newFont = false; // font exist, we just need to add extra based on the font type.
                        }
                    }

                    Typeface tf = Typeface.createFromFile(path + fname);

                    // The slot comes from the style the loaded typeface reports: neither bold nor
                    // italic gives 0, bold only gives 1, italic only 2, both 3. A later file with
                    // the same family and style replaces the earlier one.
                    if (!tf.isBold() && !tf.isItalic()) {
                        // regular
                        fs.typefaces[0] = tf;
                    } else if (tf.isBold() == true && tf.isItalic() == false) {
                        // bold
                        fs.typefaces[1] = tf;
                    } else if (tf.isBold() == false && tf.isItalic() == true) {
                        // italic
                        fs.typefaces[2] = tf;
                    } else {
                        // bold italic
                        fs.typefaces[3] = tf;
                    }

                    // The name match ignores case. A Times New Roman family with a regular face
                    // replaces Cardo as the raw Greek typeface and NotoSerif as the face of the
                    // default Greek TextFont.
                    if (fontName.equalsIgnoreCase(TIMES_NEW_ROMAN) && fs.typefaces[0] != null) {
                        fs.greek = true;

                        this.typefaceGreek = fs.typefaces[0];
                        mDefaultGreekFont.setFace(TIMES_NEW_ROMAN);
                    }

                    // Merged families are already in the map as the same object, so only new ones
                    // need to be put.
                    if (newFont == true) {
                        this.fonts.put(fs.name, fs);
                    }

                }catch (RuntimeException e){
                    // the file could not be read as a font
                    Log.i("QuabeVio", "Error Loading font:" + fname.toString());
                }
			}
		}
		
	}

	/**
	 * Only drops the references to the default TextFont objects. The family table and its
	 * typefaces are left as they are.
	 */
	@Override
	public void finalize()
	{
		mButtonFont        = null;
		mListFont          = null;
		mDefaultFont       = null;
		mDefaultSmallFont  = null;
		mDefaultGreekFont  = null;
		mDefaultHebrewFont = null;
		mDefaultNotesFont  = null;
	}

	/**
	 * Returns the table's keys in HashMap iteration order, which is not sorted and can change when
	 * families are added.
	 */
	public CharSequence[] getAvailableFaces()
	{
		Set<String> set = this.fonts.keySet();
		String[] keys = set.toArray(new String[this.fonts.size()]);
		return keys;
	}

	@Override
	public int GetNumberFontFamilies()
	{
		return fonts.size();
	}

	@Override
	public String GetFontFamilyAtIndex(int inIndex)
	{
		// Builds a fresh key array on each call and indexes into it, so an index means the same
		// family only while the table is unchanged. An index outside 0 to
		// GetNumberFontFamilies()-1 throws ArrayIndexOutOfBoundsException.
		return (String) getAvailableFaces()[inIndex];
	}

	@Override
	public TextFont GetDefaultButtonFont()
	{
		return mButtonFont;
	}

	public TextFont GetDefaultListFont()
	{
		return mListFont;
	}
	
	@Override
	public TextFont GetDefaultFont()
	{
		return mDefaultFont;
	}

	@Override
	public TextFont GetDefaultSmallFont()
	{
		return mDefaultSmallFont;
	}
	
	public Typeface getTypeFace(String name) {
		return getTypeFace(name, false, false);
	}
	
	// Gets typeface with bold or italic
	public Typeface getTypeFace(String name, boolean bold, boolean italic) {
		// Maps the two flags to a style constant: bold only gives BOLD, italic only gives ITALIC,
		// both give BOLD_ITALIC, and neither gives NORMAL.
		int type = Typeface.NORMAL;
		type = bold ? Typeface.BOLD : type;
		type = italic ? Typeface.ITALIC : type;
		type = (bold && italic) ? Typeface.BOLD_ITALIC : type; 
		FontStorage fs = this.fonts.get(name);
		
		if (fs != null) {
			int j = fs.typefaces.length;
			
			// Returns the first filled slot whose reported style equals the request, otherwise
			// slot 0. Slot 0 can be null for a file-loaded family that has no regular face.
			// Example: asking Cardo for bold finds no other filled slot and returns its slot-0
			// typeface.
			for (int i = 0; i < j; i++) {
				Typeface tf = fs.typefaces[i];
				if (tf != null) {
					if (tf.getStyle() == type) {
						// match!
						return fs.typefaces[i];
					}
				}
			}
			// didn't find match
			return fs.typefaces[0];
		} else {
			// Unknown family names give null, so callers have to check the result before use.
			return null;
		}
		
	}

	@Override
	public TextFont GetTitleFont()
	{
		// Built with copyFrom from the list font on the first call, then the same object is
		// returned on every later call.
		if (mTitleFont == null)
		{
			mTitleFont = new TextFont();
			mTitleFont.copyFrom(mListFont);
		}
		
		return mTitleFont;
	}
	
	@Override
	public TextFont GetSmallTitleFont() {
		if (mSmallTitleFont == null) {
			mSmallTitleFont = new TextFont();
			mSmallTitleFont.copyFrom(mListFont);
			// Two below the list font's size. For example, a list size of 20 gives 18.
			mSmallTitleFont.setSize(mSmallTitleFont.getSize() - 2);
		}
		
		return mSmallTitleFont;
	}

	@Override
	public TextFont GetGridTitleFont()
	{
		if (mGridTitleFont == null)
		{
			mGridTitleFont = new TextFont();
			// Copies from the object returned by otFontManager.Instance() rather than from this
			// object's own field, then forces bold.
			mGridTitleFont.copyFrom(otFontManager.Instance().GetDefaultSmallFont());
			mGridTitleFont.setBold(true);
		}
		return mGridTitleFont;
	}

	@Override
	public TextFont GetDefaultGreekFont()
	{
		return mDefaultGreekFont;
	}

	@Override
	public TextFont GetDefaultHebrewFont()
	{
		return mDefaultHebrewFont;
	}
	
	public Typeface getHebrewTypeface() {
		return this.typefaceHebrew;
	}
	
	public Typeface getGreekTypeface() {
		return this.typefaceGreek;
	}

	public TextFont GetDefaultNotesFont()
	{
		return mDefaultNotesFont;
	}

	/**
	 * Height queries give the same answers for any family: one height, reported at index 0 as 0,
	 * and no height support. Bold and italic are always reported as supported.
	 */
	public int GetNumberOfFontHeights(char[] inFontFamily)
	{
		return 1;
	}

	public int GetFontHeightAtIndex(char[] inFontFamily, int inIndex)
	{
		return 0;
	}

	public boolean DoesFontSupportItalic(char[] inFontFamily) {
		return true;
	}

    public boolean DoesFontSupportBold(char[] inFontFamily)
    {
        return true;
    }

	public boolean DoesFontSupportHeight(char[] inFontFamily) {
		return false;
	}
}
