package quabevio.melvovio.util;

import android.view.View;

public class dp2px {

	/**
	 * 
	 * @param anyView any view, used to get the display metrics
	 * @param dp value in density independent points
	 * @return value in pixels
	 */
	public static int get (View anyView, int dp) {
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;
	}
	
	public static int getLessThanOrEqualTo(View anyView, int dp){
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int pixel=  (int) (dp * scale + 0.5f);
		
		if (pixel<=dp){
			
			return pixel;
			
		} else {
			return dp;
		}
	}
	
public static int getGreaterThanOrEqualTo(View anyView, int dp){
		
		final float scale = anyView.getResources().getDisplayMetrics().density;
		int pixel=  (int) (dp * scale + 0.5f);
		
		if (pixel>=dp){
			return pixel;
		} else {
			return dp;
		}
	}

}
