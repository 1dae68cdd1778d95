/*
 * Turns a query string into a list of choices and opens search with the chosen one. onCreate
 * splits the "query" argument on spaces and strips punctuation from each word, and unless
 * "isParseList" is set it puts the whole unmodified query first. onCreateView shows these strings
 * in a plain Holo Light list. onItemClick writes the chosen string back into the same argument
 * bundle under "query" and opens SearchFragment: on tablets it is pushed on the fragment stack,
 * and on phones this fragment closes and a new activity starts.
 */
package quabevio.melvovio.fragments.search;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import de.greenrobot.event.EventBus;

public class ChooseWordToSearchFragment extends OTFragment implements AdapterView.OnItemClickListener {

    private String mPendingSearch = null;
    private Bundle mExtras = null;
    private String[] mSplitArray = null;
    private ListView mListview;
    private LayoutInflater inflater;

    /**
     * Fixed sizes in dp, converted from 275 and 400 pixels through UIUtils.
     */
    public static float getMeasuredWidth() {
        return UIUtils.convertPixelsToDp(275);
    }

    public static float getMeasuredHeight() {
        return UIUtils.convertPixelsToDp(400);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mExtras = getArguments();
        // The "query" argument must be present, since it is split without a null check.
        mPendingSearch = mExtras.getString("query");
        boolean isParseList = mExtras.getBoolean("isParseList", false);

        // Splitting on a single space gives empty entries for repeated spaces. For example,
        // "Hello, world" yields "Hello," and "world", which become "Hello" and "world" once
        // punctuation is removed.
        String[] split = mPendingSearch.split(" ");
        if(isParseList)
        {
            mSplitArray = new String[split.length];
            for(int i = 0; i < split.length; i++)
            {
                mSplitArray[i] = split[i].replaceAll("\\p{P}", "");
            }
        }
        else
        {
            // Slot 0 keeps the full query with punctuation, so "Hello, world" gives the list
            // "Hello, world", "Hello", "world".
            mSplitArray = new String[split.length+1]; //this is for when the user selects just the entire selection
            mSplitArray[0] = mPendingSearch;

            for(int i = 0; i < split.length; i++)
            {
                mSplitArray[i+1] = split[i].replaceAll("\\p{P}", "");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;

        // Inflating through a Holo Light themed context styles the list and toolbar the same
        // whatever the host activity's theme is.
        LayoutInflater localInflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light));
        this.inflater = localInflater;
        rootView = (ViewGroup) localInflater.inflate(R.layout.choosesearch, container, false);

        mListview = (ListView) rootView.findViewById(android.R.id.list);
        mListview.setAdapter(getAdapter());
        mListview.setOnItemClickListener(this);

        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        mToolbarView = this.inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);;
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            }
        );

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        title.setFamilyAndStyle("SourceSansPro", "regular");
        title.setText(R.string.select);


        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        wrapper.addView(rootView);


        return wrapper;
    }

    private ListAdapter getAdapter() {
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, mSplitArray);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the incoming bundle so that any other arguments pass through to SearchFragment
        // unchanged, with only the query replaced by the chosen entry.
        mExtras.putString("query", (String)mListview.getAdapter().getItem(position));

        if(UIUtils.isTablet())
        {
            FragmentStackManager.Instance().push(SearchFragment.class, mExtras, null);
        }
        else
        {
            // On phones this fragment is popped before the search activity starts.
            close();
            OTFragmentActivity.launch(getActivity(), SearchFragment.class, mExtras);
        }
    }

    /**
     * Dismisses the soft keyboard through an event, then pops this fragment from its container.
     */
    private void close() {
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());
        getContainer().pop(this);
    }

    @Override
    public void onBackPressed() {
        close();
    }


    public @Override RelativeLayout getOverrideToolBar() {
        return null;
    }

    public @Override void reset() {
    }
}
