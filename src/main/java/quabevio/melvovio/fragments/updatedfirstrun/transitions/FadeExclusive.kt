/*
 * Animates a view's alpha from its value in the start scene to its value in the end scene. Both
 * capture hooks store alpha under one shared key. createAnimator reads both values and runs a
 * ValueAnimator that writes each frame's alpha to the end view. Views present on only one side get
 * no animator.
 */
package quabevio.melvovio.fragments.updatedfirstrun.transitions

import android.animation.Animator
import android.animation.ValueAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.view.ViewGroup

/**
 *Non-shared
 * To fade In current fragment version
 */
class FadeExclusive: Transition() {

    override fun captureStartValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    override fun captureEndValues(transitionValues: TransitionValues) {
        captureValues(transitionValues)
    }

    /**
     * Alpha is stored boxed under ALPHA. createAnimator casts it back to Float.
     */
    fun captureValues(transitionValues: TransitionValues) {
        transitionValues.view.let { view ->
            transitionValues.values[ALPHA] = view.alpha
        }

    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        // A null on either side means the view exists in only one scene.
        if (startValues == null || endValues == null) return null // ensure we have captured values to lerp between

        val start = startValues.values[ALPHA] as Float

        val end = endValues.values[ALPHA] as Float

        val animator = ValueAnimator.ofFloat(start, end)

        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float

            endValues.view.alpha = alpha
            // Forces a redraw after each frame's alpha change.
            endValues.view.invalidate()
        }

        return animator
    }
}

/**
 * The key shared by captureValues and createAnimator.
 */
private const val ALPHA = "ALPHA"
