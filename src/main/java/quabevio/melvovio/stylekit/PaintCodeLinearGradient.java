package quabevio.melvovio.stylekit;

import android.graphics.LinearGradient;

/** Caches the LinearGradient of one path, made again only when the gradient or its end points change. */
public class PaintCodeLinearGradient {

    private LinearGradient shader;
    private PaintCodeGradient gradient;
    private float x0, y0, x1, y1;

    public LinearGradient get(PaintCodeGradient gradient, float x0, float y0, float x1, float y1) {
        if (shader == null || this.gradient != gradient || this.x0 != x0 || this.y0 != y0 || this.x1 != x1 || this.y1 != y1) {
            this.gradient = gradient;
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            shader = gradient.linearGradient(x0, y0, x1, y1);
        }
        return shader;
    }
}
