/*
 * Places a popup activity's window beside a clicked target rectangle, with an arrow on one edge of
 * the popup pointing at the target. positionPopup picks an arrow side from where the target sits
 * on screen, sizes the popup, sets it flush against the target, shifts and clips it into the
 * visible frame, and writes the result into the activity window's layout parameters. Screens under
 * 6 inches diagonal use simple screen halves; larger screens use corner circles and edge bands.
 * Each placement is pushed on a stack. Keyboard events from the registered bus then re-place the
 * popup from the top entry. cleanup unregisters and drops references, so it must come last.
 */
package quabevio.melvovio.activities.layout;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.keyboard.KeyboardDetector;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

import java.io.PrintWriter;
import java.util.ArrayList;

import unnamed.AppFolders;
import unnamed.FileEntry;
import unnamed.FolderEntry;

public class PopupLayoutUtil {
    /**
     * Static, so it is shared by every instance: the last visible frame reported by a keyboard
     * event, reused when an event or call brings no frame.
     */
    private static Rect prev = null;
    /**
     * Only positionPopup pushes and the keyboard handlers only peek, so onEvent does nothing until
     * positionPopup has run once.
     */
    private Stack<LayoutTracking> mLayoutStack = new Stack<>("popup-layout-stack");
    private Activity mActivity;
    private Rect mTargetRect; // the click targetRectangle in window coordinates
    private View mPopupView;
    /**
     * Indexed by the ARROW_* values, so the constructor's add order (left, up, right, down) must
     * stay in step with constants 0 to 3.
     */
    private ArrayList<ImageView> mArrows = new ArrayList<>();
    private int mArrowBeingUsed; // an arrow id one of ARROW_LEFT, ARROW_UP, etc.
    /**
     * When non-null, this rectangle replaces the size computed by divineRatio.
     */
    private Rect mSuggestedSize;

    public PopupLayoutUtil(Activity activity, Rect target, View popupView, Rect suggestedSize) {
        UIUtils.initScreenDimensions(activity);
        this.mActivity = activity;
        // Moves the target up by the status bar height, into the same origin as
        // getVisibleDisplayFrame, which also subtracts that height; a target top of 300 with a 60
        // pixel bar becomes 240.
        mTargetRect = new Rect(target.left, target.top - getStatusBarHeight(), target.right, target.bottom - getStatusBarHeight());
        this.mPopupView = popupView;
        this.mSuggestedSize = suggestedSize;
        this.mArrows.add((ImageView) popupView.findViewById(R.id.arrow_left));
        this.mArrows.add((ImageView) popupView.findViewById(R.id.arrow_up));
        this.mArrows.add((ImageView) popupView.findViewById(R.id.arrow_right));
        this.mArrows.add((ImageView) popupView.findViewById(R.id.arrow_down));
        // Registration makes onEvent receive keyboard state changes; it stays active until cleanup
        // unregisters it.
        KeyBoardEventBus.getDefault().register(this);
    }

    /**
     * After this runs, any positioning call would dereference the nulled activity and views.
     */
    public void cleanup() {
        mActivity = null;
        mTargetRect = null;
        mPopupView = null;
        mSuggestedSize = null;
        mArrows.clear();
        KeyBoardEventBus.getDefault().unregister(this);
    }

    /**
     * Re-lays out the top stack entry against the visible height without pushing a new entry, so a
     * later hidden-keyboard event restores the stored layout unchanged.
     */
    private void positionWithKeyboard(Rect visablePosition) {
        if (visablePosition != null) prev = new Rect(visablePosition);
        LayoutTracking prevLayout = mLayoutStack.peekTop();
        Rect popupPosition = prevLayout.getPopup();
        Rect screen = prevLayout.getScreen();
        Rect targetRect = prevLayout.getTarget();
        int gravity = prevLayout.getGravity();
        int direction = prevLayout.getDirection();
        int orentation = getOrentation();
        // With an event frame of 0,0,1200,700 the height is 700; with no frame the last saved
        // frame's height is used, or the stored popup height if none was ever saved.
        int height = (visablePosition == null) ? ((prev == null) ? popupPosition.height() : prev.height()) : visablePosition.height();
        if (!isPhone()) {

            //  if orrientation or keyboard state change, make sure we still fint on screen
            Rect newScreen = new Rect(screen.left, screen.top, screen.right, height);
            // The visible height becomes the screen bottom; if target and popup both still fit
            // inside it, the current layout is left as it is.
            if (newScreen.contains(targetRect) && newScreen.contains(popupPosition))
                return; // no change
            // difficult to fit popup, so set to left or right of target
            if ((direction == ARROW_UP || direction == ARROW_DOWN) && newScreen.contains(targetRect) && (targetRect.width() != newScreen.width())) {
                // Swaps a vertical arrow for a side arrow when the target fits but is narrower
                // than the screen: with screen center x 600 and target center x 900 the arrow
                // points right and the popup sits left of the target.
                direction = (targetRect.centerX() > newScreen.centerX()) ? ARROW_RIGHT : ARROW_LEFT;
                hideArrows(direction);
            }

            Rect maxScreen = new Rect(newScreen.left, newScreen.top, newScreen.right, height);
            Rect layoutRatioSize = divineRatio(targetRect, maxScreen, orentation, direction);
            // Same sizing rule as positionPopup, but measured against the shortened screen.
            Rect layoutActualSize = (mSuggestedSize != null) ? centerToTarget(maxScreen, targetRect, addPadding(mSuggestedSize, direction), direction, false) : centerToTarget(maxScreen, targetRect, layoutRatioSize, direction, false);

            Rect layout = clip(maxScreen, targetRect, layoutActualSize, direction);
            // configureArrow adjusts the arrow recorded in mArrowBeingUsed, which hideArrows at
            // the swap above or an earlier call has set.
            configureArrow(layout, maxScreen, targetRect, gravity, direction);
            configure(layout, gravity);
        } else {
            // On phones every arrow is hidden, and the popup keeps its horizontal span but is
            // stretched from the screen top down to the visible height before clipping.
            hideArrows(ARROW_NONE);
            Rect popup = new Rect(popupPosition.left, screen.top, popupPosition.right, height);
            Rect layout = clip(screen, targetRect, popup, direction);
            // Arrow margins come from the stored layout, though all arrows are already hidden on
            // this path.
            configureArrow(prevLayout.getPopup(), prevLayout.getScreen(), prevLayout.getTarget(), prevLayout.gravity, prevLayout.getDirection());
            configure(layout, prevLayout.getGravity());
        }

    }

    /**
     * Restores the stored placement; hideArrows shows the stored direction's arrow again, undoing
     * a hide or swap made while the keyboard was up.
     */
    private void positionWithoutKeyboard() {
        LayoutTracking prevLayout = mLayoutStack.peekTop();
        hideArrows(prevLayout.getDirection());
        configureArrow(prevLayout.getPopup(), prevLayout.getScreen(), prevLayout.getTarget(), prevLayout.gravity, prevLayout.getDirection());
        configure(prevLayout.getPopup(), prevLayout.getGravity());
    }

    /**
     * Invoked by the keyboard event bus; ignored until a placement has been pushed.
     */
    public void onEvent(final KeyBoardStateChangeEvent aEvent) {
        if (mLayoutStack.peekTop() == null) return;
        if (aEvent.isVisable()) {
            positionWithKeyboard(aEvent.getVisableScreenSize());
        } else {
            positionWithoutKeyboard();
        }
    }

    /**
     * Centers a popup with no arrow and pushes nothing on the stack. On a 1080 by 1860 phone
     * frame, the mean side 1470 divided by 1.75 gives width 840, and height is 840 plus 84 dp. In
     * landscape the height is capped at the screen height minus 20 dp.
     */
    public void positionPopupCenter() {

        hideArrows(ARROW_NONE);

        Rect screen = getVisibleDisplayFrame();
        int orentation = getOrentation();
        float ratio = (isPhone()) ? 1.75f : 2.25f;
        int size = (int) ((int) ((screen.width() + screen.height()) / 2f) / ratio);

        int height = size + (int) UIUtils.convertDpToPixels(84);

        if (orentation == ORIENTATION_LANDSCAPE && height > screen.height() - UIUtils.convertDpToPixels(20)) {
            height = screen.height() - (int) UIUtils.convertDpToPixels(20);
        }
        Rect popup = new Rect(0, 0, size, height);
        // Offsets move the popup's center onto the screen's center: screen center (540,930) and
        // popup center (420,530) give dx 120 and dy 400.
        int dx = screen.centerX() - popup.centerX();
        int dy = screen.centerY() - popup.centerY();
        popup.left += dx;
        popup.right += dx;
        popup.top += dy;
        popup.bottom += dy;
        configure(popup, Gravity.TOP | Gravity.LEFT);
    }

    /**
     * Order matters: choosing the direction also shows that arrow and sets mArrowBeingUsed, which
     * configureArrow reads. The push must precede positionWithKeyboard, which reads the stack top.
     */
    public void positionPopup() {
        Rect maxScreen = getVisibleDisplayFrame();
        int orentation = getOrentation();
        int direction = determineArrowDirection(mTargetRect, maxScreen, orentation, true);
        Rect layoutRatioSize = divineRatio(mTargetRect, maxScreen, orentation, direction);
        Rect layoutActualSize = (mSuggestedSize != null) ? centerToTarget(maxScreen, mTargetRect, addPadding(mSuggestedSize, direction), direction, false) : centerToTarget(maxScreen, mTargetRect, layoutRatioSize, direction, false);

        Rect layout = clip(maxScreen, mTargetRect, layoutActualSize, direction);
        configureArrow(layout, maxScreen, mTargetRect, Gravity.TOP | Gravity.LEFT, direction);
        mLayoutStack.push(new LayoutTracking(layout, maxScreen, mTargetRect, Gravity.TOP | Gravity.LEFT, direction));
        Configuration config = mActivity.getResources().getConfiguration();
        // With a hardware QWERTY keyboard, the detector's shown state is ignored and the plain
        // layout is applied.
        boolean isKeyboardOutOnLaunch = (config.keyboard == Configuration.KEYBOARD_QWERTY) ? true : false;
        // Without a detector instance the keyboard state is unknown, so the popup is laid out as
        // if no keyboard showed.
        if (KeyboardDetector.Instance() != null) {
            if (KeyboardDetector.Instance().state() != KeyBoardStateChangeEvent.KEYBOARD_HIDDEN && isKeyboardOutOnLaunch == false) {
                positionWithKeyboard(null);
            } else {
                configure(layout, Gravity.TOP | Gravity.LEFT);
            }
        } else {
            configure(layout, Gravity.TOP | Gravity.LEFT);
        }
    }

    private boolean forceDarkTheme;

    public void setForceDarkTheme(boolean force) {
        forceDarkTheme = force;
    }

    /**
     * Phone versus larger screen is decided only by the diagonal reported by UIUtils, with 6
     * inches as the threshold.
     */
    private boolean isPhone() {
        return (UIUtils.getDiagInInches() < 6);
    }

    // everything is done in pixel coordinates
    private Rect clip(Rect screen, Rect target, Rect layoutPosition, int direction) {
        // Works in three passes on layoutPosition itself, which is also returned. First it shifts
        // the rect inside the screen, left then right and top then bottom, so a rect wider than
        // the screen ends aligned to the right edge. Next it trims the edge that would cover an
        // on-screen target. Last it clips any edge still outside.
        if (screen.contains(layoutPosition)) {
            return layoutPosition;
        }

        // adjust horizontal
        if (layoutPosition.left < screen.left) {
            // A popup at left -50 on a screen starting at 0 moves right by 50, keeping its width.
            int delta = screen.left - layoutPosition.left;
            layoutPosition.left += delta;
            layoutPosition.right += delta;
        }
        if (layoutPosition.right > screen.right) {
            int delta = layoutPosition.right - screen.right;
            layoutPosition.left -= delta;
            layoutPosition.right -= delta;
        }

        // adjust vertial
        if (layoutPosition.top < screen.top) {
            int delta = screen.top - layoutPosition.top;
            layoutPosition.top += delta;
            layoutPosition.bottom += delta;
        }
        if (layoutPosition.bottom > screen.bottom) {
            int delta = layoutPosition.bottom - screen.bottom;
            layoutPosition.top -= delta;
            layoutPosition.bottom -= delta;
        }

        // Trimming happens only for a target fully on screen; side arrows trim only when the
        // target is narrower than half the screen. With ARROW_UP, a target bottom of 400 and a
        // popup top of 350, the top becomes 400 and the popup loses 50 pixels of height.
        if (screen.contains(target)) {
            // make sure we don't overlay target

            switch (direction) {
                case ARROW_NONE:
                    break;
                case ARROW_LEFT:
                    if (target.width() < screen.width() / 2) {
                        if (layoutPosition.left < target.right) {
                            layoutPosition.left = target.right;
                        }
                    }
                    break;
                case ARROW_UP:
                    if (layoutPosition.top < target.bottom) {
                        layoutPosition.top = target.bottom;
                    }
                    break;
                case ARROW_RIGHT:
                    if (target.width() < screen.width() / 2) {
                        if (layoutPosition.right > target.left) {
                            layoutPosition.right = target.left;
                        }
                    }
                    break;
                case ARROW_DOWN:
                    if (layoutPosition.bottom > target.top) {
                        layoutPosition.bottom = target.top;
                    }
                    break;
            }
        }

        // This last pass can shrink the popup instead of moving it.
        if (screen.contains(layoutPosition)) {
            // no clipping needed
            return layoutPosition;
        } else {
            // we need to clip
            if (layoutPosition.left < screen.left) {
                layoutPosition.left = screen.left;
            }
            if (layoutPosition.right > screen.right) {
                layoutPosition.right = screen.right;
            }
            if (layoutPosition.top < screen.top) {
                layoutPosition.top = screen.top;
            }
            if (layoutPosition.bottom > screen.bottom) {
                layoutPosition.bottom = screen.bottom;
            }
            return layoutPosition;
        }
    }

    /**
     * Returns a new Rect with the same left, top, right and bottom as sizePixels; each call also
     * inflates and measures a fresh popup layout.
     */
    private Rect addPadding(Rect sizePixels, int direction) {
        Point paddingPixels = measurePopupLayout(direction);
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        float dpWidthPadding = (float) paddingPixels.x / metrics.xdpi;
        float dpHeightPadding = (float) paddingPixels.y / metrics.ydpi;

        float dpTop = sizePixels.left;
        float dpLeft = sizePixels.top;
        float dpBottom = sizePixels.right;
        float dpRight = sizePixels.bottom;
        int widthPlusPadding = (int) (paddingPixels.x + dpWidthPadding);
        int heightPlusPadding = (int) (paddingPixels.y + dpHeightPadding);
        Rect value = new Rect((int) dpTop, (int) dpLeft, (int) dpBottom, (int) dpRight);
        return value;
    }

    // shows the popup at the upper left corner of the top layout
    private void configure(Rect rect, int gravity) {
        // Gravity TOP|LEFT makes x and y offsets from the window's top-left corner; setLayout
        // applies the new size together with the edited attributes.
        WindowManager.LayoutParams wmlp = mActivity.getWindow().getAttributes();  //get parent activity's window's layout parameters
        wmlp.x = rect.left;
        wmlp.y = rect.top;
        wmlp.gravity = gravity; // top | left
        wmlp.dimAmount = 0.0f;
        mActivity.getWindow().setLayout(rect.width(), rect.height());
    }

    /**
     * Up and down arrows slide along the popup's horizontal edge, left and right arrows along its
     * vertical edge. All arrows are hidden when the popup covers the target or the target is off
     * screen.
     */
    private void configureArrow(Rect rect, Rect screen, Rect target, int gravity, int direction) {
        if ((direction == ARROW_UP) || (direction == ARROW_DOWN))
            configureArrowHoriz(rect, screen, target, direction);
        else
            configureArrowVert(rect, screen, target, direction);
        if (rect.contains(target) || !screen.contains(target))
            hideArrows(ARROW_NONE);
    }

    /**
     * The start margin puts the arrow's center under the target's center x. With target center
     * 500, popup left 300 and a 40 pixel arrow, the margin is 180. The cast depends on API level
     * 21, so the arrow's parent must have that params type on each level.
     */
    private void configureArrowHoriz(Rect rect, Rect screen, Rect target, int direction) {
        ImageView arrowImage = mArrows.get(mArrowBeingUsed);
        int halfArrowWidth = (int) (mActivity.getResources().getDimension(R.dimen.arrow_width) / 2);
        ViewGroup.LayoutParams lp = arrowImage.getLayoutParams();
        int padding = (int) ((mTargetRect.exactCenterX() - ((float) rect.left)) - (float) halfArrowWidth);
        if (!forceDarkTheme) {
            TypedValue tv = new TypedValue();
            // The arrow drawable comes from theme attributes; with forceDarkTheme set, the
            // layout's own drawable is kept.
            int arrowUp = (direction == ARROW_UP) ? R.attr.otPopupArrowUp : R.attr.otPopupArrowDown;
            mActivity.getTheme().resolveAttribute(arrowUp, tv, true);
            arrowImage.setBackgroundResource(tv.resourceId);
        }
        if(Build.VERSION.SDK_INT >= 21) {
            ((LinearLayout.LayoutParams) lp).setMarginStart(padding);
        } else {
            ((FrameLayout.LayoutParams) lp).leftMargin = padding;
        }
    }

    /**
     * The top margin puts the arrow's center at the target's center y: with center 600, popup top
     * 400 and half arrow 20, the margin is 180.
     */
    private void configureArrowVert(Rect rect, Rect screen, Rect target, int direction) {
        int halfArrowWidth = (int) (mActivity.getResources().getDimension(R.dimen.arrow_width) / 2);
        ImageView arrowImage = mArrows.get(mArrowBeingUsed);
        ViewGroup.LayoutParams lp = arrowImage.getLayoutParams();
        int padding = (int) ((mTargetRect.exactCenterY() - ((float) halfArrowWidth) - ((float) rect.top)));

        // Hides the arrow when its lower half would fall within 12 dp of the popup bottom or below
        // it. With popup top 400, height 300 and 12 dp equal to 24 pixels, a target center y above
        // 656 hides it.
        if (rect.height() + rect.top - (int) UIUtils.convertDpToPixels(12) < target.exactCenterY() + halfArrowWidth) {
            arrowImage.setVisibility(View.GONE);
        } else {
            if(Build.VERSION.SDK_INT >= 21) {
                ((LinearLayout.LayoutParams) lp).topMargin = padding;
            } else {
                ((FrameLayout.LayoutParams) lp).topMargin = padding;
            }

            int[] attrs = new int[]{R.attr.otPopupToolbarSize};
            TypedValue tv = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.otPopupToolbarSize, tv, true);
            // The toolbar size is read from a style referenced by a theme attribute; a missing
            // value yields -1, so every margin counts as below the toolbar.
            TypedArray a = mActivity.obtainStyledAttributes(tv.data, attrs);
            int toolbarHeight = a.getDimensionPixelSize(0, -1);
            a.recycle();

            if(!forceDarkTheme) {
                // A margin at or above the toolbar height means the arrow sits beside the toolbar
                // area, so the header arrow attributes are resolved instead.
                if (padding > toolbarHeight) {
                    int arrowRightLeft = (direction == ARROW_LEFT) ? R.attr.otPopupArrowLeft : R.attr.otPopupArrowRight;
                    mActivity.getTheme().resolveAttribute(arrowRightLeft, tv, true);
                    arrowImage.setBackgroundDrawable(mActivity.getResources().getDrawable(tv.resourceId));
                } else {
                    int arrowLeft = (direction == ARROW_LEFT) ? R.attr.otPopupHeaderArrowLeft : R.attr.otPopupHeaderArrowRight;
                    mActivity.getTheme().resolveAttribute(arrowLeft, tv, true);
                    arrowImage.setBackgroundDrawable(mActivity.getResources().getDrawable(tv.resourceId));
                }
            }

            // pull the card up under the arrow before api 21

            if(Build.VERSION.SDK_INT < 21) {
                // Below API 21 the card gets a -5 dp top margin, keeping the other margins.
                CardView cv = (CardView) mPopupView.findViewById(niv.quabevio.melvovio.R.id.card_view);

                FrameLayout.LayoutParams cardLayout = (FrameLayout.LayoutParams) cv.getLayoutParams();

                cardLayout.setMargins(cardLayout.leftMargin, (int)UIUtils.convertDpToPixels(-5), cardLayout.rightMargin, cardLayout.bottomMargin);
                cv.setLayoutParams(cardLayout);
            }
        }
    }

    /**
     * Hides every arrow, then shows and records the chosen one. ARROW_NONE returns early, so
     * mArrowBeingUsed keeps its old value and configureArrow later still sets that arrow's
     * margins.
     */
    private void hideArrows(int arrowId) {
        for (ImageView imageView : mArrows) {
            imageView.setVisibility(View.GONE);
        }
        if (arrowId == ARROW_NONE) return;
        ImageView imageView = mArrows.get(arrowId);
        imageView.setVisibility(View.VISIBLE);
        mArrowBeingUsed = arrowId;
    }

    /**
     * The real size includes system decorations and is used only to judge orientation.
     */
    private Point getDisplayRealSizePoint() {
        Point realSize = new Point();
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        display.getRealSize(realSize);
        return realSize;
    }

    private Rect getDisplayRealSizeRect() {
        Point realSize = getDisplayRealSizePoint();
        return new Rect(0, 0, realSize.x, realSize.y);
    }

    /**
     * Origin is 0,0 and the status bar height is removed from the bottom, matching the shift
     * applied to mTargetRect.
     */
    private Rect getVisibleDisplayFrame() {
        Rect visibleDisplayFrame = new Rect();
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        visibleDisplayFrame = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels - getStatusBarHeight());
        return visibleDisplayFrame;
    }

    private int getStatusBarHeight() {
        // the status bar height counts only when the content view starts right below it
        Rect screen = new Rect();
        Window window = ActivityManager.Instance().GetAsQuabeVioMainActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(screen);
        // The top of the main activity window's visible frame is taken as the status bar height.
        // It counts only when the content view's top equals it: tops of 63 and 63 give 63, while a
        // content top of 0 gives a difference of -63 and a result of 0.
        int statBarHeight = screen.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statBarHeight;
        if (titleBarHeight == 0) {
            return statBarHeight;
        }
        return 0;
    }

    private static final int ORIENTATION_UNDEFINED = 0;
    private static final int ORIENTATION_PORTRAIT = 1;
    private static final int ORIENTATION_LANDSCAPE = 2;

    /**
     * Landscape only when strictly wider than tall, so a square display counts as portrait.
     */
    private int getOrentation() {
        Point maxScreenSize = getDisplayRealSizePoint();
        if (maxScreenSize.x > maxScreenSize.y) {
            return ORIENTATION_LANDSCAPE;
        }
        return ORIENTATION_PORTRAIT;
    }

    public Point measurePopupLayout() {
        return measurePopupLayout(ARROW_NONE);
    }

    /**
     * Inflates the popup layout without a parent and measures it unconstrained. Without a card
     * view, measure is skipped and the measured size stays 0 by 0.
     */
    private Point measurePopupLayout(int direction) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.activity_popup, null);
        CardView cv = (CardView) layout.findViewById(niv.quabevio.melvovio.R.id.card_view);

        View arrowUp = layout.findViewById(R.id.arrow_up);
        View arrowDown = layout.findViewById(R.id.arrow_down);
        View arrowLeft = layout.findViewById(R.id.arrow_left);
        View arrowRight = layout.findViewById(R.id.arrow_right);

        if (cv != null) {
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return new Point(layout.getMeasuredWidth(), layout.getMeasuredHeight());
    }

    /**
     * Gives the screen area on the popup's side of the target. ARROW_LEFT means the popup lies
     * right of the target, so the area runs from the target's right edge to the screen's right
     * edge. Any other value yields an empty rect at the origin.
     */
    Rect maxRectangle(Rect targetRect, Rect maxScreen, int direction) {
        int left = 0, right = 0, top = 0, bottom = 0;
        switch (direction) {
            case ARROW_LEFT: {
                left = targetRect.right;
                right = maxScreen.right;
                top = maxScreen.top;
                bottom = maxScreen.bottom;
                break;
            }
            case ARROW_RIGHT: {
                left = maxScreen.left;
                right = targetRect.left;
                top = maxScreen.top;
                bottom = maxScreen.bottom;
                break;
            }
            case ARROW_DOWN: {
                left = maxScreen.left;
                right = maxScreen.right;
                top = maxScreen.top;
                bottom = targetRect.top;
                break;
            }
            case ARROW_UP: {
                left = maxScreen.left;
                right = maxScreen.right;
                top = targetRect.bottom;
                bottom = maxScreen.bottom;
                break;
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * On phones the whole half of the screen away from the target is returned. Larger screens get
     * 420 dp by 672 dp, 1.6 times as tall as wide. The width shrinks for side arrows when the side
     * area is under 420 dp and the target is narrower than half the screen: 600 pixels at density
     * 2 gives 300 dp, so 300 by 480 dp.
     */
    Rect divineRatio(Rect targetRect, Rect maxScreen, int orentation, int direction) {
        if (isPhone()) {
            if (orentation == ORIENTATION_PORTRAIT) {
                if (targetRect.centerY() > maxScreen.centerY()) {
                    return new Rect(0, 0, maxScreen.right, targetRect.top);
                } else {
                    return new Rect(0, targetRect.bottom, maxScreen.right, maxScreen.bottom);
                }
            } else {
                if (targetRect.centerX() > maxScreen.centerX()) {
                    return new Rect(0, 0, targetRect.left, maxScreen.bottom);
                } else {
                    return new Rect(targetRect.right, 0, maxScreen.right, maxScreen.bottom);
                }
            }
        }

        Rect ret = maxRectangle(targetRect, maxScreen, direction);
        int sizeDown = 420;
        if (ret.width() < UIUtils.convertDpToPixels(420) && targetRect.width() < maxScreen.width() / 2) {
            if (direction == ARROW_LEFT || direction == ARROW_RIGHT) {
                sizeDown = (int) (ret.width() / mActivity.getResources().getDisplayMetrics().density);
            }
        }
        int sizeAcross = (int) (sizeDown * 1.6);
        return new Rect(0, 0, (int) UIUtils.convertDpToPixels(sizeDown), (int) UIUtils.convertDpToPixels(sizeAcross));
    }

    /**
     * True only when all four corners lie within the circle, so the whole rectangle is inside.
     */
    private boolean rectInsideCircle(Rect r, Point center, int radius) {
        int insideCircle = 0;
        Point r0 = new Point(r.left, r.top);
        Point r1 = new Point(r.right, r.top);
        Point r2 = new Point(r.left, r.bottom);
        Point r3 = new Point(r.right, r.bottom);
        if (pointInCircle(r0, center, radius)) {
            insideCircle++;
        }
        if (pointInCircle(r1, center, radius)) {
            insideCircle++;
        }
        if (pointInCircle(r2, center, radius)) {
            insideCircle++;
        }
        if (pointInCircle(r3, center, radius)) {
            insideCircle++;
        }
        return (insideCircle == 4);
    }

    /**
     * Euclidean distance, with points on the circle counted as inside.
     */
    boolean pointInCircle(Point p, Point center, int radius) {
        double x = (double) Math.abs(p.x - center.x);
        double y = (double) Math.abs(p.y - center.y);
        return Math.sqrt(x * x + y * y) <= radius;
    }

    protected int determineArrowDirection(Rect targetRect, Rect maxScreen, int orentation, boolean hideArrow) {
        int arrowId = determineArrowDirection(targetRect, maxScreen, orentation);
        if (hideArrow) hideArrows(arrowId);
        return arrowId;
    }

    // Picks the side of the popup from which the arrow points at the target
    protected int determineArrowDirection(Rect targetRect, Rect maxScreen, int orentation) {

        // Phones split the screen in halves the same way divineRatio does, so the direction and
        // the size agree.
        if (isPhone()) {
            if (orentation == ORIENTATION_PORTRAIT) {
                if (targetRect.centerY() > maxScreen.centerY()) {
                    return ARROW_DOWN;
                } else {
                    return ARROW_UP;
                }
            } else {
                if (targetRect.centerX() > maxScreen.centerX()) {
                    return ARROW_RIGHT;

                } else {
                    return ARROW_LEFT;
                }
            }
        }

        // see if rectangle is within a circle
        if (orentation == ORIENTATION_PORTRAIT) {
            // A circle centered at the top middle, with radius half the width, catches targets
            // near the top edge. On a 1600 pixel wide screen it is centered at (800,0) with radius
            // 800, and the popup goes below.
            if (rectInsideCircle(targetRect, new Point(maxScreen.width() / 2, 0), maxScreen.width() / 2)) {
                return ARROW_UP;
            }
            if (rectInsideCircle(targetRect, new Point(maxScreen.width() / 2, maxScreen.bottom), maxScreen.width() / 2)) {
                return ARROW_DOWN;
            }
        } else {
            // In landscape, circles of radius half the height at the left and right edges catch
            // targets near the sides.
            if (rectInsideCircle(targetRect, new Point(0, maxScreen.height() / 2), maxScreen.height() / 2)) {
                return ARROW_LEFT;
            }
            if (rectInsideCircle(targetRect, new Point(maxScreen.right, maxScreen.height() / 2), maxScreen.height() / 2)) {
                return ARROW_RIGHT;
            }
        }

        // otherwise fall back on the target's position on screen
        if (orentation == ORIENTATION_PORTRAIT) {
            // Portrait fallback: side circles at mid height with radius half the width, then the
            // screen half holding the target's center y.
            if (rectInsideCircle(targetRect, new Point(0, maxScreen.height() / 2), maxScreen.width() / 2)) {
                return ARROW_LEFT;
            }
            if (rectInsideCircle(targetRect, new Point(maxScreen.width(), maxScreen.height() / 2), maxScreen.width() / 2)) {
                return ARROW_RIGHT;
            }
            if (targetRect.centerY() < maxScreen.centerY()) {
                return ARROW_UP;
            } else {
                return ARROW_DOWN;
            }

        } else {
            // Landscape fallback: targets within two action bar heights of the top or bottom get
            // vertical arrows. With a 112 pixel bar, that is the outer 224 pixels.
            int actionbarUnit = getActionBarHeight() * 2;
            if (targetRect.centerY() < maxScreen.top + actionbarUnit) {
                return ARROW_UP;
            }
            if (targetRect.centerY() > maxScreen.bottom - actionbarUnit) {
                return ARROW_DOWN;
            }
            if (targetRect.centerX() < maxScreen.centerX()) {
                return ARROW_LEFT;
            } else {
                return ARROW_RIGHT;
            }
        }

    }

    @SuppressWarnings("unused")
    private boolean rectIntersectsTriangle(Rect r, Point t1, Point t2, Point t3) {
        // True when the rectangle's center or any of its corners falls inside the triangle.
        boolean intersects = pointInTriangle(t1, t2, t3, new Point(r.centerX(), r.centerY()));
        if (pointInTriangle(t1, t2, t3, new Point(r.left, r.top))) {
            intersects = true;
        }
        if (pointInTriangle(t1, t2, t3, new Point(r.left, r.bottom))) {
            intersects = true;
        }
        if (pointInTriangle(t1, t2, t3, new Point(r.right, r.top))) {
            intersects = true;
        }
        if (pointInTriangle(t1, t2, t3, new Point(r.right, r.bottom))) {
            intersects = true;
        }
        return intersects;
    }

    // checks on which side of each triangle edge the point lies
    private boolean pointInTriangle(Point one, Point two, Point three, Point checkPoint) {
        int dx = checkPoint.x - one.x;
        int dy = checkPoint.y - one.y;
        // Sign of the cross product of edge one-two with the point; the point is inside only when
        // edge one-three gives the opposite sign and edge two-three gives this same sign. Points
        // exactly on an edge count as not positive.
        boolean sideOfTwo = (two.x - one.x) * dy - (two.y - one.y) * dx > 0;

        if (((three.x - one.x) * dy - (three.y - one.y) * dx > 0) == sideOfTwo) {
            return false;
        }
        return ((three.x - two.x) * (checkPoint.y - two.y) - (three.y - two.y) * (checkPoint.x - two.x) > 0) == sideOfTwo;
    }

    /**
     * Sets the child flush against the target on the popup's side and centers it along the other
     * axis. ARROW_UP with target (400,100,600,200) and child (0,0,300,480) gives dx 350 and a
     * result of (350,200,650,680). ARROW_NONE returns null.
     */
    protected Rect centerToTarget(Rect parent, Rect target, Rect child, int direction, boolean inRect) {
        int dx = target.centerX() - child.centerX();
        int dy = target.centerY() - child.centerY();
        Rect ret = null;
        switch (direction) {
            case ARROW_NONE:
                break;
            case ARROW_LEFT:
                ret = new Rect(target.right, child.top + dy, target.right + child.width(), child.bottom + dy);
                break;
            case ARROW_UP:
                ret = new Rect(child.left + dx, target.bottom, child.right + dx, target.bottom + child.height());
                break;
            case ARROW_RIGHT:
                ret = new Rect(target.left - child.width(), child.top + dy, target.left, child.bottom + dy);
                break;
            case ARROW_DOWN:
                ret = new Rect(child.left + dx, target.top - child.height(), child.right + dx, target.top);
                break;
        }
        if (ret != null && inRect) {
            if (ret.left < parent.left) {
                int delta = parent.left - ret.left;
                ret.left += delta;
                ret.right += delta;
            }
            if (ret.right > parent.right) {
                int delta = parent.right - ret.right;
                ret.right += delta;
                ret.left += delta;
            }
            if (ret.top < parent.top) {
                int delta = parent.top - ret.top;
                ret.top += delta;
                ret.bottom += delta;
            }
            if (ret.bottom > parent.bottom) {
                int delta = parent.bottom - ret.bottom;
                ret.bottom += delta;
            }
        }
        return ret;
    }

    /**
     * Writes the target, parent and child outlines to popup.csv in the logs folder, deleting any
     * earlier file first.
     */
    private void generateCSVDebug(Rect target, Rect parent, Rect child) {
        FolderEntry logFolder = AppFolders.getLogsFolder();
        FileEntry csvFile = logFolder.getFileEntry("popup.csv", 3);
        if (csvFile != null) {
            csvFile.delete();
        }
        csvFile = logFolder.getFileEntry("popup.csv", 3);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(csvFile.getFile());
            writer.println("xo,yo,x,y");
            genterateCSVRect(target, writer);
            genterateCSVRect(parent, writer);
            genterateCSVRect(child, writer);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        writer.close();
    }

    private void genterateCSVRect(Rect r, PrintWriter writer) {
        // Each rectangle becomes a closed five-point outline with negated y values, followed by a
        // lone comma row as separator.
        writer.println((r.left) + "," + (0 - (r.top)));
        writer.println((r.right) + "," + (0 - (r.top)));
        writer.println((r.right) + "," + (0 - (r.bottom)));
        writer.println((r.left) + "," + (0 - (r.bottom)));
        writer.println((r.left) + "," + (0 - (r.top)));
        writer.println(",");
    }

    /**
     * Resolves the theme's action bar size in pixels, or falls back to 64 pixels when the
     * attribute is absent.
     */
    private int getActionBarHeight() {
        int actionBarHeight = -1;
        TypedValue tv = new TypedValue();
        if (mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mActivity.getResources().getDisplayMetrics());
        } else {
            actionBarHeight = 64;
        }
        return actionBarHeight;
    }

    /**
     * One placement snapshot: the constructor stores the given Rect objects themselves, so later
     * edits to those rects show through here.
     */
    class LayoutTracking {
        // everything is done in window coordinates (pixels)
        private Rect popup;
        private Rect screen;
        private Rect target;
        private int gravity;
        private int dir;

        public LayoutTracking(Rect p, Rect s, Rect t, int g, int d) {
            popup = p;
            screen = s;
            target = t;
            gravity = g;
            dir = d;
        }

        public Rect getPopup() {
            return popup;
        }

        public Rect getScreen() {
            return screen;
        }

        public Rect getTarget() {
            return target;
        }

        public int getGravity() {
            return gravity;
        }

        public int getDirection() {
            return dir;
        }

    }

    /**
     * These values index mArrows directly; ARROW_NONE is 4 and never reaches mArrows.get, because
     * hideArrows returns before the lookup.
     */
    public static final int ARROW_LEFT = 0;
    public static final int ARROW_UP = 1;
    public static final int ARROW_RIGHT = 2;
    public static final int ARROW_DOWN = 3;
    public static final int ARROW_NONE = 4;
}
