/*
 * Keeps the font face and size preferences of several reading panes in step with the core font
 * settings. Each preference key becomes a resource id and then, through RESOURCES, a core font id
 * whose TextFont holds both face and size. When a preference changes, onSharedPreferenceChanged
 * edits the face or size of that TextFont, saves it back with setFont and calls setDefault.
 * setDefault rebuilds the list entries and summary from the stored font through setFaces or
 * setSizes. A ResetPrefsEvent that arrives through EventBus, or is still pending as a sticky event
 * on resume, triggers setDefaults.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.ResetPrefsEvent;

import core.otFoundation.font.otFontManager;

import de.greenrobot.event.EventBus;

import unnamed.Settings2;
import unnamed.SettingsManager;
import unnamed.TextFont;

/**
 * Handles font size and font setting changes.
 * 
 * The font sizes range from {@link #MIN_FONT_SIZE} to {@link #MAX_FONT_SIZE}, skipping by 
 * {@link #FONT_DELTA}. 
 */
public class FontFragment extends SettingsFragment {

	private static final String TAG = FontFragment.class.getSimpleName();

    private static int MAX_FONT_SIZE = 52;
    private static int MIN_FONT_SIZE = 8;
    private static int FONT_DELTA = 2;

    /**
     * Holds the offered sizes as strings; with sizes 8 to 52 in steps of 2 the length is (52 - 8)
     * / 2 + 1 = 23.
     */
    private static CharSequence[] FONT_SIZES = new CharSequence[(MAX_FONT_SIZE - MIN_FONT_SIZE)
            / FONT_DELTA + 1];

    static {
        for (int i = 0; i < FONT_SIZES.length; i++) {
            // Entry i is 8 + i * 2, so i = 3 gives "14" and the last entry, i = 22, gives "52".
            FONT_SIZES[i] = String.valueOf(MIN_FONT_SIZE + i * FONT_DELTA);
        }
    }

    // Mapping of resource values to core values.
    static final SparseIntArray RESOURCES = new SparseIntArray() {{
        // Face and size keys of one pane share a core id because a single TextFont carries both;
        // the Hebrew panes have only size keys.
        put(R.string.font_face_main, 110);
        put(R.string.font_size_main, 110);
        put(R.string.font_face_greek_main, 118);
        put(R.string.font_size_greek_main, 118);
        put(R.string.font_size_hebrew_main, 177);
        put(R.string.font_face_split, 159);
        put(R.string.font_size_split, 159);
        put(R.string.font_face_greek_split, 161);
        put(R.string.font_size_greek_split, 161);
        put(R.string.font_size_hebrew_split, 178);
        put(R.string.font_face_popup, 160);
        put(R.string.font_size_popup, 160);
        put(R.string.font_face_greek_popup, 162);
        put(R.string.font_size_greek_popup, 162);
        put(R.string.font_size_hebrew_popup, 179);
        put(R.string.font_face_studyguide, 1205);
        put(R.string.font_size_studyguide, 1205);
        put(R.string.font_face_greek_studyguide, 1206);
        put(R.string.font_size_greek_studyguide, 1206);
        put(R.string.font_size_hebrew_studyguide, 1208);
        put(R.string.font_face_notes, 1231);
        put(R.string.font_size_notes, 1231);
    }};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts until onDestroy, so a reset posted while the fragment exists reaches
        // onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A plain register does not deliver sticky events, so a pending reset is fetched here by
        // hand on every resume.
        ResetPrefsEvent event = EventBus.getDefault().getStickyEvent(ResetPrefsEvent.class);
        if(event != null) {
            onEvent(event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ResetPrefsEvent event) {
        // Removing the sticky event first keeps a later onResume from running the same reset
        // again.
        EventBus.getDefault().removeStickyEvent(event);

        setDefaults();
    }

    @Override
    protected SparseIntArray getResourceMap() {
        return RESOURCES;
    }

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {

		Settings2 settings = SettingsManager.getInstance();

        // The key maps to a resource id and that to a core font id, so the face key and the size
        // key of one pane both reach the same TextFont.
        int settingResource = getIdForResource(key);
        int settingCoreID = getCoreIdFromResourceId(settingResource);
        TextFont currentFont = settings.getFont(settingCoreID, null);

		String newFontSetting = null;
		try {
			newFontSetting = sharedPreferences.getString(key, null);
		} catch (Throwable th) {
			// an unreadable value is treated as missing
		}
		
		// Stops on a missing font or value, and on the unknown placeholder that setSizes and
		// setFaces show when no font exists, so that text never reaches Integer.valueOf or
		// setFace.
		if (currentFont == null || newFontSetting == null || newFontSetting.equals(getString(com.melvovio.core.R.string.unknown))) return;
		
		switch (settingResource) {
		case R.string.font_face_main: {
            currentFont.setFace(newFontSetting);
            break;
		}

		case R.string.font_face_greek_main: {
			// Greek face keys write the chosen value back to preferences under their resource's
			// key string before the font changes; apply saves it without blocking.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(getString(settingResource), newFontSetting);
			editor.apply();

			currentFont.setFace(newFontSetting);
			break;
		}

		case R.string.font_size_main: {
			// Size list values come from FONT_SIZES, so the parse sees plain numbers such as "16".
			currentFont.setSize(Integer.valueOf(newFontSetting));
			break;
		}
			
		case R.string.font_face_split: {
            currentFont.setFace(newFontSetting);
			break;
		}
			
		case R.string.font_face_greek_split: {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(getString(settingResource), newFontSetting);
			editor.apply();

			currentFont.setFace(newFontSetting);
			break;
		}
			
		case R.string.font_size_split: {
            currentFont.setSize(Integer.valueOf(newFontSetting));
			break;
		}

        case R.string.font_size_notes:
        case R.string.font_size_greek_main:
        case R.string.font_size_hebrew_main:
        case R.string.font_size_popup:
        case R.string.font_size_greek_popup:
        case R.string.font_size_hebrew_popup:
        case R.string.font_size_studyguide:
        case R.string.font_size_greek_studyguide:
        case R.string.font_size_hebrew_studyguide:
        case R.string.font_size_greek_split:
        case R.string.font_size_hebrew_split: {
            currentFont.setSize(Integer.valueOf(newFontSetting));
            break;
        }

        case R.string.font_face_greek_popup:
        case R.string.font_face_greek_studyguide: {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(getString(settingResource), newFontSetting);
            editor.apply();
            currentFont.setFace(newFontSetting);
            break;
        }

        case R.string.font_face_popup:
        case R.string.font_face_studyguide:
        case R.string.font_face_notes: {
            currentFont.setFace(newFontSetting);
            break;
        }
		}

        // Saves the edited font under the core id it was read from; setDefault then redraws the
        // list from this stored font.
        settings.setFont(getCoreIdFromResourceId(settingResource), currentFont, true);

		setDefault(key);
	}

	@Override
	protected void setDefault(String key) {

		int id = getIdForResource(key);

		Preference pref = getPreferenceManager().findPreference(key);
        Settings2 settings = SettingsManager.getInstance();
        int settingCoreID = getCoreIdFromResourceId(id);
        TextFont currentFont = settings.getFont(settingCoreID, null);

        // A missing font is logged with its key but the method goes on, because setFaces and
        // setSizes fall back to placeholder values when it is null.
        if (currentFont == null) {
            CrashlyticsDelegate.Companion.log("Font setting key: " + key);
            CrashlyticsDelegate.Companion.logException(new NullPointerException());
        }

		switch (id) {
		case R.string.font_face_main:
        case R.string.font_face_greek_main:
        case R.string.font_face_split:
		case R.string.font_face_greek_split:
        case R.string.font_face_studyguide:
        case R.string.font_face_greek_studyguide:
        case R.string.font_face_notes:
        case R.string.font_face_popup:
		case R.string.font_face_greek_popup:
			setFaces(pref, currentFont);
			break;

		case R.string.font_size_main:
		case R.string.font_size_greek_main:
		case R.string.font_size_hebrew_main:
        case R.string.font_size_popup:
        case R.string.font_size_greek_popup:
        case R.string.font_size_hebrew_popup:
        case R.string.font_size_notes:
        case R.string.font_size_studyguide:
        case R.string.font_size_greek_studyguide:
        case R.string.font_size_hebrew_studyguide:
        case R.string.font_size_split:
		case R.string.font_size_greek_split:
		case R.string.font_size_hebrew_split:
			setSizes(pref, currentFont);
			break;
		}
	}

	private void setSizes(Preference pref, TextFont currentFont) {

		ListPreference listPref = (ListPreference) pref;

		// Entries and entry values are the same strings, so the shown size and the stored size
		// always match.
		listPref.setEntryValues(FONT_SIZES);
		listPref.setEntries(FONT_SIZES);

        if(currentFont != null) {
            int size = currentFont.getSize();
            // Rounds down to the step so an odd size still matches an entry: 13 - (13 % 2) = 12.
            String fontSize = String.valueOf(size - (size % FONT_DELTA));
            listPref.setValue(fontSize);
            listPref.setSummary(fontSize);
        } else {
            // With no font the list shows the unknown string, which onSharedPreferenceChanged
            // ignores if it comes back as a value.
            String unknownFont = getString(com.melvovio.core.R.string.unknown);
            listPref.setValue(unknownFont);
            listPref.setSummary(unknownFont);
        }
	}

	private void setFaces(Preference pref, TextFont currentFont) {

		String fontFace = null;
		
		ListPreference listPref = (ListPreference) pref;
		CharSequence[] faces = null;
		
		// Greek panes offer only two faces, whatever other faces are available.
		if (listPref.getKey().equals(getString(R.string.font_face_greek_main)) ||
                listPref.getKey().equals(getString(R.string.font_face_greek_split)) ||
                listPref.getKey().equals(getString(R.string.font_face_greek_popup)) ||
                listPref.getKey().equals(getString(R.string.font_face_greek_studyguide))) {

            faces = new CharSequence[] { "Cardo", "NotoSerif" };

            if (currentFont != null) {
                String currentFace = currentFont.getFace();
                // only Cardo and NotoSerif are offered, anything else falls back to NotoSerif
                if (currentFace != null &&
                        (currentFace.equals("Cardo") ||
                                currentFace.equals("NotoSerif"))) {
                    fontFace = currentFace;
                } else {
                    fontFace = "NotoSerif";
                }
            } else {
                fontFace = "NotoSerif";
            }
        } else if (listPref.getKey().equals(getString(R.string.font_face_notes)) &&
                currentFont != null &&
                currentFont.getFace() != null &&
                currentFont.getFace().equals("Gentium")) {

            // A notes pane still set to Gentium is switched to the default notes font and saved
            // under the notes core id 1231, so later reads get the new face.
            faces = ((AndroidFontManager) otFontManager.Instance()).getAvailableFaces();
            TextFont notesFont = ((AndroidFontManager) otFontManager.Instance()).GetDefaultNotesFont();
            Settings2 settings = SettingsManager.getInstance();
            settings.setFont(1231, notesFont, true);
            fontFace = notesFont.getFace();
		} else {
			// Other panes offer every available face and show the stored face, or the unknown
			// string when no font exists.
			faces = ((AndroidFontManager) otFontManager.Instance()).getAvailableFaces();

			if (currentFont != null) {
				fontFace = currentFont.getFace();
			} else {
				fontFace = getString(com.melvovio.core.R.string.unknown);
			}
		}

		// Face names serve as both entries and values, so the chosen name is what
		// onSharedPreferenceChanged passes to setFace.
		listPref.setEntryValues(faces);
		listPref.setEntries(faces);
        listPref.setValue(fontFace);
        listPref.setSummary(fontFace);
	}

    @Override
    protected int getSettingsArrayResourceId() {
        return R.array.font_settings_array_custom;
    }

    @Override
    protected int getXmlResourceId() {
        return R.xml.font_settings;
    }
}
