/*
 * A grid view that paints a repeating shelf panel behind its items. The panel bitmap is decoded
 * once in the constructor, and dispatchDraw tiles it across the view before the children are drawn
 * on top.
 */
package paket.zentts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

public class shelf extends GridView {

    private Bitmap background;
    private int mShelfWidth;
    private int mShelfHeight;

    public shelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
        setClickable(false);

        Bitmap b = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.shelf_panel);
        setBackground(b);

        this.setFocusable(true);

    }

    public void setBackground(Bitmap bg) {
        this.background = bg;
        mShelfWidth = bg.getWidth();
        mShelfHeight = bg.getHeight();
    } // end setBackground

    /**
     * Tiles start at the first child's top so the panel rows move with the scrolled items; the
     * strip above is filled with the panel's bottom rows, e.g. with a 300 px panel and top 40,
     * rows 260 to 300 go into 0 to 40.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int top = 0;
        if (this.getChildCount() > 0)
            top = this.getChildAt(0).getTop();

        int width = this.mShelfWidth;
        int height = this.mShelfHeight;

        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();

        Bitmap bg = this.background;
        for (int x = 0; x < viewWidth; x += width) {

            for (int y = top; y < viewHeight; y += height) {
                canvas.drawBitmap(bg, x, y, null);
            }

            // fill the strip above the first row with the bottom part of the panel
            canvas.drawBitmap(bg, new Rect(0, mShelfHeight - top, mShelfWidth, mShelfHeight)
                    , new Rect(x, 0, x + mShelfWidth, top), null);

        }

        // finally:
        super.dispatchDraw(canvas);
    } // end dispatch

}
