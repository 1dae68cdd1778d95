/*
 * Lays out a custom action bar: on the left an up arrow, navigation icon, logo and title/subtitle
 * (or one custom view in their place), and on the right as many menu items as fit, shown as icon
 * buttons, with the rest in an overflow popup. init builds the fixed children, and inflateMenu
 * fills the full menu. On a width change, onSizeChanged caches the children's measured sizes, then
 * preparePopupMenu rebuilds the buttons and overflow items. onLayout places everything from those
 * cached sizes. Touches on the left views drive a shared pressed highlight and call the navigation
 * listener on tap, and some action buttons are published through static fields for use as popup
 * anchors.
 */
package com.melvovio.bible.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class Toolbar extends ViewGroup implements View.OnTouchListener {

	/**
	 * Set by either setLogo overload; cleared when a custom view is added.
	 */
	private boolean mShowLogo = false;

	private boolean mShowNavIcon = false;
	private boolean mShowCustomView = false;

	/**
	 * At most one custom view is kept; once set, later addView calls are ignored.
	 */
	private View mCustomView;

	/**
	 * Clickable view with the theme's selectable background, placed behind the left cluster;
	 * touches on the left views are forwarded to it so it shows the pressed state.
	 */
	private View mSelectorView;

	private ImageView mNavigationIcon;

	private ImageView mLogoImage;

	/**
	 * Static, so it is shared by every toolbar; the last rebuilt toolbar whose menu has an inline
	 * mystuff button wins.
	 */
	public static ImageButton mMyStuffAnchor;

	private TextView mTitleText;
	private TextView mSubTitleText;

	/**
	 * Full menu filled by inflateMenu; it comes from a PopupMenu that is never shown, and
	 * preparePopupMenu copies it into mPopupMenu on each rebuild.
	 */
	private Menu mMenu;

	private PopupMenu mPopupMenu;

	private Drawable mSelector;

	/**
	 * Width of one action slot, read from otActionBarSize; preparePopupMenu divides by it, so a
	 * zero value would throw ArithmeticException there.
	 */
	private int mActionbarIconWidth;

	private Context mContext;

	private GestureDetector mGestureDetector;

	private OnClickListener mNavigationOnClickListener;

	private int mMenuResourceId;

	private ImageButton mOverflowAnchorView;

	private OnMenuItemClickListener mMenuListener;

	/**
	 * Defaults to -1; only 1 or 2 makes preparePopupMenu publish a display-options anchor.
	 */
	long mWinType = -1L;

	/**
	 * Keyed by window type: getDisplayOptionsAnchor returns the first for type 1 and the second
	 * for type 2.
	 */
	public static ImageButton mDisplayOptionsAnchor_main;
	public static ImageButton mDisplayOptionsAnchor_split;

	/**
	 * Interface definition for a callback to be invoked when a menu item is
	 * clicked.
	 */
	public static interface OnMenuItemClickListener {
		/**
		 * Called when a menu item has been invoked.
		 * 
		 * @param item
		 *            The menu item that was invoked.
		 * 
		 * @return Return true to consume this click.
		 */
		public boolean onMenuItemClick(MenuItem item);
	}

	private ImageView mUpArrow;

	/**
	 * The cached sizes below are written by getDimensionsForViews only when their part is shown or
	 * non-empty and are never reset, so hidden parts stay at zero until first shown.
	 */
	private int upArrowHeight = 0;

	private int upArrowWidth = 0;

	private int navHeight = 0;

	private int navWidth = 0;

	private int logoHeight = 0;

	private int logoWidth = 0;

	private int titleHeight = 0;

	private int titleWidth = 0;

	private int subTitleHeight = 0;

	private int subTitleWidth = 0;

	private int toolbarHeight = 0;

	/**
	 * Buttons created for the menu items shown inline, in menu order; onLayout packs them against
	 * the right edge.
	 */
	private List<ImageButton> mActionButtons = new ArrayList<ImageButton>();

	/**
	 * True when the overflow popup still holds at least one enabled, visible item after a rebuild.
	 */
	private boolean mShowOverflowIcon = false;

	public Toolbar(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The int window type is widened to the long field before init runs.
	 */
	public Toolbar(Context context, int win_type) {
		super(context);
		mWinType = win_type;
		init(context);
	}

	public static ImageButton getMyStuffAnchor() {
		return mMyStuffAnchor;
	}

	/**
	 * Returns null for any other type, or before a matching button has been created.
	 */
	public static ImageButton getDisplayOptionsAnchor(int w_type) {

		if (w_type == 1) {
			return mDisplayOptionsAnchor_main;
		} else if (w_type == 2) {
			return mDisplayOptionsAnchor_split;
		}

		return null;
	}

	public void setWindowType(long win_type) {
		mWinType = win_type;
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Toolbar(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		Resources resources = context.getResources();

		mContext = context;
		// The attribute array order fixes the indexes read below: 0 selector, 1 icon width, 2 left
		// padding.
		TypedArray a = context.obtainStyledAttributes(new int[] {
				android.R.attr.selectableItemBackground,
				R.attr.otActionBarSize,
				android.R.attr.listPreferredItemPaddingLeft });
		mSelector = a.getDrawable(0);
		mActionbarIconWidth = (int) a.getDimension(1, 0);
		int listPreferredItemPaddingLeft = (int) a.getDimension(2, 0);
		a.recycle();

		mSelectorView = new View(mContext);

		mOverflowAnchorView = new ImageButton(mContext);
		mOverflowAnchorView.setId(R.id.overflow);
		// mutate and newDrawable give the overflow button its own background instance, so its
		// pressed state is independent of mSelectorView's.
		mOverflowAnchorView.setBackgroundDrawable(mSelector.mutate()
				.getConstantState().newDrawable());
		// Must run after mOverflowAnchorView is created, since it sets that button's image.
		updateOverflowIcon();
		mOverflowAnchorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupMenu.show();
			}
		});

		mUpArrow = new ImageView(mContext);
		mUpArrow.setImageResource(R.drawable.ic_action_back_ugly);
		mNavigationIcon = new ImageView(mContext);
		mLogoImage = new ImageView(mContext);

		mTitleText = new TextView(mContext);
		mTitleText.setPadding(listPreferredItemPaddingLeft, 0, 0, 0);
		// Skipped in the layout editor, where applying the text appearance is avoided.
		if (!isInEditMode()) {
			mTitleText.setTextAppearance(mContext,
					android.R.style.TextAppearance_Holo_Large);
		}
		mTitleText.setTextColor(resources.getColor(R.color.white));
		mTitleText.setSingleLine();
		mTitleText.setEllipsize(TextUtils.TruncateAt.END);
		int max_width = (int) mContext.getResources().getDimension(
				R.dimen.title_max_width);
		mTitleText.setMaxWidth(max_width);

		mSubTitleText = new TextView(mContext);
		mSubTitleText.setPadding(listPreferredItemPaddingLeft, 0, 0, 0);
		mSubTitleText.setTextAppearance(mContext,
				android.R.style.TextAppearance_Holo_Small);
		mSubTitleText.setSingleLine();

		mGestureDetector = new GestureDetector(mContext,
				new ToolBarGestureListener());

		// All four left-hand views route touches to onTouch, so a tap on any of them acts as a tap
		// on the navigation icon.
		mNavigationIcon.setOnTouchListener(this);
		mLogoImage.setOnTouchListener(this);
		mTitleText.setOnTouchListener(this);
		mSubTitleText.setOnTouchListener(this);

		mSelectorView.setBackgroundDrawable(mSelector);
		mSelectorView.setClickable(true);

		super.addView(mUpArrow);
		super.addView(mSelectorView);
		super.addView(mOverflowAnchorView);
		super.addView(mNavigationIcon);
		super.addView(mLogoImage);
		super.addView(mTitleText);
		super.addView(mSubTitleText);

		mMenu = new PopupMenu(getContext(), null).getMenu();

		// The overflow popup is anchored to the overflow button; its item clicks are forwarded to
		// mMenuListener below.
		mPopupMenu = new PopupMenu(mContext, mOverflowAnchorView,
				Gravity.CENTER_HORIZONTAL | Gravity.RIGHT);
		mPopupMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (mMenuListener != null) {
							return mMenuListener.onMenuItemClick(item);
						}
						// With no listener set, the click is reported as not consumed.
						return false;
					}
				});
	}

	/**
	 * Resolves the theme attribute to a resource id at call time, so calling it again picks up the
	 * current theme's overflow icon.
	 */
	public void updateOverflowIcon() {
		TypedValue tv = new TypedValue();

		getContext().getTheme().resolveAttribute(R.attr.otPrimaryOverflowIcon,
				tv, true);
		mOverflowAnchorView.setImageResource(tv.resourceId);
	}

	/**
	 * Uses current laid-out widths, so it returns 0 before the first layout.
	 */
	public int getActionBarWidth() {
		int width = 0;
		if (mOverflowAnchorView.getVisibility() == View.VISIBLE) {
			width += mOverflowAnchorView.getWidth();

		}
		for (int i = 0; i < mActionButtons.size(); i++) {
			width += mActionButtons.get(i).getWidth();
		}
		return width;
	}

	@Override
	/**
	 * Accepts a single child view and lays it over the tool bar
	 */
	public void addView(View child) {
		// Only the first non-null child is accepted; it also turns off the logo and navigation
		// flags so onLayout takes the custom-view branch.
		if (child != null && mCustomView == null) {
			super.addView(child);
			mCustomView = child;
			mShowLogo = false;
			mShowNavIcon = false;
			mShowCustomView = true;
		}
	}

	public void setLogo(int resId) {
		mLogoImage.setImageResource(resId);
		mShowLogo = true;
	}

	public void setLogo(Drawable resId) {
		mLogoImage.setImageDrawable(resId);
		mShowLogo = true;
	}

	public CharSequence getTitle() {
		return mTitleText.getText();
	}

	public void setTitle(int resId) {
		mTitleText.setText(resId);
	}

	public void setTitle(CharSequence title) {
		mTitleText.setText(title);
	}

	public CharSequence getSubtitle() {
		return mSubTitleText.getText();
	}

	public void setSubtitle(int resId) {
		mSubTitleText.setText(resId);
	}

	public void setSubtitle(CharSequence subtitle) {
		mSubTitleText.setText(subtitle);
	}

	public void setTitleTextAppearance(Context context, int resId) {
		mTitleText.setTextAppearance(context, resId);
	}

	public void setSubtitleTextAppearance(Context context, int resId) {
		mSubTitleText.setTextAppearance(context, resId);
	}

	public void setNavigationIcon(int resId) {
		mNavigationIcon.setImageResource(resId);
		mShowNavIcon = true;
	}

	public void setNavigationIcon(Drawable resId) {
		mNavigationIcon.setImageDrawable(resId);
		mShowNavIcon = true;
	}

	public void setNavigationOnClickListener(OnClickListener onClickListener) {
		mNavigationOnClickListener = onClickListener;
	}

	public Menu getMenu() {
		return mMenu;
	}

	public MenuInflater getMenuInflater() {
		return new MenuInflater(mContext);
	}

	/**
	 * Inflation appends to mMenu and does not rebuild the buttons; call update() or wait for a
	 * width change to show new items.
	 */
	public void inflateMenu(int id) {

		TypedValue tv = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.otIconColorFilter, tv,
				true);

		getMenuInflater().inflate(id, mMenu);
		// For these two menus the listed items must exist and have icons; SRC_IN keeps each icon's
		// alpha and replaces its colour with the fixed grey.
		if (id == R.menu.primary_menu) {
			mMenu.findItem(R.id.display_options)
					.getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.history)
					.getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.search)
					.getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);

		} else if (id == R.menu.secondary_menu) {
			mMenu.findItem(R.id.go_to).getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.display_options)
					.getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.search).getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
			mMenu.findItem(R.id.history)
					.getIcon()
					.setColorFilter(0xFFBBBBBB, android.graphics.PorterDuff.Mode.SRC_IN);
		}

		mMenuResourceId = id;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Each child is measured against the full toolbar specs; the toolbar then takes exactly
		// the spec sizes.
		if (mShowCustomView) {
			measureChild(mCustomView, widthMeasureSpec, heightMeasureSpec);
		}
		measureChild(mSelectorView, widthMeasureSpec, heightMeasureSpec);
		measureChild(mUpArrow, widthMeasureSpec, heightMeasureSpec);
		measureChild(mNavigationIcon, widthMeasureSpec, heightMeasureSpec);
		measureChild(mLogoImage, widthMeasureSpec, heightMeasureSpec);
		measureChild(mTitleText, widthMeasureSpec, heightMeasureSpec);
		measureChild(mSubTitleText, widthMeasureSpec, heightMeasureSpec);

		for (ImageButton imageButton : mActionButtons) {
			measureChild(imageButton, widthMeasureSpec, heightMeasureSpec);
		}

		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only width changes trigger a rebuild; a height-only change keeps the current buttons.
		if (w != oldw) {
			resetViews(getWidth());
		}
	}

	private void resetViews(int width) {
		getDimensionsForViews();

		preparePopupMenu(width);

	}

	/**
	 * Rebuilds buttons at the current width but does not re-read child sizes, so left-side widths
	 * from the last width change are reused.
	 */
	public void update() {
		preparePopupMenu(getWidth());
	}
	/**
	 * Reads measured sizes, so it is only meaningful after onMeasure; onSizeChanged runs after
	 * measurement.
	 */
	private void getDimensionsForViews() {
		toolbarHeight = getHeight();

		if (!mShowCustomView) {
			if (mShowNavIcon) {
				upArrowHeight = mUpArrow.getMeasuredHeight();
				upArrowWidth = mUpArrow.getMeasuredWidth();
				navHeight = mNavigationIcon.getMeasuredHeight();
				navWidth = mNavigationIcon.getMeasuredWidth();
			}

			if (mShowLogo) {
				logoHeight = mLogoImage.getMeasuredHeight();
				logoWidth = mLogoImage.getMeasuredWidth();
			}

			if (mTitleText.getText().length() != 0) {
				titleHeight = mTitleText.getMeasuredHeight();
				titleWidth = mTitleText.getMeasuredWidth();
			}

			if (mSubTitleText.getText().length() != 0) {
				subTitleHeight = mSubTitleText.getMeasuredHeight();
				subTitleWidth = mSubTitleText.getMeasuredWidth();
			}
		}
	}

	private void preparePopupMenu(int widthToFit) {
		// Cleared first, so an empty menu hides the overflow button; in that case the existing
		// action buttons are left in place.
		mShowOverflowIcon = false;
		if (mMenu.size() > 0) {

			for (ImageButton imageButton : mActionButtons) {
				removeView(imageButton);
			}
			mActionButtons.clear();

			// The popup menu is refilled from mMenu on every rebuild, so items moved out as
			// buttons last time are restored first.
			Menu popupMenu = mPopupMenu.getMenu();
			popupMenu.clear();
			for (int i = 0; i < mMenu.size(); i++) {
				MenuItem menuItem = mMenu.getItem(i);
				popupMenu.add(menuItem.getGroupId(), menuItem.getItemId(),
						menuItem.getOrder(), menuItem.getTitle());
				popupMenu.getItem(i).setIcon(menuItem.getIcon());
			}

			List<MenuItem> mMenuItemsToAddAsAction = new ArrayList<MenuItem>();

			if (mShowCustomView) {
				widthToFit = widthToFit - mCustomView.getMeasuredWidth();
			} else {
				// Remaining width after the left cluster, whose text part counts as the wider of
				// title and subtitle.
				widthToFit = widthToFit - upArrowWidth - navWidth - logoWidth;
				widthToFit = widthToFit
						- Math.max(titleWidth, subTitleWidth);
			}

			// Example: width 720, slot 96, up arrow 24, nav 48, no logo, title 300 leaves 348, so
			// 3 slots.
			int numToAdd = widthToFit / mActionbarIconWidth;

			for (int i = 0; i < popupMenu.size(); i++) {
				// One slot is kept for the overflow icon, so items are taken while fewer than
				// numToAdd - 1 are collected; the last remaining item is still taken inline, since
				// it would otherwise sit alone in the overflow slot. With 3 slots and 5 eligible
				// items, 2 become buttons and 3 stay in overflow; with 3 items, all 3 become
				// buttons.
				if (mMenuItemsToAddAsAction.size() < numToAdd - 1
						|| popupMenu.size() - 1 == i) {
					final MenuItem menuItem = popupMenu.getItem(i);

					// Disabled, hidden or icon-less items are skipped without decrementing i and
					// stay in the overflow popup.
					if (menuItem.isEnabled() && menuItem.isVisible()
							&& menuItem.getIcon() != null) {
						mMenuItemsToAddAsAction.add(menuItem);
						popupMenu.removeItem(menuItem.getItemId());
						// Removal shifts later items down, so the same index is checked again.
						i--;
					}
				} else {
					break;
				}
			}

			for (final MenuItem item : mMenuItemsToAddAsAction) {
				ImageButton actionButton = new ImageButton(mContext);
				// The button takes the menu item's id, which the anchor checks below compare
				// against.
				actionButton.setId(item.getItemId());
				actionButton.setBackgroundDrawable(mSelector.mutate()
						.getConstantState().newDrawable());
				actionButton.setImageDrawable(item.getIcon());
				actionButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMenuListener != null) {
							// Passes the popup item, which has been removed from the popup menu;
							// the listener's return value is ignored.
							mMenuListener.onMenuItemClick(item);
						}
					}
				});
				if (actionButton.getId() == R.id.mystuff) {
					mMyStuffAnchor = actionButton;
				}
				if (actionButton.getId() == R.id.display_options) {

					if (mWinType == 2L) {
						mDisplayOptionsAnchor_split = actionButton;

					} else if (mWinType == 1L) {
						mDisplayOptionsAnchor_main = actionButton;
					}
				}
				mActionButtons.add(actionButton);
				super.addView(actionButton);
			}

			// The overflow button is shown only if some item left in the popup is enabled and
			// visible.
			for (int i = 0; i < popupMenu.size(); i++) {
				MenuItem menuItem = popupMenu.getItem(i);
				if (menuItem.isEnabled() && menuItem.isVisible()) {
					mShowOverflowIcon = true;
					break;
				}

			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int actionbarHeight = b - t;

		if (mShowCustomView) {
			mCustomView.setVisibility(View.VISIBLE);
			mCustomView.layout(l, 0, l + mCustomView.getMeasuredWidth(),
					actionbarHeight);
		} else {
			if (mCustomView != null) {
				mCustomView.setVisibility(View.GONE);
			}
			if (mShowNavIcon) {
				mSelectorView.setVisibility(View.VISIBLE);
				// The highlight spans the up arrow, navigation icon, logo and wider text line at
				// full height, but only when the navigation icon is shown.
				mSelectorView.layout(
						l,
						0,
						l + upArrowWidth + navWidth + logoWidth
								+ Math.max(titleWidth, subTitleWidth),
						actionbarHeight);

				// Each left view is centred vertically, then l advances past it; example: height
				// 56 and icon 48 give top 4.
				int top = (toolbarHeight - upArrowHeight) / 2;
				mUpArrow.layout(l, top, l + upArrowWidth, top + upArrowHeight);
				l += upArrowWidth;

				top = (toolbarHeight - navHeight) / 2;
				mNavigationIcon.layout(l, top, l + navWidth, top + navHeight);
				l += navWidth;
			} else {
				mSelectorView.setVisibility(View.GONE);
			}

			if (mShowLogo) {
				int top = (toolbarHeight - logoHeight) / 2;
				mLogoImage.setVisibility(View.VISIBLE);
				mLogoImage.layout(l, top, l + logoWidth, top + logoHeight);
				l += logoWidth;
			} else {
				mLogoImage.setVisibility(View.GONE);
			}

			// A lone title is centred; with a subtitle, the pair is centred as a block. Example:
			// height 56, title 30, subtitle 18 gives title top 4 and subtitle top 34.
			if (mSubTitleText.getText().length() == 0) {
				int top = (toolbarHeight - titleHeight) / 2;
				mTitleText.layout(l, top, l + titleWidth, top + titleHeight);
			} else {
				int top = (toolbarHeight - titleHeight - subTitleHeight) / 2;
				mTitleText.layout(l, top, l + titleWidth, top + titleHeight);

				top += titleHeight;

				mSubTitleText.layout(l, top, l + mSubTitleText.getMeasuredWidth(),
						top + subTitleHeight);
			}

		}

		for (int i = 0; i < mActionButtons.size(); i++) {
			ImageButton imageButton = mActionButtons.get(i);

			int right = r;

			// Button i ends (n - i - 1) slots left of r, one more if overflow is shown. Example: r
			// 720, slot 96, 2 buttons plus overflow gives 432..528, 528..624, overflow 624..720.
			right = right
					- ((mActionButtons.size() - i - 1) * mActionbarIconWidth);

			if (mShowOverflowIcon) {
				right = right - mActionbarIconWidth;
			}

			imageButton.layout(right - mActionbarIconWidth, 0, right,
					actionbarHeight);
		}

		if (mShowOverflowIcon) {
			mOverflowAnchorView.setVisibility(View.VISIBLE);
			mOverflowAnchorView.layout(r - mActionbarIconWidth, 0, r,
					actionbarHeight);
		} else {
			mOverflowAnchorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only single taps act; the other callbacks return false or do nothing.
	 */
	class ToolBarGestureListener implements GestureDetector.OnGestureListener {

		private ToolBarGestureListener() {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The navigation icon is always passed as the source; the listener is called without a
			// null check, so it must be set before the first tap.
			mNavigationOnClickListener.onClick(mNavigationIcon);
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false does not stop later events, because onTouch consumes every event and
			// feeds the detector itself.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The event goes first to the selector for the pressed highlight, then to the detector for
		// tap detection; returning true consumes it so the touched child does no handling of its
		// own.
		mSelectorView.dispatchTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
