package paket.zentts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that draws its bitmap over a translucent fill inside an orange border; a pinch updates
 * the scale factor and its focus point.
 */
public class zoompic extends AppCompatImageView {


    private Paint borderPaint = null;

    private Paint backgroundPaint = null;

    private float mPosX = 0f;
    private float mPosY = 0f;

    private float mLastTouchX;
    private float mLastTouchY;
    private static final int INVALID_POINTER_ID = -1;

    private int mActivePointerId = INVALID_POINTER_ID;

    private float mScaleFactor = 1f;
    private final ScaleGestureDetector mScaleDetector;

    private static final String LOG_TAG = "ttsx";

    public zoompic( Context context) {
        this( context, null, 0);
    }

    public zoompic(Context context, AttributeSet attrs) {
        this( context, attrs, 0);
    }

    public zoompic(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr);

		mScaleDetector = new ScaleGestureDetector( context, new ScaleListener());

        // setup the border paint
        borderPaint = new Paint();
        borderPaint.setARGB( 255, 255, 128, 0);				// color
        borderPaint.setStyle( Paint.Style.STROKE);
        borderPaint.setStrokeWidth( 4);

        // setup the background paint
        backgroundPaint = new Paint();
        backgroundPaint.setARGB( 32, 255, 255, 255);		// opacity + color
        backgroundPaint.setStyle( Paint.Style.FILL);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Every touch goes to the scale detector. Returning true keeps the rest of the gesture
		// coming to this view.
		mScaleDetector.onTouchEvent(ev);

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // The border is drawn after super.draw so it lies over the image.
        super.draw( canvas);

        // draw a border
        if ( this.borderPaint != null) {
            // create a rect at 0, 0, width, heigth - use height & width - 1 to make sure that borders are drawn
            // on all sides of the image (when using 0, height and width, the top and right borders won't be drawn)
            final RectF outerRect = new RectF( 0, 0, this.getWidth() - 1, this.getHeight() - 1);
            canvas.drawRect( outerRect, borderPaint);
        }
    }

    /**
     * This replaces ImageView's onDraw, so the scale type and image matrix aren't applied. The
     * bitmap is drawn at 0,0, scaled by the pinch's factor around its focus.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // draw a background
        if ( this.backgroundPaint != null) {
            canvas.drawRect( 0, 0, this.getWidth() - 1, this.getHeight() - 1, backgroundPaint);
        }

        // draw the image itself
        if ( this.getDrawable() != null) {
            canvas.save();

            Matrix matrix = new Matrix();
            matrix.postScale( mScaleFactor, mScaleFactor, pivotPointX, pivotPointY);

             // The cast needs a BitmapDrawable; any other drawable throws ClassCastException.
             canvas.drawBitmap( ( (BitmapDrawable) this.getDrawable()).getBitmap(), matrix, null);



            canvas.restore();
        }
    }



    float pivotPointX = 0f;
    float pivotPointY = 0f;



    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply per event: events of 1.1 and then 1.2 give 1.32.
            mScaleFactor *= detector.getScaleFactor();

            // The pivot follows the latest pinch focus, in view coordinates.
            pivotPointX = detector.getFocusX();
            pivotPointY = detector.getFocusY();


            // Logs at error level on every scale event.
            Log.e(LOG_TAG, "mScaleFactor " + mScaleFactor);
            Log.e(LOG_TAG, "pivotPointY " + pivotPointY + ", pivotPointX= " + pivotPointX  );

            // Don't let the object get too small.
            mScaleFactor = Math.max(0.05f, mScaleFactor);
            // Only a lower bound of 0.05 applies; there is no upper limit.
            invalidate();
            return true;
        }
    }

}
