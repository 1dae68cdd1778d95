/*
 * Shows Category titles in a RecyclerView and reports taps on them. swapList replaces the backing
 * list and redraws every row. onBindViewHolder sets each row's text and a click listener. The
 * listener takes the run of digits at the end of the category URL and logs it as an analytics
 * event through FlurryDelegate, then passes the category to the Callback given at construction.
 */
package quabevio.melvovio.store.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.store.data.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {

    public interface Callback {
        void itemClicked(Category category);
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {
        public final TextView categoryName;

        public CategoriesViewHolder(View v) {
            super(v);
            categoryName = v.findViewById(R.id.text_view);
        }
    }

    /**
     * Starts empty, so getItemCount is 0 until the first swapList; swapList stores the caller's
     * list itself rather than a copy.
     */
    private List<Category> mDataset;
    private Callback mCallback;

    public CategoriesAdapter(Callback callback) {
        mCallback = callback;
        mDataset = new ArrayList<>();
    }

    public void swapList(List<Category> dataset) {
        mDataset = dataset;
        notifyDataSetChanged();
    }

    @Override
    public CategoriesViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.categories_text_view, parent, false);

        CategoriesViewHolder vh = new CategoriesViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(CategoriesViewHolder holder, final int position) {

        final Category category = mDataset.get(position);
        holder.categoryName.setText(category.title);

        holder.itemView.setOnClickListener(view -> {
            // The pattern matches only digits at the very end of the URL. A URL ending in "cat42"
            // yields "42"; a URL ending in a non-digit matches nothing, so no event is logged, but
            // the callback below still runs.
            Pattern pattern = Pattern.compile("(\\d+)$");
            final Matcher matcher = pattern.matcher(category.url);
            if (matcher.find()) {
                // group() with no argument returns the whole match, which is the digit run.
                String category_id = matcher.group();
                checkAndLogCategory(category_id);
            }
            mCallback.itemClicked(category);
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    private void checkAndLogCategory(String category_id) {
        if (null == category_id) {
            return;
        }
        // The id travels as the single parameter of the event, under the key "category".
        Map<String, String> categoryId = new HashMap<>();
        categoryId.put("category", category_id);
        FlurryDelegate.Companion.logEvent("Store - Selected Category", categoryId);
    }

}
