/*
 * Presents an autocomplete search box over annotations and opens the chosen one in the note
 * editor. The adapter supplies suggestions and calls back through startQuery and endQuery to show
 * and hide the progress bar. A picked suggestion becomes a NoteEditFragment push whose window and
 * target container come from this fragment's own arguments, except when it was opened in the
 * dialog container. The on-screen back button finishes the whole activity, while the system back
 * key only pops this fragment.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.AnnotationSearchAdapter;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;

import unnamed.Annotation;

public class AnnotationSearchFragment extends OTFragment implements AnnotationSearchAdapter.Updateable {

    private AutoCompleteTextView mSearchView;
    private View mBack;
    private View mClear;
    private View mProgress;

    private AnnotationSearchAdapter mAdapter;

    /**
     * Window id and target container id read from the arguments, defaulting to -1; both are
     * forwarded to the note editor unless the target is the dialog container.
     */
    private int mWindowId;
    private int mTargetId;
    private long mAnnotationTypeId;
    private long mCategoryId;

    public static AnnotationSearchFragment newInstance(Bundle args) {
        AnnotationSearchFragment searchFragment = new AnnotationSearchFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.annotation_search, container, false);
        // Reads the bundle set by newInstance; a fragment created without arguments has a null
        // bundle here and fails.
        mWindowId = getArguments().getInt("WindowID", -1);
        mTargetId = getArguments().getInt(FragmentTargetContainers.TargetKey, -1);
        mAnnotationTypeId = getArguments().getLong("AnnotationTypeId", 1);
        mCategoryId = getArguments().getLong("RootCategoryId", -1);

        mBack = rootView.findViewById(R.id.back);
        mSearchView = (AutoCompleteTextView) rootView.findViewById(R.id.search_view);
        mClear = rootView.findViewById(R.id.search_clear);
        mProgress = rootView.findViewById(niv.quabevio.melvovio.R.id.progress_bar);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the hosting activity, not just this fragment, unlike onBackPressed below.
                getActivity().finish();
            }
        });

        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setText("");
            }
        });

        mSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current suggestion list; a null annotation
                // makes the click do nothing.
                Annotation anno = mAdapter.getAnnotationAt(position);
                if (anno != null) {
                    Bundle args = new Bundle();
                    if (mTargetId == R.id.dialog_fragment_container) {
                        //opened in the dialog container: show the note in the split window
                        args.putInt("WindowID", 2);
                        args.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
                        // Removes the search from the dialog container before the editor is
                        // pushed, so the search does not stay over the split window.
                        getContainer().pop(AnnotationSearchFragment.this);
                    } else {
                        args.putInt("WindowID", mWindowId);
                        args.putInt(FragmentTargetContainers.TargetKey, mTargetId);
                    }
                    args.putLong("AnnotationId", anno.GetObjectId());
                    // The target key in args decides which container the stack manager pushes the
                    // editor into.
                    FragmentStackManager.Instance().push(NoteEditFragment.class, args, null);
                    // Hides the keyboard after navigating so it does not cover the editor.
                    UIUtils.hideSoftKeyboard(mSearchView);
                }
            }
        });

        // show the soft keyboard after a short delay
        Handler handler = new Handler();
        // The 500 ms post runs after onCreateView has returned and requestFocus has run, so the
        // keyboard opens for a focused field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UIUtils.showSoftKeyboard(mSearchView);
            }
        }, 500);

        // Passing this as the Updateable lets the adapter report query start and end back to the
        // progress bar.
        mAdapter = new AnnotationSearchAdapter(getActivity(), this);
        mSearchView.setAdapter(mAdapter);
        mSearchView.requestFocus();
        return rootView;
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void startQuery() {
        // The adapter may call this off the UI thread, so the visibility change is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void endQuery() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key pops only this fragment from its container, leaving the activity
        // running.
        getContainer().pop(this);
    }
}
