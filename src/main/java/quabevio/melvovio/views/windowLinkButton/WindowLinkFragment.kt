/*
 * Wires a WindowLinkButton to the hint text, background and outline views of its inflated layout,
 * all of which start hidden. The button reports hint text back through setWindowLinkHint, and the
 * tutorial animation callbacks fade the hint and background, raise the button and toggle
 * visibility. initButton must run after onViewCreated, since the views are lateinit. When a show
 * animation ends, an endless pulse of the outline starts; cancelAnimateLinkOutline or
 * onDestroyView stops it.
 */
package quabevio.melvovio.views.windowLinkButton

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.interpolator.view.animation.FastOutLinearInInterpolator

import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

/**
 * This class is responsible for displaying the window-link button and its corresponding hint
 * text, and for animating the outline around the button.
 */
class WindowLinkFragment : Fragment(), ITutorialAnimationCallback, IWindowLinkHint {
    private lateinit var mWindowLinkButton: WindowLinkButton
    private lateinit var mWindowLinkBackground: View
    private lateinit var mWindowLinkHint: TextView
    private lateinit var mWindowLinkOutline: View

    /**
     * Holds the endless outline pulse so it can be cancelled; it is null when no pulse has started
     * or after the view is destroyed.
     */
    private var mWindowLinkAnimatorSet: AnimatorSet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.window_link_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mWindowLinkHint = view.findViewById(R.id.window_link_hint)
        mWindowLinkBackground = view.findViewById(R.id.window_link_background)
        mWindowLinkOutline = view.findViewById(R.id.window_link_outline)
        mWindowLinkButton = view.findViewById(R.id.window_link_button)

        // Hint, background and outline stay hidden until a tutorial animation starts.
        mWindowLinkHint.visibility = View.GONE
        mWindowLinkBackground.visibility = View.GONE
        mWindowLinkOutline.visibility = View.GONE
    }

    /**
     * The pulse repeats forever and writes to views of this layout, so it is cancelled before the
     * view goes away.
     */
    override fun onDestroyView() {
        mWindowLinkAnimatorSet?.cancel()
        mWindowLinkAnimatorSet = null
        super.onDestroyView()
    }

    /**
     * Passes this fragment as the hint target; call only after onViewCreated.
     */
    fun initButton() {
        mWindowLinkButton.initButton(this)
    }

    override fun setWindowLinkHint(hint: String) {
        mWindowLinkHint.text = hint
    }

    override fun updateAlpha(alpha: Float) {
        mWindowLinkHint.alpha = alpha
        mWindowLinkBackground.alpha = alpha
    }

    override fun updateButtonElevation(elevation: Float) {
        mWindowLinkButton.elevation = elevation
    }

    /**
     * Caps the hint at 544 dp; a hint that is already narrower keeps its layout width unchanged.
     */
    override fun updateWindowLinkHintWidth() {
        val maxHintLength = UIUtils.convertDpToPixels(544.0f).toInt()
        if (mWindowLinkHint.measuredWidth > maxHintLength) {
            val layoutParams = mWindowLinkHint.layoutParams
            layoutParams.width = maxHintLength
            mWindowLinkHint.layoutParams = layoutParams
        }
    }

    override fun onAnimationStart(visible: Boolean) {
        if (visible) {
            mWindowLinkHint.visibility = View.VISIBLE
            mWindowLinkBackground.visibility = View.VISIBLE
            // Measuring unconstrained gives the text's natural width, which
            // updateWindowLinkHintWidth compares with the cap.
            mWindowLinkHint.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            updateWindowLinkHintWidth()
        } else {
            // The outline hides at the start of a hide, ahead of the hint and background.
            mWindowLinkOutline.visibility = View.GONE
        }
    }

    override fun onAnimationEnd(visible: Boolean) {
        if (!visible) {
            mWindowLinkHint.visibility = View.GONE
            mWindowLinkBackground.visibility = View.GONE
            mWindowLinkOutline.visibility = View.GONE
        } else {
            // Starts the pulse when the show finishes.
            animateLinkOutline()
            mWindowLinkOutline.visibility = View.VISIBLE
        }
    }

    /**
     * Animate the circle outline
     */
    private fun animateLinkOutline() {
        // Skips when the fragment has no context or is detached, since resources is needed below.
        if (context == null) {
            return
        }

        if (isDetached) {
            return
        }

        val duration = 1700L

        // Each 1700 ms cycle grows the outline square from 40 dp to the container width, then
        // restarts.
        val sizeAnimator = ValueAnimator.ofInt(
                UIUtils.convertDpToPixels(40.0f).toInt(),
                resources.getDimension(R.dimen.window_link_container_width).toInt()
        )
        sizeAnimator.duration = duration
        sizeAnimator.repeatCount = ValueAnimator.INFINITE
        sizeAnimator.repeatMode = ValueAnimator.RESTART
        sizeAnimator.addUpdateListener { animation ->
            val width = animation.animatedValue as Int
            val layoutParams = mWindowLinkOutline.layoutParams
            layoutParams.width = width
            layoutParams.height = width
            mWindowLinkOutline.layoutParams = layoutParams
        }

        // Alpha runs from 1.0 to 0.1 over the same duration with an accelerating curve, so the
        // ring fades fastest as it reaches full size.
        val alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.1f)
        alphaAnimator.duration = duration
        alphaAnimator.interpolator = FastOutLinearInInterpolator()
        alphaAnimator.repeatCount = ValueAnimator.INFINITE
        alphaAnimator.repeatMode = ValueAnimator.RESTART
        alphaAnimator.addUpdateListener { animation -> mWindowLinkOutline.alpha = animation.animatedValue as Float }

        // Cancels any earlier pulse so that two endless sets never drive the outline at once.
        mWindowLinkAnimatorSet?.cancel()
        mWindowLinkAnimatorSet = AnimatorSet().apply {
            playTogether(sizeAnimator, alphaAnimator)
            start()
        }
    }

    /**
     * Unlike onDestroyView, this keeps the reference; a later animateLinkOutline cancels it again
     * before replacing it.
     */
    fun cancelAnimateLinkOutline() {
        mWindowLinkAnimatorSet?.cancel()
        mWindowLinkOutline.visibility = View.GONE
    }
}
