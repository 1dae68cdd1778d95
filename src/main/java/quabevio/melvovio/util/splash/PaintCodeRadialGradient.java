/*
 * Keeps the last RadialGradient built from a PaintCodeGradient, together with the six geometry
 * values used to build it. get returns that same shader object until one of those values, or the
 * gradient's colors or stops, differs from the stored ones.
 */
package quabevio.melvovio.util.splash;

import android.graphics.RadialGradient;

// Caches a radial gradient shader and rebuilds it only when its parameters change
class PaintCodeRadialGradient {
    private float x0, y0, radius0;
    private float x1, y1, radius1;

    private RadialGradient shader;
    private PaintCodeGradient paintCodeGradient;

    RadialGradient get(PaintCodeGradient paintCodeGradient, float x0, float y0, float radius0, float x1, float y1, float radius1)
    {
        // shader == null is tested first, so on the first call the check stops there and never
        // calls equals on the still-null stored gradient. Floats are compared exactly, so any
        // change, however small, rebuilds the shader.
        if(shader == null
                || this.x0 != x0
                || this.y0 != y0
                || this.radius0 != radius0
                || this.x1 != x1
                || this.y1 != y1
                || this.radius1 != radius1
                || !this.paintCodeGradient.equals(paintCodeGradient))
        {
            this.x0 = x0;
            this.y0 = y0;
            this.radius0 = radius0;
            this.x1 = x1;
            this.y1 = y1;
            this.radius1 = radius1;
            // The caller's gradient reference is kept, and later calls compare against its array
            // contents through equals.
            this.paintCodeGradient = paintCodeGradient;

            shader = paintCodeGradient.radialGradient(x0, y0, radius0, x1, y1, radius1);
        }
        return shader;
    }
}
