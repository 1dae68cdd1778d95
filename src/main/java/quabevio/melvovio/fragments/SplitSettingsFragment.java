/*
 * Shows a settings screen as a vertical RecyclerView of three labels, built from the string
 * resources in labelResIds and rendered by GeneralRecyclerAdapter, which calls back into
 * createViewHolder and bindView here. It also inflates a toolbar whose back control pops this
 * fragment from its container and whose options icon is hidden. Rows 0 and 1 get StyleKit icon
 * classes; tapping row 1 pushes RCConfiguration onto the same container, and the other rows do
 * nothing on click.
 */
package quabevio.melvovio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.adapters.GeneralRecyclerAdapter;
import quabevio.melvovio.adapters.GeneralRecyclerInterface;
import quabevio.melvovio.relatedcontent.settings.RCConfiguration;
import quabevio.melvovio.stylekit.StyleKitView;

import java.util.ArrayList;
import java.util.List;

public class SplitSettingsFragment extends OTFragment implements GeneralRecyclerInterface<SplitSettingsFragment.ViewHolder> {

    private GeneralRecyclerAdapter<String, ViewHolder> mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Array order fixes the row positions: bindView's cases 0 and 1 mean the first two entries, so
     * reordering this array moves icons and click actions onto other labels.
     */
    private final static int[] labelResIds = {R.string.sync_settings, R.string.resource_guide_settings, R.string.lookup};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_split_settings, container, false);

        mRecyclerView = (RecyclerView) mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view);

        // getString needs the fragment attached to a context, which holds while onCreateView runs.
        List<String> labels = new ArrayList<>(labelResIds.length);
        for (int i = 0; i < labelResIds.length; ++i) {
            labels.add(getString(labelResIds[i]));
        }
        mAdapter = new GeneralRecyclerAdapter<>(labels, this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // A toolbar layout passed in the arguments wins; 0 falls back to the generic toolbar
        // layout.
        mToolbarID = mToolbarID == 0 ? R.layout.nux_toolbar_generic1 : mToolbarID;
        // Inflated without a parent, so the toolbar is not attached to any view hierarchy here.
        mToolbarView = inflater.inflate(mToolbarID, null);

        // The chosen toolbar layout must contain back, note_title and menu_icon views, or the
        // calls on them below fail.
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        title.setText(getString(R.string.settings));
        // Inside an OTFragmentActivity the title uses 16sp and a regular SourceSansPro face; other
        // hosts keep the layout's own styling.
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        return mRootView;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.nux_study_tools_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void bindView(SplitSettingsFragment.ViewHolder holder, final int position) {
        holder.mTextView.setText(mAdapter.getItem(position));
        switch (position) {
            case 0:
                holder.mStyleKitView.setStyleKitDefaultClass("SyncSettingsIcon");
                holder.mStyleKitView.setStyleKitDarkClass("SyncSettingsIconDark");
                break;
            case 1:
                holder.mStyleKitView.setStyleKitDefaultClass("ResourceGuideInSplit");
                holder.mStyleKitView.setStyleKitDarkClass("ResourceGuideInSplitDark");
                break;
        }
        // Redraws after the class change so the newly chosen icon appears.
        holder.mStyleKitView.invalidate();
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        // Pushes the configuration screen onto this fragment's own container,
                        // passing null and this fragment as the remaining arguments.
                        getContainer().push(RCConfiguration.class, null, SplitSettingsFragment.this);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Pops this fragment from the container that holds it, so a container must have been set
        // first.
        getContainer().pop(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, and createViewHolder does not look at the type.
        return 1;
    }

    /**
     * Keeps the row view, its label and its icon, looked up once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public TextView mTextView;
        public StyleKitView mStyleKitView;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            mTextView = (TextView) v.findViewById(R.id.text_view);
            mStyleKitView = (StyleKitView) v.findViewById(R.id.style_kit_view);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }
}
