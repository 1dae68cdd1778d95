/*
 * Wraps an Android Bitmap as an otImage so the core engine can draw into it or read it back. The
 * bitmap comes from one of four sources: a fresh blank allocation, an existing Bitmap, raw encoded
 * bytes, or a name. For a name, bitmapFromName tries a bundled asset, a file in the common folder,
 * a drawable from the name-hash table and a file in the install folder, in that order. The
 * mOwnsImage flag links instances: a new blank image recycles the bitmap of the image it replaces,
 * unless that image gave ownership away through GetBitmapTransferOwnership. Drawing goes through
 * an AndroidDrawPrimitives that is created lazily over the bitmap.
 */
package quabevio.melvovio.bridge.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.Log;

import androidx.collection.LongSparseArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.ActivityManager;

import core.otFoundation.image.otImage;

import java.io.InputStream;

import unnamed.BaseRenderer;
import unnamed.AppFolders;
import unnamed.MutableString;
import unnamed.Size2;

public class AndroidImage extends otImage
{
    /**
     * Static cache keyed by the GetHash value of a name. The String constructor checks it before
     * loading, and clearCache empties it for every instance at once.
     */
    private static final LongSparseArray<Bitmap> map = new LongSparseArray<>();
    private Bitmap mOffscreenBitmap = null;
    private AndroidDrawPrimitives mDrawPrimitives = null;
    /**
     * Read only by the blank-image constructor when this image is passed as prevImage; true lets
     * that constructor recycle mOffscreenBitmap.
     */
    private boolean mOwnsImage = false;

    /**
     * Maps the GetHash value of an icon file name to a drawable resource id. bitmapFromName hashes
     * the path exactly as given, so a key matches only the same spelling, including any folder
     * prefix such as "store/".
     */
    private static final LongSparseArray<Integer> resource_lookup_map = new LongSparseArray<>();
    static
    {
        resource_lookup_map.put((new MutableString("resource_guide_tags_icon.png")).GetHash(), R.drawable.my_stuff_tags_icon );
        resource_lookup_map.put(new MutableString("people_icon.png").GetHash(),                R.drawable.rg_people_icon );
        resource_lookup_map.put(new MutableString("places_icon.png").GetHash(),                R.drawable.rg_places_icon );
        resource_lookup_map.put(new MutableString("topic_icon.png").GetHash(),                 R.drawable.rg_topics_icon );
        resource_lookup_map.put(new MutableString("time.png").GetHash(),                       R.drawable.time );
        resource_lookup_map.put(new MutableString("cross_references_icon.png").GetHash(),      R.drawable.rg_related_verses_icon );
        resource_lookup_map.put(new MutableString("dot.png").GetHash(),                        R.drawable.dot );
        resource_lookup_map.put(new MutableString("map.png").GetHash(),                        R.drawable.rg_maps_icon);
        resource_lookup_map.put(new MutableString("store/learning_icon.png").GetHash(),        R.drawable.rg_learn_icon);
        resource_lookup_map.put(new MutableString("resource_guide_tags_icon.png").GetHash(),   R.drawable.my_stuff_tags_icon);
        resource_lookup_map.put(new MutableString("rc_Note_Icon.png").GetHash(),               R.drawable.my_stuff_notes_icon);
    }

    public AndroidImage(int width, int height, otImage prevImage)
    {
        // The previous image's bitmap, when it has one and still owns it, is recycled before the
        // new one is allocated, so prevImage must not be drawn after this call.
        if (prevImage != null && prevImage instanceof AndroidImage && ((AndroidImage)prevImage).mOwnsImage)
        {
            Bitmap asBitmap = ((AndroidImage)prevImage).GetBitmap();
            if (asBitmap != null)
                asBitmap.recycle();
        }

        try
        {
            // ARGB_4444 uses two bytes per pixel. A failed allocation, including an out-of-memory
            // error, is caught and leaves the bitmap null, and GetDrawPrimitives then returns
            // null.
            mOffscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            mOffscreenBitmap = null;
        }
        mOwnsImage = true;
    }

    public AndroidImage(Bitmap bitmap)
    {
        // The caller's bitmap becomes owned by this image, so a blank-image constructor that
        // receives this image as prevImage may later recycle it.
        mOffscreenBitmap = bitmap;
        mOwnsImage = true;
    }

    public AndroidImage(String packageId)
    {
        long lHash = (new MutableString(packageId)).GetHash();

        mOffscreenBitmap = map.get(lHash);

        // On a cache miss the image falls back on bitmapFromName, which returns null when every
        // source fails.
        if (mOffscreenBitmap == null)
            mOffscreenBitmap = AndroidImage.bitmapFromName(packageId);

        mOwnsImage = true;
    }

    public AndroidImage(byte[] rgSOURCE_DATA, int cbSOURCE_DATA)
    {
        mSourceData = rgSOURCE_DATA;
        mSourceDataLen = cbSOURCE_DATA;
        try
        {
            BitmapFactory.Options  bitmap_resize_options = new BitmapFactory.Options();
            bitmap_resize_options.inPurgeable = true;
            // A decode failure either returns null or throws, and both cases leave
            // mOffscreenBitmap null. The source bytes are stored above whatever the outcome.
            mOffscreenBitmap = BitmapFactory.decodeByteArray(rgSOURCE_DATA,0, cbSOURCE_DATA,bitmap_resize_options );

        }
        catch(Throwable err)
        {
            err.printStackTrace();
            mOffscreenBitmap = null;
        }
        mOwnsImage = true;
    }

    static void clearCache()
    {
        map.clear();
    }



    public static Bitmap bitmapFromName(String path)
    {
        Bitmap bm = null;
        // Without a registered activity there are no assets or resources to read, so the path is
        // logged and null is returned.
        if ( ActivityManager.Instance() == null )
        {
            CrashlyticsDelegate.Companion.log("Context is null, path: " + path);
            CrashlyticsDelegate.Companion.logException(new Exception());
            return bm;
        }
        Activity parent = ActivityManager.Instance().GetParent();

        // Decode the bundled engine asset once; this result is not used
        InputStream imageStream;
        try
        {
            imageStream = parent.getAssets().open("bundled/engine/icons/" + path);

            BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        }
        catch (Throwable e)
        {
        }

        // Try to open as a bundled engine asset bitmap
        try
        {
            // Any failure to open or decode the asset sets bm to null, so the next source is
            // tried.
            imageStream = parent.getAssets().open("bundled/engine/icons/" + path);

            bm = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        }
        catch (Throwable e)
        {
            bm = null;
        }

        // It's not a bundle asset bitmap.  Try to open as a local file
        if (bm == null)
            bm = BitmapFactory.decodeFile(AppFolders.getCommonFolder() + "/" + path);

        // Can't get it as a file.  Try it from resources.
        if (bm == null)
        {
            long lHash = (new MutableString(path)).GetHash();
            try
            {
                // For a name missing from the table, get returns null and unboxing it throws. The
                // catch below swallows that and any resource failure, which leaves bm null for the
                // install-folder fallback.
                int id = resource_lookup_map.get(lHash);
                Drawable drawable = ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDrawable(id);

                // On 5.0 lollipop and later, a vector drawable is drawn into a blank bitmap through a Canvas.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable instanceof android.graphics.drawable.VectorDrawable) {
                    // Bitmap.createBitmap() write a blank bitmap
                    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Bounds default to empty, so they are set to the whole canvas to make the
                    // vector fill the bitmap at its intrinsic size. A drawable that is neither a
                    // vector nor a BitmapDrawable leaves bm null.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);  // draw the drawable onto the canvas
                    bm = bitmap;
                }
                // A standard bitmap drawable gives its bitmap directly
                else if (drawable instanceof BitmapDrawable) {
                    // BitmapDrawable.getBitmap returns the drawable's own bitmap without copying
                    // it, so a private copy is taken here.
                    bm = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                }
            }
            catch (Throwable e){}

        }
        // Lastly, if can't get it from resources, try it as a file from appdata
        if (bm == null)
            bm = BitmapFactory.decodeFile(AppFolders.getAppData().GetInstallFolder() + "/engine/icons/" + path);

        if (bm == null)
            Log.w("AndroidImage", "Failed to create bitmap from asset or file path: \"" + path + "\"");

        return bm;
    }

    public boolean IsImage() { return true; }

    public boolean IsLayer() { return false; }

    public Bitmap GetBitmap()
    {
        return mOffscreenBitmap;
    }

    public int GetWidth() {
        return mOffscreenBitmap.getWidth();
    }

    public int GetHeight() {
        return mOffscreenBitmap.getHeight();
    }

    /**
     * Created on first request and then reused; it writes straight into mOffscreenBitmap. It stays
     * null while there is no bitmap, so a failed image yields null here.
     */
    public BaseRenderer GetDrawPrimitives() {
        if(mDrawPrimitives == null && mOffscreenBitmap != null) {
            mDrawPrimitives = new AndroidDrawPrimitives();
            mDrawPrimitives.SetDoubleBuffer(mOffscreenBitmap);
        }
        return mDrawPrimitives;
    }

    public boolean IsMutable() {
        return mOffscreenBitmap.isMutable();
    }

    public Bitmap GetBitmapTransferOwnership()
    {
        // After this call, passing this image as prevImage no longer recycles its bitmap, although
        // this image still holds and returns it.
        mOwnsImage = false;
        return mOffscreenBitmap;
    }

    public otImage ScaleImageToSize(Size2 size2)
    {
        // Filtering is off, so scaling samples the nearest pixels. The result is a new image that
        // owns the scaled bitmap, and this image is left unchanged.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mOffscreenBitmap,size2.width,size2.height,false);
        AndroidImage newAndroidImage = new AndroidImage(scaledBitmap);
        return newAndroidImage;
    }

}
