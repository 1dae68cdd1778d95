package quabevio.melvovio.util.splash;

import android.graphics.LinearGradient;

// Caches a linear gradient shader and rebuilds it only when its parameters change
class PaintCodeLinearGradient {
    private float x0, y0, x1, y1;

    private LinearGradient shader;
    private PaintCodeGradient paintCodeGradient;

    LinearGradient get(PaintCodeGradient paintCodeGradient, float x0, float y0, float x1, float y1)
    {
        if(shader == null
                || this.x0 != x0
                || this.y0 != y0
                || this.x1 != x1
                || this.y1 != y1
                || !this.paintCodeGradient.equals(paintCodeGradient))
        {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.paintCodeGradient = paintCodeGradient;

            shader = paintCodeGradient.linearGradient(x0, y0, x1, y1);
        }
        return shader;
    }
}
