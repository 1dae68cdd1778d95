/*
 * Holds typed references to the views of the tile_hero_no_binding layout so callers can reach them
 * without findViewById. The static inflate overloads build the layout through
 * ViewDataBinding.inflateInternal, and bind wraps a view that is already inflated. Both paths
 * produce a concrete subclass whose constructor fills these final fields once. No data variables
 * are declared, so the binding only exposes views.
 */
package quabevio.melvovio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import quabevio.melvovio.R;
import quabevio.melvovio.views.messages.RectangleImageView;

public abstract class TileHeroNoBindingBinding extends ViewDataBinding {
  @NonNull
  public final Button button;

  @NonNull
  public final CardView cardview;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView contentTextView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final RelativeLayout mediaHack;

  @NonNull
  public final RectangleImageView mediaImageView;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView timeTextView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final TextView unreadIndicatorView;

  /**
   * Stores each view passed in by the subclass; the fields are final, so a binding stays tied to
   * the views of one inflated layout.
   */
  protected TileHeroNoBindingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, CardView cardview, RelativeLayout container, TextView contentTextView,
      FrameLayout frame, RelativeLayout mediaHack, RectangleImageView mediaImageView,
      ImageView playIcon, TextView timeTextView, TextView titleTextView, TextView unreadIndicatorView) {
    // The subclass passes 0 for _localFieldCount, since it watches no observable fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.cardview = cardview;
    this.container = container;
    this.contentTextView = contentTextView;
    this.frame = frame;
    this.mediaHack = mediaHack;
    this.mediaImageView = mediaImageView;
    this.playIcon = playIcon;
    this.timeTextView = timeTextView;
    this.titleTextView = titleTextView;
    this.unreadIndicatorView = unreadIndicatorView;
  }

  /**
   * Uses the app's default DataBindingComponent; when attachToRoot is true the new views are added
   * to root.
   */
  @NonNull
  public static TileHeroNoBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, layoutId, root, attachToRoot)
   */
  @NonNull
  @Deprecated
  public static TileHeroNoBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed to R.layout.tile_hero_no_binding, so the returned binding always
    // matches that layout.
    return ViewDataBinding.<TileHeroNoBindingBinding>inflateInternal(inflater, R.layout.tile_hero_no_binding, root, attachToRoot, component);
  }

  @NonNull
  public static TileHeroNoBindingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, layoutId, null, false)
   */
  @NonNull
  @Deprecated
  public static TileHeroNoBindingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned views are detached and no parent's layout
    // params are applied.
    return ViewDataBinding.<TileHeroNoBindingBinding>inflateInternal(inflater, R.layout.tile_hero_no_binding, null, false, component);
  }

  /**
   * Wraps a view that is already inflated, using the default component.
   */
  public static TileHeroNoBindingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static TileHeroNoBindingBinding bind(@NonNull View view, @Nullable Object component) {
    // bind looks up the binding by the layout id, and the result is cast to this type.
    return (TileHeroNoBindingBinding)bind(component, view, R.layout.tile_hero_no_binding);
  }
}
