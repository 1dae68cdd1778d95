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
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import java.io.PrintWriter;

import unnamed.AppFolders;
import unnamed.FileEntry;
import unnamed.FolderEntry;

/*
 * Positions and sizes a dialog window centered on the visible display, and
 * repositions it when the soft keyboard is shown or hidden.
 */
public class DialogLayoutUtil
{
	/**
	 * Static, so the last keyboard frame is shared by every instance and kept between dialogs.
	 */
	private static Rect prev; // keep track of previous rect
	private Activity mActivity;
	private Rect mForced;
	private View mPopupView;
	private Rect mSuggestedSize;
	/**
	 * Size used whenever no forced rect is given.
	 */
	private Rect mDefault; // default

	private Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
	private final static int ORIENTATION_UNDEFINED = 0;
	private final static int ORIENTATION_PORTRAIT = 1;
	private final static int ORIENTATION_LANDSCAPE = 2;

	/**
	 * Registers with the keyboard event bus, so cleanup must always be called to unregister.
	 */
	public DialogLayoutUtil(Activity activity, Rect forcedRect, View popupView, Rect suggestedSize)
	{
		mActivity = activity;
		mForced = forcedRect;
		mPopupView = popupView;
		mSuggestedSize = suggestedSize;
		// inital activation
		KeyBoardEventBus.getDefault().register(this);

		// Screens over 6 inches diagonal get a 420x600 dp dialog, smaller ones 280x400 dp.
		if (UIUtils.getDiagInInches() > 6.0)
		{
			// large screen
			mDefault = new Rect(0, 0, (int) UIUtils.convertDpToPixels(420), (int) UIUtils.convertDpToPixels(600));
		}
		else
		{
			mDefault = new Rect(0, 0, (int) UIUtils.convertDpToPixels(280), (int) UIUtils.convertDpToPixels(400));
		}

	}

	public void cleanup()
	{
		mActivity = null;
		mForced = null;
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

		// Relies on positionDialog having pushed a layout first.
		LayoutTracking previous = mLayoutStack.peekTop();
		Rect old_popup = previous.getPopup();
		Rect old_screen = previous.getScreen();
		Rect old_forced = previous.getForced();
		int old_gravity = previous.getGravity();
		int orentation = getOrentation();

		// With no current or remembered keyboard frame, the old popup height is used. Otherwise
		// the keyboard frame's height is kept with the old screen's width, so the dialog is
		// recentred above the keyboard.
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
			// the forced size, or the default one, is centered on the display
			Rect center = centerRectScreen(displayRect, mForced != null ? mForced : mDefault);
			configure(center, old_gravity);
		}
	}

	/**
	 * sets dialog position with no keyboard present, using the last tracked
	 * layout
	 */
	private void positionWithoutKeyboard()
	{
		// Restores the centred rect recorded by positionDialog.
		LayoutTracking previous = mLayoutStack.peekTop();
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
	 * Centers the dialog on the visible display, adjusting for a soft keyboard
	 * if one is showing
	 */
	public void positionDialog()
	{

		Rect displayRect = getVisibleDisplayFrame();
		int orientation = getOrentation();

		Rect rect = new Rect(displayRect.left, displayRect.top, displayRect.right, displayRect.bottom);
		Rect center = centerRectScreen(rect, mForced != null ? mForced : mDefault);
		// The centred rect is pushed so it can be restored when the keyboard hides.
		mLayoutStack.push(new LayoutTracking(center, displayRect, null, Gravity.TOP | Gravity.LEFT));

		// A hardware QWERTY keyboard does not cover the screen, so only a soft keyboard moves the
		// dialog.
		boolean check_for_attached_kbd = mActivity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
		boolean keyboard_visible = (KeyboardDetector.Instance().state() != KeyBoardStateChangeEvent.KEYBOARD_HIDDEN);

		if (keyboard_visible && !check_for_attached_kbd)
		{
			positionWithKeyboard(null);
		}
		else
		{
			// with keyboard not visable we setup immediately ...
			configure(center, Gravity.TOP | Gravity.LEFT);
		}

	}

	/**
	 * configures the activity window
	 */
	private void configure(Rect rect, int gravity)
	{
		WindowManager.LayoutParams attributes = mActivity.getWindow().getAttributes();
		// The window is offset to the centred rect's corner, measured from the top-left gravity.
		attributes.x = rect.left;
		attributes.y = rect.top;
		attributes.gravity = gravity;
		// A dimAmount of 0 leaves the content behind the dialog undimmed.
		attributes.dimAmount = 0.0f;

		mActivity.getWindow().setLayout(rect.width(), rect.height());
	}

	/**
	 * Moves the suggested rectangle so that it is centered on the display
	 * rectangle, keeping its size
	 */
	private Rect centerRectScreen(Rect displayRect, Rect suggestedRect)
	{
		// Shifts by the difference of the centres. For example, display 0,0,1080,1872 (centre
		// 540,936) and suggested 0,0,840,1200 (centre 420,600) shift by 120,336, giving
		// 120,336,960,1536.
		int left = displayRect.centerX();
		int top = displayRect.centerY();
		int right = suggestedRect.centerX();
		int bottom = suggestedRect.centerY();

		int dx = left - right;
		int dy = top - bottom;

		return new Rect(suggestedRect.left + dx, suggestedRect.top + dy, suggestedRect.right + dx, suggestedRect.bottom + dy);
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
		// Returns the status bar height only when the content starts at the visible frame top.
		// Otherwise it returns 0.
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
		// Y values are negated so the rectangle plots upright. Five points close the outline, and
		// a lone comma separates shapes.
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
		private Rect forced;
		private int gravity;

		public LayoutTracking(Rect popup, Rect screen, Rect forced, int gravity)
		{
			this.popup = popup;
			this.screen = screen;
			this.forced = forced;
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

		public Rect getForced()
		{
			return forced;
		}

		public int getGravity()
		{
			return gravity;
		}
	}
}
