package quabevio.melvovio.views

import android.graphics.RadialGradient

/**
 * Holds one ray's shader and the start angle, in degrees, its arc is drawn from.
 */
class Ray(val radialGradient: RadialGradient, val angle: Float)
