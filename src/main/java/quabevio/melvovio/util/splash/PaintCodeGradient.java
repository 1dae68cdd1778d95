/*
 * Holds a list of colors with matching stop positions and builds Android linear or radial gradient
 * shaders from them, clamping the colors beyond either end. A radial shader here has a single
 * centre and outer radius, so the inner radius is folded into the stops by rescaling them into the
 * range from inner/outer up to 1. equals compares both arrays by content, which is how the caching
 * wrapper decides whether a gradient has changed.
 */
package quabevio.melvovio.util.splash;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Arrays;

class PaintCodeGradient {

    private int[] colors;
    private float[] positions;

    /* If no locations are given, stops are distributed evenly */

    public PaintCodeGradient(int[] colors, float[] positions) {
        // Without positions, the stops are spaced evenly as i/(n-1). For example, three colors get
        // stops 0, 0.5 and 1.
        if (positions == null)
        {
            positions = new float[colors.length];
            for (int i=0; i < colors.length; i++)
                positions[i] = (float)i / ((float)colors.length-1);
        }

        this.colors = colors;
        this.positions = positions;
    }

    public LinearGradient linearGradient(float x0, float y0, float x1, float y1) {
        return new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP);
    }

    public RadialGradient radialGradient(float cx0, float cy0, float r0, float cx1, float cy1, float r1) {
        // A larger start circle is handled by swapping the roles of the two circles. The colors
        // are reversed, and each stop p becomes (1-p)(1-ratio)+ratio, centred on the second centre
        // with radius r0. For example, r0=100 and r1=50 give ratio 0.5, so stops {0,1} become
        // {0.5,1} with the colors swapped.
        if (r0 > r1) {
            // If starting circle is bigger than the final circle, draw the gradient backwards
            float ratio = r1 / r0;    // get inverse
            int n = colors.length;
            int[] revColors = new int[n];
            float[] revPos = new float[n];

            for (int i = 0; i < n; i++) {
                revColors[i] = colors[n - i -1];
                revPos[i] = ((1f -positions[n - i -1]) * (1f - ratio)) + ratio;
            }
            return new RadialGradient(cx1, cy1, r0, revColors, revPos, Shader.TileMode.CLAMP);
        }
        else {
            // For example, r0=25 and r1=100 give ratio 0.25, so stops {0,1} become {0.25,1}. With
            // r0=0 the ratio is 0 and the stops stay as they are. The shader is centred on (cx0,
            // cy0).
            float ratio = r0 / r1;
            float[] pos = new float[colors.length];
            for (int i=0; i < pos.length; i++)
                pos[i] = (positions[i] * (1f - ratio)) + ratio;

            return new RadialGradient(cx0, cy0, r1, colors, pos, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PaintCodeGradient)) {
            return false;
        }
        PaintCodeGradient other = (PaintCodeGradient)obj;
        // Comparing contents rather than references means two gradients built separately from
        // equal arrays count as equal.
        return Arrays.equals(this.colors, other.colors) && Arrays.equals(this.positions, other.positions);
    }
}
