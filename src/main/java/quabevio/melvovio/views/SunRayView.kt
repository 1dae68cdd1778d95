/*
 * Paints four soft wedges that radiate from the view center, and animates the whole view so it
 * grows from nothing, fades in and spins around its center. The rays, their drawing rectangle and
 * the animation are all created lazily on the first onDraw, from the size the view has at that
 * moment. XML attributes set the radius ratio, rotation duration, direction and wedge width.
 */
package quabevio.melvovio.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

import quabevio.melvovio.R

import java.util.ArrayList
import java.util.Random

/**
 * Draws rotating, fading-in light rays around the view's center.
 */
class SunRayView : View {
    private val startColor: Int
    private val paint: Paint
    /**
     * Filled once by initRays on the first draw; while it is empty, onDraw creates the rays and
     * starts the animation.
     */
    private var radialGradients: MutableList<Ray> = ArrayList()
    /**
     * Sized at the first onDraw and kept afterwards, so a later size change does not resize the
     * arcs.
     */
    private var rect: RectF? = null
    /**
     * Fraction of half the view width used as the gradient radius; these defaults match the
     * fallbacks in init.
     */
    private var radiusRatio = 0.9f
    private var animDuration = 5000
    private var clockwise = false
    private var rayWidth = 24f

    constructor(context: Context?) : super(context) {
        val res = this.context!!.resources!!
        startColor = res.getColor(R.color.congrats_ray_start_transparent)
        paint = Paint()
        init(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val res = this.context!!.resources!!
        startColor = res.getColor(R.color.congrats_ray_start_transparent)
        paint = Paint()
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val res = this.context!!.resources!!
        startColor = res.getColor(R.color.congrats_ray_start_transparent)
        paint = Paint()
        init(attrs)
    }

    /**
     * Reads the SunRayView attributes by index: 0 is the animation duration, 1 clockwise, 2 the
     * radius ratio and 3 the ray width. An attribute left unset keeps the field default. The typed
     * array is recycled after use, as obtainStyledAttributes requires.
     */
    fun init(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SunRayView)
        if (a.hasValue(2)) {
            radiusRatio = a.getFloat(2, 0.9f)
        }
        if (a.hasValue(0)) {
            animDuration = a.getInteger(0, 5000)
        }
        if (a.hasValue(1)) {
            clockwise = a.getBoolean(1, false)
        }
        if (a.hasValue(3)) {
            rayWidth = a.getFloat(3, 24f)
        }
        a.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (rect == null) {
            rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        }

        if (radialGradients.isEmpty()) {
            initRays()
        }

        for (ray in radialGradients) {
            paint.shader = ray.radialGradient
            // Each ray is a pie slice (useCenter true) that starts at its angle and sweeps
            // rayWidth degrees, filled with its gradient so it fades out toward the radius.
            canvas?.drawArc(rect!!, ray.angle, rayWidth, true, paint)
        }
    }

    private fun initRays() {
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius follows the width only: a view 400 pixels wide gives centerX 200 and a radius
        // of 180 at the default ratio, whatever its height.
        val radius = centerX * radiusRatio
        val gradientAngles = floatArrayOf(0f, 90f, 180f, 270f)
        for (angle in gradientAngles) {
            // nextInt(25) gives 0 to 24, so the 90° ray starts between 90° and 114°; with an
            // offset of 17 and the default width it spans 107° to 131°.
            val randomChange = Random().nextInt(25)
            var newAngle = angle + randomChange
            // Every ray gets the same gradient settings; only their start angles differ.
            val gradient = RadialGradient(centerX, centerY, radius, startColor, Color.TRANSPARENT, Shader.TileMode.CLAMP)
            radialGradients.add(Ray(gradient, newAngle))
        }
        startAnimations()
    }

    private fun startAnimations() {
        // A full turn, negative for counterclockwise, pivoting on the view center; it is set to
        // repeat without end at animDuration per turn.
        val angle = if (clockwise) 360f else -360f
        val rotateAnim = RotateAnimation(0f, angle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f)
        rotateAnim.repeatCount = Animation.INFINITE
        rotateAnim.interpolator = LinearInterpolator()
        rotateAnim.duration = animDuration.toLong()
        val scaleAnim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        scaleAnim.duration = 1000
        val fadeAnim = AlphaAnimation(0f, 1f)
        fadeAnim.duration = 2000
        // false lets each child keep its own interpolator, so the rotation stays linear while the
        // 1-second scale and the 2-second fade use their defaults.
        val animSet = AnimationSet(false)
        animSet.addAnimation(scaleAnim)
        animSet.addAnimation(rotateAnim)
        animSet.addAnimation(fadeAnim)
        startAnimation(animSet)
    }
}
