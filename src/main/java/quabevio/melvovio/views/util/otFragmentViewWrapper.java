/*
 * Wraps a fragment's content in a full-size RelativeLayout that reports the fragment as focused to
 * its container and to UniversalFocusManager, once after the first layout and again on each
 * touch-down. A static flag shared by all wrappers decides whether touches are taken here.
 * DisplayMapping's scroll state suppresses the layout, size and scroll callbacks while it is set.
 */
package quabevio.melvovio.views.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.UniversalFocusManager;

import core.otReader.readerSettings.otColorThemer;

public class otFragmentViewWrapper extends RelativeLayout{

	/**
	 * When non-null, this must implement OTFragmentInterface, since it is cast to that type on
	 * layout and on touch.
	 */
	private Fragment fragment = null;
	/**
	 * Static, so setIgnoreTouch switches every wrapper at once.
	 */
	private static boolean ignore = false;
	
	public otFragmentViewWrapper(Context context, Fragment fragment) {
		super(context);
		this.fragment = fragment;

		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(otFragmentViewWrapper.this.fragment!=null){
					OTFragmentContainerInterface theContainer = ((OTFragmentInterface)otFragmentViewWrapper.this.fragment).getContainer();
					if(theContainer!=null){
						theContainer.setFocused(otFragmentViewWrapper.this.fragment);
					}
				}
				// Removed during the first call, so focus is claimed after the initial layout
				// only, not on every later relayout.
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				UniversalFocusManager.setFocused(otFragmentViewWrapper.this.fragment);
			}
		});

		if (this.fragment instanceof WebTextEngineFragment) {
			int textEngineID = ((WebTextEngineFragment) this.fragment).getTextEngineID();
			if (textEngineID == 2 || textEngineID == 7) {
				this.setBackgroundColor(otColorThemer.CreateColorThemer().GetColorForId(410).toArgb());
			}
		}
	}
	
	public static void setIgnoreTouch(boolean v){
		ignore = v;
	}
	
	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			if(fragment != null) {
				OTFragmentContainerInterface theContainer = ((OTFragmentInterface)fragment).getContainer();
				if(theContainer != null) {
					theContainer.setFocused(fragment);
				}
				UniversalFocusManager.setFocused(this.fragment);
			}
		}
		// True takes the gesture from the child views, while false lets them receive it; in both
		// cases focus has already been updated above.
		return ignore;
	};

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		return ignore;
	};
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// While DisplayMapping reports scrolling, the RelativeLayout handling is skipped; the same
		// check guards onLayout and onSizeChanged below.
		if(!DisplayMapping.Instance().getScrollState()){
			super.onScrollChanged(l, t, oldl, oldt);
		}
	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!DisplayMapping.Instance().getScrollState()){
			super.onLayout(changed, l, t, r, b);
		}
	};
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(!DisplayMapping.Instance().getScrollState()){
			super.onSizeChanged(w, h, oldw, oldh);
		}
	};
	
	@Override
	protected void finalize() {
	};
}
