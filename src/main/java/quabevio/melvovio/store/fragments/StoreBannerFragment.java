/*
 * Shows one store banner. Each time the view is created, it restarts a loader that produces a
 * Banner, puts the banner title into a text view and makes the whole root view clickable. A click
 * passes a Bundle with the banner url, title and fixed flags to a Callback. That callback is
 * either given to newInstance or looked up in onAttach, first on the parent fragment and then on
 * the host context.
 */
package quabevio.melvovio.store.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.store.data.Banner;
import quabevio.melvovio.store.loaders.BannerLoader;

public class StoreBannerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Banner> {

    /**
     * Loader id for this fragment's LoaderManager. Restarting with the same id replaces any banner
     * load that is still running.
     */
    public static final int BANNER_LOADER_ID = 103;
    private View mRootView;
    private Callback mCallback;
    private TextView mTitleView;

    public interface Callback {
        void bannerClicked(Bundle data);
    }

    /**
     * The callback is kept in a field, not in the arguments; after recreation it is taken from
     * the parent fragment or activity when that host implements Callback.
     */
    public static StoreBannerFragment newInstance(Callback callback) {
        StoreBannerFragment dataFragment = new StoreBannerFragment();
        dataFragment.setCallback(callback);
        return dataFragment;
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.store_banner_fragment, container, false);
        mTitleView = mRootView.findViewById(R.id.banner_message);
        // Because the loader is restarted here, every newly created view starts a fresh load
        // rather than reusing an earlier result.
        reload();
        return mRootView;
    }

    private void reload() {
        // restartLoader drops any existing loader with this id and builds a new BannerLoader
        // through onCreateLoader, which ignores the empty Bundle.
        getLoaderManager().restartLoader(BANNER_LOADER_ID, new Bundle(), this);
    }

    private void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A callback set by newInstance takes priority. If neither the parent fragment nor the
        // context implements Callback, the field stays null and clicks do nothing.
        if (mCallback == null) {
            if (getParentFragment() instanceof Callback) {
                mCallback = (Callback) getParentFragment();
            } else if (context instanceof Callback) {
                mCallback = (Callback) context;
            }
        }
    }

    @NonNull
    @Override
    public Loader<Banner> onCreateLoader(int id, Bundle args) {
        return new BannerLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Banner> loader, Banner data) {
        final String URL = data.url;
        mTitleView.setText(data.title);
        // Each finished load replaces the previous listener, so a click always reports the latest
        // banner. Clicks are ignored while the url or the callback is null.
        mRootView.setOnClickListener(view -> {
            if(URL!=null && mCallback!=null) {
                Bundle args = new Bundle();
                args.putString("url", URL);
                args.putBoolean("source_is_banner", true);
                args.putInt("WindowID", 1);
                args.putString("Title", data.title);
                mCallback.bannerClicked(args);
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Banner> loader) {

    }
}
