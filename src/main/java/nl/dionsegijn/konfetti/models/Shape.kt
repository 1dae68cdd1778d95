/*
 * Provides shapes that paint themselves inside a size-by-size square at the canvas origin, using
 * the caller's Paint. Rectangle and DrawableShape scale their height by a ratio and centre it
 * vertically. Square and Circle fill the whole square. The companion keeps deprecated aliases to
 * the Square and Circle objects.
 */
package nl.dionsegijn.konfetti.models

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.Drawable

import kotlin.ReplaceWith

open interface Shape {

    class Rectangle(private val heightRatio: Float) : Shape {

        init {
            // A ratio outside 0 to 1 throws IllegalArgumentException, so the rectangle never grows
            // taller than size.
            require(heightRatio in 0f..1f)
        }

        override fun draw(canvas: Canvas, paint: Paint, size: Float) {
            val height = heightRatio * size
            // Example: size 20 and ratio 0.5 give a height of 10 and a top of 5, so the bar spans
            // 5 to 15.
            val top = (size - height) / 2f
            canvas.drawRect(0f, top, size, top + height, paint)
        }
    }

    object Square : Shape {
        override fun draw(canvas: Canvas, paint: Paint, size: Float) {
            canvas.drawRect(0f, 0f, size, size, paint)
        }
    }

    object Circle : Shape {
        /**
         * One RectF is reused across every draw call of the singleton, so drawing allocates
         * nothing.
         */
        private val rect = RectF()

        override fun draw(canvas: Canvas, paint: Paint, size: Float) {
            rect.set(0f, 0f, size, size)
            canvas.drawOval(rect, paint)
        }
    }


    class DrawableShape(drawable: Drawable, private val tint: Boolean = true) : Shape {

        /**
         * Mutated so that the color filter and alpha set in draw do not change other drawables
         * that share its state.
         */
        private val drawable: Drawable = drawable.mutate()

        // drawable sizes can be -1 which indicate they have no intrinsic size
        private val heightRatio = when {
            drawable.intrinsicHeight == -1 && drawable.intrinsicWidth == -1 -> 1f
            // When only one side is missing the ratio is 0, so the bounds get zero height.
            drawable.intrinsicHeight == -1 || drawable.intrinsicWidth == -1 -> 0f
            else -> {
                // Example: 30 high by 60 wide gives 0.5. A drawable taller than wide gives a ratio
                // above 1, so its top goes negative and it overflows the square.
                drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth.toFloat()
            }
        }

        override fun draw(canvas: Canvas, paint: Paint, size: Float) {

            // Set color to the drawable
            if (tint) {
                // SRC_IN paints the paint's color wherever the drawable has pixels, keeping the
                // drawable's own alpha.
                drawable.setColorFilter(paint.color, PorterDuff.Mode.SRC_IN)
            } else {
                drawable.alpha = paint.alpha
            }

            // Calculate bounds
            val height = (heightRatio * size).toInt()
            // Truncated to whole pixels because Drawable bounds are integers.
            val top = ((size - height) / 2f).toInt()

            drawable.setBounds(0, top, size.toInt(), top + height)

            // Draw the drawable
            drawable.draw(canvas)
        }
    }

    fun draw(canvas: Canvas, paint: Paint, size: Float)

    companion object {
        @Deprecated("Use Square class, instead.", ReplaceWith("Shape.Square"))
        val RECT = Square

        @Deprecated("Use Circle class, instead.", ReplaceWith("Shape.Circle"))
        val CIRCLE = Circle
    }
}
