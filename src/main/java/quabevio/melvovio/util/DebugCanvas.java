package quabevio.melvovio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melvovio.bible.util.FileSystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A canvas over a bitmap that can write what has been drawn so far to a PNG in the cache folder,
 * to look at rendering steps while debugging.
 */
public class DebugCanvas extends Canvas
{
    private final Bitmap mBitmap;

    public DebugCanvas(Bitmap bitmap)
    {
        super(bitmap);
        mBitmap = bitmap;
    }

    /**
     * Writes the bitmap as prefix + the current time in milliseconds + ".png".
     */
    public void SaveToFile(String prefix)
    {
        File folder = new File(FileSystemUtil.getInstance().getCurrentRootPath(), "cache");
        folder.mkdirs();
        File file = new File(folder, prefix + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
