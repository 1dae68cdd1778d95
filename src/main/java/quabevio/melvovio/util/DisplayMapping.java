/*
 * A lazily created singleton, bound to the application context, that answers display questions for
 * the main activity: screen and pane sizes, orientation, whether the main or split pane is
 * showing, and which typeface suits a string's script. It also holds the split scroll position and
 * scrolling state. It applies fullscreen and keep-screen-on window flags from settings, and it
 * writes an image to app-private storage as a JPEG together with a page that shows it. Orientation
 * comes from the main activity's display, so every method that checks orientation needs
 * ActivityManager to return that activity.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.DrawerLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.amazon.util.AmazonUtil;
import quabevio.melvovio.bridge.font.AndroidFontManager;
import quabevio.melvovio.bridge.graphics.AndroidImage;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;

import core.otFoundation.application.android.ConsoleLogger;
import core.otFoundation.font.otFontManager;
import core.otFoundation.image.otImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.MutableString;
import unnamed.SettingsManager;

public class DisplayMapping
{
    /**
     * Created once by Instance() and reused for the life of the process.
     */
    private static DisplayMapping singletonObject = null;
    private WindowManager mWindowManager = null;
    /**
     * Static cache for isNook(). It keeps its last value when the package-name lookup throws.
     */
    private static boolean isNook;
    /**
     * Reused buffer that convertHeight() refills on each call.
     */
    private DisplayMetrics metrics = null;
    /**
     * Raw split position. Values below the splitter size are raised to that size when
     * getScrollPosition() reads them.
     */
    private int scroll_position = 0;
	protected int cached_scroll_position = 0;

    private boolean is_scrolling = false;
    private Context mContext = null;
    /**
     * Set in the constructor from AmazonUtil, so it reflects the device that the last instance was
     * built on.
     */
    private static boolean _isAmazonStore = false;
    boolean menu_state = true;
    /**
     * Shared counter behind createImageUID(). It starts at 0 and cycles through 0..10.
     */
    static int image_id;

    private DisplayMapping( Context ctx )
    {

        mContext = ctx;
        // The window manager is fetched once and reused by convertHeight() and
        // getDefaultScrollPosition().
        mWindowManager = (WindowManager)mContext.getSystemService( Context.WINDOW_SERVICE );
        _isAmazonStore = AmazonUtil.getInstance().deviceAmazon();
        metrics = new DisplayMetrics();

    }

    /**
     * Synchronized, so concurrent first calls build only one instance. It always uses the
     * application context, never an activity.
     */
    public static synchronized DisplayMapping Instance()
    {
        if( singletonObject == null )
        {
            singletonObject = new DisplayMapping( QuabeVioApplication.getInstance() );
        }
        return singletonObject;
    }

	public boolean isNook()
	{
		try
        {
            // Recomputed on every call from whether the package name contains "nook". Any
            // exception leaves the previous static value in place.
            isNook = mContext.getPackageName().contains("nook");
        }
		catch (Exception ignored)
		{

        }
		return isNook;
	}

    public void dumpViewScreenCords( View view_ )
    {
        int[] location = new int[2];
        view_.getLocationOnScreen(location);
    }

    public int getXLocationOnScreen( View view )
    {
        if( view != null )
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[0];
        }
        
        return 0;
    }

    public int getYLocationOnScreen( View view )
    {
    	if( view != null )
        {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[1];
        }
        
        return 0;
    }

    /**
     * Refreshes the metrics, then multiplies the input by densityDpi and truncates. For example,
     * 0.5 at 320 dpi gives 160.
     */
    public int convertHeight( float height_ )
    {
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int pixel_height = (int)( height_ * metrics.densityDpi );
        return pixel_height;   
    }

    public static int getScreenHeight(Context context)
    {
        DisplayMetrics metrics =  UIUtils.getMetrics(context);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context)
    {
        DisplayMetrics metrics = UIUtils.getMetrics(context);
        return metrics.widthPixels;
    }

    /**
     * Currently the same as the screen height, in pixels.
     */
    public static int getMaxWindowSize(Context context)
    {
        return getScreenHeight(context);
    }

    /**
     * Gives the display width in landscape and the height otherwise. isVertical() is the negation
     * of isHorizontal(), so exactly one of the two branches assigns.
     */
    public int getDefaultScrollPosition()
    {
        int size = 0;
        Display display = mWindowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if( isHorizontal() )
        {
            size = width;
        }
        if( isVertical() )
        {
            size = height;
        }
        return size;
    }

    /**
     * Landscape only when the main activity's display is strictly wider than it is tall. A square
     * display counts as vertical.
     */
    public boolean isHorizontal()
    {
        Display display = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        return width > height;

    }
    
    public boolean isVertical()
    {
        return !isHorizontal();
    }

    public void setScrollPosition( int y )
    {
        scroll_position = y;
    }

    public int getScrollPosition()
    {
        // Clamps the stored value to at least the splitter size and writes it back. With a
        // splitter of 72 px, a stored 10 becomes 72.
        if (scroll_position<getSplitterSize()) scroll_position=getSplitterSize();
        return scroll_position;
    }

	public void setCachedScrollPosition(int position)
	{
		cached_scroll_position = position;
	}

	public int getCachedScrollPosition()
	{
		return cached_scroll_position;
	}

	/**
	 * A fixed Integer.MAX_VALUE that does not depend on cached_scroll_position.
	 */
	public int getDefaultScrollCachedPosition()
	{
		return Integer.MAX_VALUE;
	}

    public float getPopupWindowMinWidth()
    {
        return 100;
    }

    public float getPopupWindowMinHight()
    {
        return 100;
    }

    /**
     * True at the first character in U+0590..U+05FF. Characters above U+05FF never match. Empty
     * text gives false.
     */
    public boolean isStringHebrew( String text )
    {
        boolean result = false;
        int length = text.length();
        for( int i=0; i<length; i++ )
        {
            char check = text.charAt(i);
            if( check >= '\u0590' && check <= '\u05FF' )
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Scans until the first match and returns true. Matches are the combining marks U+0342..U+0345
     * or any character in the Greek and Coptic block U+0370..U+03FF. Empty text gives false. Null
     * text throws NullPointerException.
     */
    public boolean isStringGreek( String text )
    {
        boolean result = false;
        int length = text.length();
        for( int i=0; i<length; i++ )
        {
            char check = text.charAt(i);
            if( (check >= '\u0342' && check <= '\u0345') || (check >= '\u0370' && check <= '\u03FF') )
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public void setCorrectFont( View view, String text )
    {
        // A null view or null text does nothing.
        if( view != null && text != null )
        {
            // Button and EditText both extend TextView, so all three branches set the same
            // typeface and add subpixel text rendering. A view that is not a TextView is left
            // unchanged.
            if( view instanceof Button )
            {
                Button button = (Button)view;
                button.setTypeface(getTypeFace(text));
                button.setPaintFlags(button.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
            else if( view instanceof EditText )
            {
                EditText edit = (EditText)view;
                edit.setTypeface(getTypeFace(text));
                edit.setPaintFlags(edit.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
            else if( view instanceof TextView )
            {
                TextView textview = (TextView)view;
                textview.setTypeface(getTypeFace(text));
                textview.setPaintFlags(textview.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    /**
     * Hebrew is tested before Greek, so text that contains both scripts gets the Hebrew typeface.
     * Text with neither falls back to SourceSansPro from the main activity's assets through
     * FontCache.
     */
    public Typeface getTypeFace( String text )
    {
        Typeface typeFace = null;
        // The cast requires the font manager singleton to be the Android implementation. Any other
        // type throws ClassCastException.
        AndroidFontManager am = (AndroidFontManager)otFontManager.Instance(); 
        if( DisplayMapping.Instance().isStringHebrew(text) )
        {
            typeFace = am.getHebrewTypeface();
        }
        else if( DisplayMapping.Instance().isStringGreek(text) )
        {
            typeFace = am.getGreekTypeface();
        }
        else
        {
            typeFace = FontCache.getTypeface(ActivityManager.Instance().GetAsQuabeVioMainActivity().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        }
        return typeFace;
    }
    
    public int getOrientation()
    {
        return mContext.getResources().getConfiguration().orientation;
    }

    public void handleFullscreenSetting(Activity activity)
    {
        // Each branch clears the opposite flag before it adds its own, so the window never carries
        // both fullscreen and force-not-fullscreen.
        boolean fullscreen = SettingsManager.getInstance().getBoolOrDefault(191, false);
        if (!fullscreen)
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        }
        else
        {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        }
    }
    
    public boolean SplitWindowIsVisible()
    {
    	return isWindowVisable( 2 );
    }

    /**
     * A pane counts as visible when its container has a positive extent along the split axis:
     * width in landscape, height in portrait. Ids 3 and 11 are always true, and id 7 checks the
     * split container like id 2. Any other id is false, and so is the case where ActivityManager
     * or the main activity is missing.
     */
    public boolean isWindowVisable( long id )
    {
        boolean result = false;
        if( ActivityManager.Instance() != null )
        {
            QuabeVioMainActivity ma = ActivityManager.Instance().GetAsQuabeVioMainActivity();
            if( ma != null )
            {
                View v;
                if( id == 1 )
                {
                    v = ma.findViewById(R.id.main_window_fragment_container);
                    if( DisplayMapping.Instance().isHorizontal() )
                    {
                        if( v.getWidth() > 0 )
                        {
                            result = true;
                        }
                    }
                    else if( DisplayMapping.Instance().isVertical() )
                    {
                        if( v.getHeight() > 0 )
                        {
                            result = true;
                        }
                    }
                }
                else if( id == 2 )
                {
                    v = ma.findViewById(R.id.split_window_fragment_container);
                    if( DisplayMapping.Instance().isHorizontal() )
                    {
                        if( v.getWidth() > 0 )
                        {
                            result = true;
                        }
                    }
                    else if( DisplayMapping.Instance().isVertical() )
                    {
                        if( v.getHeight() > 0 )
                        {
                            result = true;
                        }
                    }
                }
                else if( id == 3 || id == 11 )
                {
                    result = true;
                }
                else if (id == 7)
                {
                    v = ma.findViewById(R.id.split_window_fragment_container);
                    if (DisplayMapping.Instance().isHorizontal())
                    {
                        if (v.getWidth() > 0)
                        {
                            result = true;
                        }
                    }
                    else if (DisplayMapping.Instance().isVertical())
                    {
                        if (v.getHeight() > 0)
                        {
                            result = true;
                        }
                    }

                }
            }
        }
        return result;
    }

    public boolean openSecondaryWindow()
    {
        // On both sides of the diagonal test the steps are the same. If the split window is
        // closed, the study bar is collapsed fully first, then the toolbar fragment toggles the
        // split open. An already-open split is left alone, and the method returns true either way.
        if(UIUtils.getDiagInInches() > 6)
        {
            if(!SplitWindowControl.getInstance().isOpen())
            {
                StudyBarUIUtil.getInstance().animateCollapseFull();
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().outsideOpenSplitWindowToggle();
            }
        } else
        {
            if(!SplitWindowControl.getInstance().isOpen())
            {
                StudyBarUIUtil.getInstance().animateCollapseFull();
                (ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment()).outsideOpenSplitWindowToggle();
            }
        }
        return true;
    }

    /**
     * Gives the main (1) or split (2) container's width in landscape or its height in portrait,
     * which is the size along the split axis. Other ids give 0.
     */
    public int getFragmentSize( int id )
    {
        int width_height = 0;
        QuabeVioMainActivity ma = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        View view;

        if( id == 1 )
        {
            view = ma.findViewById(R.id.main_window_fragment_container);
            if( DisplayMapping.Instance().isHorizontal() )
            {
                width_height = view.getWidth();
            }
            else if( DisplayMapping.Instance().isVertical() )
            {
                width_height = view.getHeight();
            }
        }
        else if( id == 2 )
        {
            view = ma.findViewById(R.id.split_window_fragment_container);
            if( DisplayMapping.Instance().isHorizontal() )
            {
                width_height = view.getWidth();
            }
            else if( DisplayMapping.Instance().isVertical() )
            {
                width_height = view.getHeight();
            }
        }
        return width_height;
    }
    
    public boolean getScrollState()
    {
        return is_scrolling;
    }

    public void setScrollState( boolean is_scrolling )
    {
        this.is_scrolling = is_scrolling;
        // Each change is posted as a DrawerLockEvent carrying the same flag, so drawer listeners
        // lock while scrolling and unlock afterwards.
        UXEventBus.getDefault().post(new DrawerLockEvent(is_scrolling));
    }
    
    /**
     * A fixed 36 dp, converted to pixels by UIUtils. getScrollPosition() uses it as the lower
     * bound.
     */
    public int getSplitterSize()
    {
    	int value = 36;
        return (int)UIUtils.convertDpToPixels( value );
    }

    public void setMenuState( boolean state ){
        menu_state = state;
    }

    /**
     * Returns 1 through 10 on the first ten calls. The eleventh call passes 10, resets to 0 and
     * returns 0, so ids repeat every 11 calls.
     */
    public int createImageUID()
    {

        image_id++;
        if( image_id > 10 )
        {
            image_id = 0;
        }
        return image_id;
    }

    private static final String TAG = DisplayMapping.class.getSimpleName();

    public void cacheImage( otImage image, int id )
    {
        // The image must be an AndroidImage, or the cast throws.
        Bitmap bmp = ((AndroidImage) image).GetBitmap();

        // The same private files directory that openFileOutput writes into, so the page's img path
        // points at the JPEG saved below.
        File sdCard = mContext.getFilesDir();

        try
        {
            // The file name is keyed by id, so a later call with the same id overwrites both
            // files. Compression happens at quality 100.
            FileOutputStream out = mContext.openFileOutput( "output" + id + ".jpg", Context.MODE_PRIVATE );

            //write the compressed bitmap at the destination specified by filename.
            bmp.compress( Bitmap.CompressFormat.JPEG, 100, out );

            out.flush();
            out.close();
        }
        catch( Exception e )
        {
            // A failed JPEG write is only printed, and the page is still written afterwards.
            e.printStackTrace();
        }

        try
        {
            FileOutputStream out = mContext.openFileOutput( "output" + id + ".html", Context.MODE_PRIVATE );

            MutableString buffer = new MutableString();
            buffer.appendString( "<http><head</head>" );
            buffer.appendString( "<body>" );

            buffer.appendString( "<table width=\"100%\" height=\"100%\" valign=\"middle\">" );
            buffer.appendString( "<tr>" );
            buffer.appendString( "<td>" );
            buffer.appendString( "<center>" );
            buffer.appendString( "<img src=\"" + sdCard.getAbsolutePath() + "/output" + id + ".jpg\"/>" );
            buffer.appendString( "</center>" );
            buffer.appendString( "</td>" );
            buffer.appendString( "</tr>" );
            buffer.appendString( "</table>" );

            buffer.appendString( "</body>" );
            buffer.appendString( "</http>" );

            // the page is written with a trailing NUL terminator
            int nbytes = buffer.buffer.length();
            // The length passed is the page's character count plus one for the appended NUL.
            out.write( (buffer.toString() + "\0").getBytes(), 0, nbytes + 1 );

            out.flush();
            out.close();
        }
        catch( FileNotFoundException e )
        {
            ConsoleLogger.loge( TAG, "Error displaying image", e );
        }
        catch( IOException e )
        {
            ConsoleLogger.loge( TAG, "Error displaying image", e );
        }
    }

    /**
     * Scales each edge by the text engine's current scale and truncates toward zero. With scale
     * 1.5, left 10 and right 33 become 15 and 49.
     */
    public Rect fixupHyperLink( Rect r, WebTextEngineFragment ew )
    {
        float scale = ew.getScale();

        float left = r.left * scale;
        float right = r.right * scale;

        float top = r.top * scale;
        float bottom = r.bottom * scale;

        Rect rect = new Rect( (int)left, (int)top, (int)right, (int)bottom );

        return rect;

    }

    /**
     * A null activity does nothing. Otherwise setting 1277, false by default, decides whether the
     * keep-screen-on flag is added or cleared.
     */
    public void handleKeepScreenOn( Activity activity )
    {
        if (activity != null)
        {
            boolean show_always = SettingsManager.getInstance().getBoolOrDefault(1277, false);
            if (show_always)
            {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            else
            {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
