package quabevio.melvovio.stylekit;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Caches the StaticLayout of one text label, made again only when its width, alignment, text or paint change. */
public class PaintCodeStaticLayout {

    private StaticLayout layout;
    private int width;
    private Layout.Alignment alignment;
    private CharSequence text;
    private TextPaint paint;

    public StaticLayout get(int width, Layout.Alignment alignment, CharSequence text, TextPaint paint) {
        if (layout == null || this.width != width || this.alignment != alignment || !text.equals(this.text) || this.paint != paint) {
            this.width = width;
            this.alignment = alignment;
            this.text = text;
            this.paint = paint;
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
        }
        return layout;
    }
}
