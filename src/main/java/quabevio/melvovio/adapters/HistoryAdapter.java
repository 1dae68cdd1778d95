/*
 * Shows the history events from a HistoryProductList in a ListView as one flat list, where each
 * section gives a header row with its title followed by its events. getItem maps a flat position
 * by walking the sections in order, and getCount adds the section sizes plus one header per
 * section. getItemViewType and isEnabled both depend on the type of the object that getItem
 * returns, so header rows are not clickable. reloadData sets the mode from settings and asks the
 * controller to run its query again.
 */
package quabevio.melvovio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

import core.otBook.library.otLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.HistoryEvent;
import unnamed.HistoryProductList;
import unnamed.LibraryDocument;
import unnamed.Location;
import unnamed.MutableString;
import unnamed.SettingsManager;

public class HistoryAdapter extends BaseAdapter {
    private static final String TAG = "HistoryAdapter";
    private HistoryProductList mFetchController;
    private SimpleDateFormat mSDF;
    private LayoutInflater mInflater;
    public static final int TYPE_SECTION_HEADER = -1;
    public static final int TYPE_SECTION_ROW = -2;
    private static final int VIEW_TYPE_COUNT = 2;

    public HistoryAdapter(final HistoryProductList controller, final LayoutInflater inflater) {
        mFetchController = controller;
        mInflater = inflater;
        // Formats the time only, with no date, in a fixed US locale, for example 3:05 PM.
        mSDF = new SimpleDateFormat("h:mm a", Locale.US);
    }

    public void reloadData() {
        // The grouping mode comes from settings (default 0) and is set before the reload.
        final int displayLimit = (int) SettingsManager.getInstance().getInt(1236, 0);
        mFetchController.setMode(displayLimit);
        mFetchController.onQueryChanged();
    }

    @Override
    public Object getItem(final int position) {
        // count holds the flat position of the last row of the previous section; it starts at -1
        // so the first header is position 0.
        int count = -1;
        final int numberOfSections = mFetchController.getCount();

        for (int indexPath = 0; indexPath < numberOfSections; ++indexPath) {
            // With section sizes 2 and 3: position 0 is header 0, rows 1 and 2 are its events
            // (sectionEnd 2), position 3 is header 1 (count becomes 3), and position 4 gives event
            // 4 - 3 - 1 = 0.
            if(position == ++count) {
                final HistoryProductList controller = mFetchController;
                final long sec = indexPath;

                // Titles are loaded lazily on the first header lookup; a section index outside the
                // titles gives null.
                if (controller.titles.size() == 0) {
                    controller.loadData();
                }
                if (sec < 0 || sec >= controller.titles.size()) {
                    return null;
                }

                return controller.titles.get(sec);

            }

            final int sectionEnd = mFetchController.getCountAt(indexPath) + count;

            if (position <= sectionEnd) {
                return mFetchController.getEvent(indexPath, position - count - 1);
            }

            count = sectionEnd;
        }

        // Positions past the last section give null.
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        final int numberOfSections = mFetchController.getCount();

        for (int i = 0; i < numberOfSections; ++i) {
            count += mFetchController.getCountAt(i);
        }

        // One header row is added for each section.
        return count + numberOfSections;
    }

    @Override
    public int getItemViewType(final int position) {
        final Object item = getItem(position);
        if(item instanceof MutableString)
            return TYPE_SECTION_HEADER;
        else if(item instanceof HistoryEvent)
            return TYPE_SECTION_ROW;

        // Anything else, such as a null item, gives 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Only header rows are disabled; event rows and unknown rows stay enabled.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it does not follow an event across reloads.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final Object item = getItem(position);
        if(item instanceof MutableString) {
            // A recycled convertView is reused as is, and only its text is replaced.
            final View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_header, null);

            final TextView  holder = view.findViewById(R.id.list_header_title);
            holder.setText(((MutableString) item).buffer.toString());
            return view;

        } else if(item instanceof HistoryEvent) {
               final View view = convertView != null ? convertView : mInflater.inflate(R.layout.list_item_simple_two_lines, null);

            final HistoryEvent historyEvent = (HistoryEvent) item;

            final Calendar calendar = Calendar.getInstance();
            // The column holds seconds as a double; the cast truncates to whole seconds before the
            // multiplication by 1000 turns them into milliseconds.
            calendar.setTimeInMillis((long) historyEvent.getDoubleAtColumnNamed("timestamp") * 1000);
            final CharSequence displayTimestamp = mSDF.format(calendar.getTime());
            String secondLine = "";

            final int productId = (int) historyEvent.getInt64AtColumnNamed("productId");
            final LibraryDocument doc = otLibrary.getInstance().getDocumentCached(productId);
            final Location location = historyEvent.getLocation();
            String postscript = "";
            // Any failure while reading the verse location, including a null location, leaves the
            // postscript empty, so the row shows only the title.
            try {
                postscript = location.getVerseLocation().toDisplayString().toString();
            }catch (Throwable ignored) {}

            if(postscript != null && postscript.length() > 0) {
                postscript = " - " + postscript;
            }

            // If the document is no longer in the library, a fixed message replaces the title and
            // location.
            if(doc == null) {
                secondLine = "This Document has been removed.";
            } else {
                // The abbreviated title is preferred, and the full title is used only when there
                // is none.
                if (doc.getAbbreviatedTitle() == null) {
                    secondLine = doc.GetTitle().toString() + postscript;
                } else {
                    secondLine = doc.getAbbreviatedTitle() + postscript;
                }
            }
            // The tag carries the event so that click handling can get it back from the view.
            view.setTag(historyEvent);

            TextView holder = view.findViewById(R.id.title);
            holder.setText(displayTimestamp);

            holder = view.findViewById(R.id.sub_title);
            holder.setText(secondLine);

            return view;
        } else {
            // Items that are neither headers nor events get no view.
            return null;
        }
    }
}
