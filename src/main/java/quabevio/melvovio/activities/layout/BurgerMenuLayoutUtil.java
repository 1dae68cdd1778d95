package quabevio.melvovio.activities.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import java.io.PrintWriter;

import unnamed.AppFolders;
import unnamed.FileEntry;
import unnamed.FolderEntry;

/**
 * Sizes an activity window as a popup anchored top-left. It is as wide as the target's right edge
 * and as tall as the visible display, and it is resized when the soft keyboard shows or hides.
 */
public class BurgerMenuLayoutUtil
{

	/**
	 * Static, so the last keyboard frame is shared by every instance and kept between popups.
	 */
	private static Rect prev; // keep track of previous rect
	private Activity mActivity;
	private Rect mTargetRect;
	private View mPopupView;
	private Rect mSuggestedSize;

	private Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
	private final static int ORIENTATION_UNDEFINED = 0;
	private final static int ORIENTATION_PORTRAIT = 1;
	private final static int ORIENTATION_LANDSCAPE = 2;

	public BurgerMenuLayoutUtil(Activity activity, Rect targetRect, View popupView, Rect suggestedSize)
	{
		// make the targetRect relative to the area below the status bar
		mActivity = activity;
		// The status bar height comes off both edges. For example, target 0,120,300,200 with a
		// 24px bar becomes 0,96,300,176.
		mTargetRect = new Rect(targetRect.left, targetRect.top - getStatusBarHeight(), targetRect.right,
				targetRect.bottom - getStatusBarHeight());
		mPopupView = popupView;
		mSuggestedSize = suggestedSize;
		// inital activation
		KeyBoardEventBus.getDefault().register(this);
	}

	/**
	 * Drops all references and unregisters from the event bus. The constructor's registration must
	 * always be paired with this call.
	 */
	public void cleanup()
	{
		mActivity = null;
		mTargetRect = null;
		mPopupView = null;
		mSuggestedSize = null;

		KeyBoardEventBus.getDefault().unregister(this);

	}

	/**
	 * Determines location of dialogfragment with requirement that the keyboard
	 * is up.
	 */
	private void positionWithKeyboard(Rect displayRect)
	{
		if (displayRect != null)
		{
			prev = new Rect(displayRect);
		}

		// Relies on positionPopup having pushed a layout first.
		LayoutTracking previous = mLayoutStack.peekTop();
		Rect old_popup = previous.getPopup();
		Rect old_screen = previous.getScreen();
		Rect old_target = previous.getTarget();
		int old_gravity = previous.getGravity();
		int orentation = getOrentation();

		// With no current or remembered keyboard frame, the old popup height is used. Otherwise
		// the keyboard frame's height is kept with the old screen's width.
		if (displayRect == null && prev == null)
		{
			displayRect = new Rect(old_screen.left, old_screen.top, old_screen.right, old_popup.height());
		}
		else
		{
			if (displayRect == null)
				displayRect = prev;

			displayRect = new Rect(old_screen.left, old_screen.top, old_screen.right, displayRect.height());
		}

		{
			// Width reaches the target's right edge and height is the space above the keyboard.
			// For example, target right 300 and frame height 900 give a 300x900 window.
			Rect nPopup = new Rect(0, 0, mTargetRect.right, displayRect.height());

			configure(nPopup, old_gravity);
		}
	}

	/**
	 * sets the position with no keyboard present, using the last tracked
	 * layout
	 */
	private void positionWithoutKeyboard()
	{
		LayoutTracking previous = mLayoutStack.peekTop();
		// Restores the size recorded by positionPopup.
		configure(previous.getPopup(), previous.getGravity());
	}

	public void onEvent(KeyBoardStateChangeEvent event)
	{

		if (event.isVisable())
			positionWithKeyboard(event.getVisableScreenSize());
		else
			positionWithoutKeyboard();
	}

	/**
	 * Sizes the popup to the width of the target and the height of the visible
	 * display, adjusting for a soft keyboard if one is showing
	 */
	public void positionPopup()
	{

		Rect displayRect = getVisibleDisplayFrame();
		int orientation = getOrentation();

		Rect rect;
		{
			// The display frame starts at 0, so bottom is its height. For example, 1080x1920
			// metrics, a 48px bar and target right 300 give a 300x1872 popup.
			rect = new Rect(0, 0, mTargetRect.right, displayRect.bottom);
		}
		mLayoutStack.push(new LayoutTracking(rect, displayRect, mTargetRect, Gravity.TOP | Gravity.LEFT));

		// A hardware QWERTY keyboard does not cover the screen, so only a soft keyboard shrinks
		// the popup.
		boolean check_for_attached_kbd = mActivity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
		boolean keyboard_visible = (KeyboardDetector.Instance().state() != KeyBoardStateChangeEvent.KEYBOARD_HIDDEN);

		if (keyboard_visible && !check_for_attached_kbd)
		{
			positionWithKeyboard(null);
		}
		else
		{
			// with keyboard not visable we setup immediately ...
			configure(rect, Gravity.TOP | Gravity.LEFT);
		}

	}

	/**
	 * configures the activity window
	 */
	private void configure(Rect rect, int gravity)
	{
		WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
		// x and y are zero so gravity alone places the window at the top-left.
		attributes.x = 0;
		attributes.y = 0;
		attributes.gravity = gravity;
		// A dimAmount of 0 leaves the content behind the popup undimmed.
		attributes.dimAmount = 0.0f;

		mActivity.getWindow().setLayout(rect.width(), rect.height());
	}

	/////////////////////////////////////////
	// The following is reused by other layout handlers 
	// need to centralize these somewhere
	
	/**
	 * Get the real display size, including any soft key bar
	 */
	 private Point getDisplayRealSizePoint()
	{
		Point x = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getRealSize(x);
		return x;
	}

	private Rect getDisplayRealSizeRect()
	{
		Point x = getDisplayRealSizePoint();
		return new Rect(0, 0, x.x, x.y);
	}

	/**
	 * Get the visible display size (display metrics less the status bar)
	 */
	private Rect getVisibleDisplayFrame()
	{
		Rect rect = new Rect();
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels - getStatusBarHeight());
		return rect;
	}

	/**
	 * Get the status bar height that way we can consider virtual status bar if
	 * any
	 */
	private int getStatusBarHeight()
	{
		Rect rect = new Rect();

		// Measured on the main activity's window, not on mActivity's.
		Window win = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindow();

		win.getDecorView().getWindowVisibleDisplayFrame(rect);

		int statusBarHeight = rect.top;

		int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = contentViewTop - statusBarHeight;
		// Returns the status bar height only when the content starts at the visible frame top. For
		// example, frame top 48 and content top 48 give 48, while content top 104 gives 0.
		return (titleBarHeight == 0) ? statusBarHeight : 0;

	}

	/**
	 * Get the orentation of the device based on screen size only and not the
	 * application
	 */
	private int getOrentation()
	{
		Point size = getDisplayRealSizePoint();
		// Square displays count as portrait.
		return size.x > size.y ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
	}

	
	
	/**
	 * Generade debug CSV entry to visualize in a spreadsheet the positioning
	 * and sizing of the popup
	 */
	private void generateCSVDebug(Rect r, Rect s, Rect t)
	{

		FolderEntry f1 = AppFolders.getLogsFolder();
		// An existing popup.csv is deleted and recreated, so each dump starts fresh.
		FileEntry e = f1.getFileEntry("popup.csv", 3);
		if (e == null)
		{
			e = f1.getFileEntry("popup.csv", 3);
		}
		else
		{
			e.delete();
			e = f1.getFileEntry("popup.csv", 3);
		}

		PrintWriter writer_file = null;
		try
		{
			writer_file = new PrintWriter(e.getFile());

			writer_file.println("xo,yo,x,y");

			genterateCSVRect(r, writer_file);
			genterateCSVRect(s, writer_file);
			genterateCSVRect(t, writer_file);
		}
		catch (Throwable e1)
		{
			e1.printStackTrace();
		}

		writer_file.close();
	}

	private void genterateCSVRect(Rect r, PrintWriter writer)
	{
		// Y values are negated so the rectangle plots upright in a spreadsheet. Five points close
		// the outline, and a lone comma separates shapes.
		writer.println(r.left + "," + (0 - r.top));
		writer.println(r.right + "," + (0 - r.top));
		writer.println(r.right + "," + (0 - r.bottom));
		writer.println(r.left + "," + (0 - r.bottom));
		writer.println(r.left + "," + (0 - r.top));
		writer.println(",");
	}

	class LayoutTracking
	{
		private Rect popup;
		private Rect screen;
		private Rect target;
		private int gravity;

		public LayoutTracking(Rect popup, Rect screen, Rect target, int gravity)
		{
			this.popup = popup;
			this.screen = screen;
			this.target = target;
			this.gravity = gravity;
		}

		public Rect getPopup()
		{
			return popup;
		}

		public Rect getScreen()
		{
			return screen;
		}

		public Rect getTarget()
		{
			return target;
		}

		public int getGravity()
		{
			return gravity;
		}
	}
}
