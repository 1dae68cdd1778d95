package quabevio.melvovio.util;

import android.view.View;

public class px2dp {

	/**
	 * 
	 * @param anyView any view, used to get the display metrics
	 * @param px value in pixels
	 * @return value in density independent points
	 */
	public static int get (View anyView, int px) {
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int dp = (int) (px / scale + 0.5f);

		return dp;
	}
	
	public static int getLessThanOrEqualTo(View anyView, int px){
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int dp=  (int) (px / scale + 0.5f);
		
		if (dp<=px){
			
			return dp;
			
		} else {
			return px;
		}
	}
	
	public static int getGreaterThanOrEqualTo(View anyView, int px){
		
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int dp=  (int) (px / scale + 0.5f);
		
		if (dp>=px){
			return  dp;
			
		} else {
			return px;
			
		}
	}
}
