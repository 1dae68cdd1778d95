/*
 * Static screen and dialog helpers. initScreenDimensions must run before the metric getters,
 * isTablet, isPhone or the dp conversions are used; until then density, width, height and the
 * diagonal are all 0, so isTablet is false and convertDpToPixels returns 0. The diagonal, width
 * and height are fixed by the first call, while density is refreshed on every call. The keyboard
 * helpers do nothing for a null view, and the enforce methods throw a RuntimeException when called
 * on the wrong thread.
 */
package quabevio.melvovio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import quabevio.melvovio.R;

public class UIUtils {
    private static boolean barnesNobleCheck = false;
    private static boolean isBarnesNoble;
    private static float density;
    private static int width;
    private static int height;
    private static double screenDiag;
    private static float scaledDensity;

    /**
     * The cast is unchecked, so a view of another type fails with ClassCastException where the
     * result is assigned, not here.
     */
    public static <T extends View> T findView(View parent, int id) {
        return (T)parent.findViewById(id);
    }

    /**
     * A device is considered a Tablet if its screen diagonal is 6 inches or more.
     */
    public static boolean isTablet() {
        return UIUtils.getDiagInInches() >= 6;
    }

    public static boolean isPhone() {
        return !isTablet();
    }

    public static void showConfirmDialog(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        // The dialog can't be dismissed by back or outside taps; the negative button has no
        // listener and only closes the dialog, so the listener runs just for OK.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.about_ok, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();
    }

    public static void showConfirmDialog(Context context, int text, DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(R.string.about_ok, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();
    }

    public static void hideSoftKeyboard(View view)
    {
        if (view != null){
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public static void showSoftKeyboard(View view)
    {
        if (view != null){
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }


    /**
     * density holds densityDpi, not the scale factor; with 320 dpi, 320 / 160 = 2, so 10 dp gives
     * 20 px.
     */
    public static float convertDpToPixels(float dp) {
        // convert density independent points to pixels using the display's dpi
        return dp * (density / 160.0f);
    }

    public static float convertPixelsToDp(float px) {
        // convert pixels to density scale points
        return px / (density / 160.0f);
    }

    public static boolean isBarnesNoble() {
        if (!barnesNobleCheck) {
            // Checked once from Build.MODEL and cached, since the model can't change while the
            // process runs.
            isBarnesNoble = Build.MODEL.contains("BNTV") || Build.MODEL.contains("NOOK");
            barnesNobleCheck = true;
        }

        return isBarnesNoble;
    }

    public static double getDiagInInches() {
        return screenDiag;
    }

    public static double getDensity() {
        return density;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    /**
     * Initialize static global screen size metrics
     *
     * @param context Application context
     */
    public static void initScreenDimensions(Context context) {
        // densityDpi is stored as a float, so the conversions and the diagonal below divide by
        // dots per inch.
        density = context.getResources().getDisplayMetrics().densityDpi;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // Calculate screen size based on current orientation and pixel density, only once
        if (screenDiag == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;

            // Pixel diagonal divided by dpi gives inches: 1080 x 1920 at 480 dpi gives
            // sqrt(4852800) ≈ 2203 px, or about 4.6 inches, so isTablet is false.
            screenDiag = Math.sqrt(width * width + height * height) / density;
        }
    }

    public static void enforceNotOnUIThread()
    {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
            throw new RuntimeException("Don't call this method from the UI thread; try wrapping it it in an AsyncTask");
    }

    public static void enforceOnUIThread()
    {
        if(Thread.currentThread() != Looper.getMainLooper().getThread())
            throw new RuntimeException("This method must be called from the UI thread");
    }

    /**
     * Reads fresh metrics on each call, unlike the cached values set by initScreenDimensions.
     */
    public static DisplayMetrics getMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
