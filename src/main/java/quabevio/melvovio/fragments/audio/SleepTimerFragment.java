/*
 * Lets the user pick a sleep timer length from a fixed list and saves the pick in the default
 * shared preferences. createList builds seven value-label pairs, and the generic recycler adapter
 * calls back into createViewHolder and bindView. Each bound row is checked when its value equals
 * the saved one, and tapping a row saves its value and rebinds every row so the check mark moves.
 * The root view is wrapped in a full-size otFragmentViewWrapper, and close or back pops the
 * fragment from its container.
 */
package quabevio.melvovio.fragments.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.adapters.GeneralRecyclerAdapter;
import quabevio.melvovio.adapters.GeneralRecyclerInterface;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.ArrayList;
import java.util.List;

import niv.biblereader.olivetree.R;

public class SleepTimerFragment extends OTFragment implements GeneralRecyclerInterface<SleepTimerFragment.ViewHolder> {
    public static SleepTimerFragment newInstance(Bundle bundle) {
        SleepTimerFragment fragment = new SleepTimerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public preference key under which the chosen value is stored as an int.
     */
    public static final String SLEEP_TIMER_KEY = "SLEEP_TIMER_KEY";

    /**
     * Values are minutes, except TIME_OFF, which is also the default when nothing is saved, and
     * TIME_END_OF_CHAPTER at -1.
     */
    public static final int TIME_OFF = 0;
    public static final int TIME_EIGHT = 8;
    public static final int TIME_FIFTEEN = 15;
    public static final int TIME_THIRTY = 30;
    public static final int TIME_FORTY_FIVE = 45;
    public static final int TIME_SIXTY = 60;
    public static final int TIME_END_OF_CHAPTER = -1;

    private RecyclerView mRecyclerView;
    private View mClose;

    /**
     * The same list the adapter holds; each pair is a value followed by its display label.
     */
    private List<Pair<Integer, String>> mList;
    private GeneralRecyclerAdapter<Pair<Integer, String>, SleepTimerFragment.ViewHolder> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the inherited mRootView before the lookups below use it.
        inflateCorrectXml(inflater, container);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
        mClose = mRootView.findViewById(R.id.close);

        mClose.setOnClickListener(v -> onBackPressed());

        mList = createList(getContext());
        mAdapter = new GeneralRecyclerAdapter<>(mList, this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        // The wrapper, not mRootView, is returned as the fragment's view and fills its parent.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        wrapper.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return wrapper;
    }

    private void inflateCorrectXml(LayoutInflater inflater, ViewGroup container) {
        if (UIUtils.isTablet()) {
            mRootView = inflater.inflate(quabevio.olivetree.R.layout.nux_sleep_timer_fragment_tablet, container, false);
        }
        else {
            mRootView = inflater.inflate(quabevio.olivetree.R.layout.nux_sleep_timer_fragment_phone, container, false);
        }
    }

    /**
     * Reads the preference on each call, so bindView reflects the latest saved choice.
     */
    private static int getSleepTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(SLEEP_TIMER_KEY, TIME_OFF);
    }

    private static void setSleepTime(Context context, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getSleepTime already sees the value.
        pref.edit().putInt(SLEEP_TIMER_KEY, value).apply();
    }

    private static List<Pair<Integer, String>> createList(Context context) {
        // Fills each minute count into the localized minutes_formatted string.
        final String eight = String.format(context.getString(quabevio.olivetree.R.string.minutes_formatted), TIME_EIGHT);
        final String fifteen = String.format(context.getString(quabevio.olivetree.R.string.minutes_formatted), TIME_FIFTEEN);
        final String thirty = String.format(context.getString(quabevio.olivetree.R.string.minutes_formatted), TIME_THIRTY);
        final String fourtyfive = String.format(context.getString(quabevio.olivetree.R.string.minutes_formatted), TIME_FORTY_FIVE);
        final String sixty = String.format(context.getString(quabevio.olivetree.R.string.minutes_formatted), TIME_SIXTY);

        // Capacity 7 matches the seven entries added in the initializer block; their order is the
        // on-screen row order.
        return new ArrayList<Pair<Integer, String>>(7) {
            {
                add(new Pair<>(TIME_OFF, context.getString(quabevio.olivetree.R.string.off)));
                add(new Pair<>(TIME_EIGHT, eight));
                add(new Pair<>(TIME_FIFTEEN, fifteen));
                add(new Pair<>(TIME_THIRTY, thirty));
                add(new Pair<>(TIME_FORTY_FIVE, fourtyfive));
                add(new Pair<>(TIME_SIXTY, sixty));
                add(new Pair<>(TIME_END_OF_CHAPTER, context.getString(quabevio.olivetree.R.string.end_of_chapter)));
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(quabevio.olivetree.R.layout.sleep_timer_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    public void bindView(ViewHolder holder, int position) {
        final Pair<Integer, String> item = mAdapter.getItem(position);

        // Rows with a missing value or label are skipped and keep whatever a recycled holder last
        // showed.
        if (item.first == null || item.second == null) {
            return;
        }

        // The Integer is unboxed for the comparison, so values match by number rather than by
        // object identity.
        holder.checkBox.setChecked(item.first == getSleepTime(getContext()));
        holder.textView.setText(item.second);
        holder.overlay.setOnClickListener(v -> {
            // Saves, then notifyDataSetChanged rebinds every row so the old check clears and the
            // new one appears.
            setSleepTime(getContext(), item.first);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void reset() {
        // No-Op
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    /**
     * A single row type for every position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Holds the row's tap target, check box and label; taps are taken by the overlay, and the
     * check box state is set only in bindView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View overlay;
        public CheckBox checkBox;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            overlay = itemView.findViewById(quabevio.olivetree.R.id.overlay);
            checkBox = (CheckBox) itemView.findViewById(quabevio.olivetree.R.id.checkbox);
            textView = (TextView) itemView.findViewById(quabevio.olivetree.R.id.text_view);
        }
    }
}
