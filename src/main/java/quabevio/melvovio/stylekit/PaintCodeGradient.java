/*
 * Holds colour stops and turns them into Android linear or radial shaders with CLAMP tiling.
 * Android draws a radial gradient as one circle, using the larger radius. gradientForRadial
 * therefore squeezes the stops into the ring between the inner and outer radii. It reverses them
 * when the start circle is the larger one.
 */
package quabevio.melvovio.stylekit;

import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class PaintCodeGradient {

    public int[] colors;
    public float[] positions;

    /**
     * The arrays are kept as given, not copied. With null locations the stops are spread evenly,
     * so three colours get 0, 0.5 and 1.
     */
    public PaintCodeGradient(int[] colorArray, float[] locations) {
        int numColors = colorArray.length;

        if (locations == null) {
            locations = new float[numColors];
            for (int i = 0; i < numColors; i++) {
                locations[i] = (float) i / (numColors - 1);
            }
        }
        colors = colorArray;
        positions = locations;
    }

    /**
     * The centre comes from the smaller of the two circles; the larger circle's centre is not
     * used.
     */
    public RadialGradient radialGradient(float startingPointX, float startingPointY, float startingRadius, float endingPointX, float endingPointY, float endingRadius) {
        float centerX = startingPointX;
        float centerY = startingPointY;
        if (startingRadius > endingRadius) {
            centerX = endingPointX;
            centerY = endingPointY;
        }

        PaintCodeGradient androidGradient = gradientForRadial(startingRadius, endingRadius);
        float radius = Math.max(startingRadius, endingRadius);
        return new RadialGradient(centerX, centerY, radius, androidGradient.colors, androidGradient.positions, Shader.TileMode.CLAMP);
    }

    public LinearGradient linearGradient(float startingX, float startingY, float endingX, float endingY) {
        return new LinearGradient(startingX, startingY, endingX, endingY, colors, positions, Shader.TileMode.CLAMP);
    }

    private PaintCodeGradient gradientForRadial(float innerRadius, float outerRadius) {
        // Inner radius as a share of the outer one. For example, radii 10 and 40 give 0.25, so
        // stops are confined to the range 0.25 to 1.
        float fraction = innerRadius / outerRadius;

        int[] gradientColors = colors;
        int size = gradientColors.length;
        float[] gradientPositions;

        // When the start circle is larger, the stops are reversed and mirrored so the first stop
        // still sits at the inner edge. For example, positions 0 and 0.3 become 0.7 and 1 in
        // reverse order, and fraction becomes the smaller radius over the larger.
        if (innerRadius > outerRadius) {
            gradientColors = new int[size];
            gradientPositions = new float[size];
            for (int i = 0; i < size; i++) {
                int colorIndex = size - i - 1;
                gradientColors[i] = colors[colorIndex];
                gradientPositions[i] = 1 - positions[colorIndex];

                fraction = outerRadius / innerRadius;
            }
        }
        else {
            // Cloned so the scaling below does not change this gradient's own positions.
            gradientPositions = positions.clone();
        }

        for (int i = 0; i < size; i++) {
            // Maps p to fraction + p*(1-fraction). For example, p = 0.5 with fraction 0.25 becomes
            // 0.625.
            gradientPositions[i] = gradientPositions[i] * (1 - fraction) + fraction;
        }

        return new PaintCodeGradient(gradientColors, gradientPositions);
    }
}
