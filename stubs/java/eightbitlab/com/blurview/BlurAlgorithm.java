// Stand-in for the BlurView library (eightbitlab.com.blurview), which Maven Central does not serve.
// Written from the project's calls only: a blur algorithm turns a bitmap into a blurred one.
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {
    Bitmap blur(Bitmap bitmap, float blurRadius);
}
