package quabevio.melvovio.stylekit;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** A drop or inner shadow of the drawing kit: colour, offset and blur radius. */
public class PaintCodeShadow {

    public int color;
    public float dx;
    public float dy;
    public float radius;

    public PaintCodeShadow() {
    }

    public PaintCodeShadow(int color, float dx, float dy, float radius) {
        get(color, dx, dy, radius);
    }

    /** Refills this cached shadow and returns it. */
    public PaintCodeShadow get(int color, float dx, float dy, float radius) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
        this.radius = radius;
        return this;
    }

    public void setBlurOfPaint(Paint paint) {
        paint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
    }
}
