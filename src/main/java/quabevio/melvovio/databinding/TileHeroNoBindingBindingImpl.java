/*
 * Concrete binding for tile_hero_no_binding. The static sViewsWithIds table maps view ids to slot
 * indexes, and mapBindings walks the inflated tree into an 11-slot array. The private constructor
 * passes each slot, cast to its view type, to the parent's fields. The layout declares no
 * variables, so the dirty-flag methods only track whether the first bind is still pending.
 */
package quabevio.melvovio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import quabevio.melvovio.R;

public class TileHeroNoBindingBindingImpl extends TileHeroNoBindingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to its slot in the bindings array; slot 0 is absent from the table and is
        // read as frame.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardview, 1);
        sViewsWithIds.put(R.id.container, 2);
        sViewsWithIds.put(R.id.media_hack, 3);
        sViewsWithIds.put(R.id.media_image_view, 4);
        sViewsWithIds.put(R.id.play_icon, 5);
        // These two ids come from niv.quabevio.melvovio.R, not R. The views in the layout must
        // carry these exact int ids to fill slots 6 and 7.
        sViewsWithIds.put(niv.quabevio.melvovio.R.id.title_text_view, 6);
        sViewsWithIds.put(niv.quabevio.melvovio.R.id.content_text_view, 7);
        sViewsWithIds.put(R.id.timeTextView, 8);
        sViewsWithIds.put(R.id.unread_indicator_view, 9);
        sViewsWithIds.put(R.id.button, 10);
    }

    public TileHeroNoBindingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots cover indexes 0 through 10, the highest used in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private TileHeroNoBindingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[10]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[3]
            , (quabevio.melvovio.views.messages.RectangleImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the tag the data-binding layout puts on frame; setRootTag then records this
        // binding on root.
        this.frame.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This layout uses a single flag bit; requestRebind schedules executeBindings,
                // which clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction until executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any variable id and reports it as set, since there is nothing to store.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
