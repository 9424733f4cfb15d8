/*
 * Draws one spectrum as a single stroked polyline and keeps the view's box at a 7:1
 * width-to-height ratio. The line is scaled between a floor of zero and a ceiling derived from
 * AudioService.spectrumPeak. setSpectrum turns a sample array into spectrumPath using the view's
 * current width and height, and onDraw only strokes that cached path, so the path has to be
 * rebuilt whenever the size changes; onLayout does that with the built-in series. The scale fields
 * are static, so every instance writes to and reads the same average, scale and level values.
 */
package sytador.app.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import sytador.app.R;
import sytador.app.services.AudioService;

public class SpectrumView extends View {

    /**
     * Static, so these are shared by all SpectrumView instances and hold whatever the most recent
     * setSpectrum call on any of them computed.
     */
    public static double average, scaleFactor, floorLevel, ceilingLevel, floorLevelRounded;
    /**
     * Pixels per density-independent pixel, set in initPaints as densityDpi / 160; at 480 dpi it
     * is 3.0, so a 1.0f stroke becomes 3 px.
     */
    float density = 0.0f;
    /**
     * Target width divided by height used by onMeasure.
     */
    private double aspectRatio = 7;
    Paint strokePaint = null, gridPaint = null, axisPaint = null, titlePaint = null, tickPaint = null, valuePaint = null,
            rightLabelPaint = null, centerLabelPaint = null, blackTextPaint = null, fillPaint = null, captionPaint = null;
    Path spectrumPath = null, secondaryPath = null;
    SimpleDateFormat minuteSecondFormat = null, hourMinuteSecondFormat = null, hourMinuteFormat = null;
    /**
     * Plot geometry recomputed from getWidth and getHeight on each setSpectrum call; baseY is the
     * pixel row of the zero floor.
     */
    float paddingLeft, baseY, offsetY, plotWidth;
    /**
     * Default series of eleven values alternating 0 and 1 that onLayout plots; setSpectrum writes
     * into index 0 of this same array.
     */
    double[] sampleData = {0,1,0,1,0,1,0,1,0,1,0};
    /**
     * Counts ACTION_DOWN events seen by onTouchEvent.
     */
    int touchCount = 0;

    public SpectrumView(Context context) {
        super(context);
        initPaints();
    }

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SpectrumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Builds the duration formats, reads the display density and creates each paint, scaling
     * widths and text sizes by density so they keep their physical size across screens.
     */
    private void initPaints() {
        // create the duration formats
        hourMinuteFormat = new SimpleDateFormat("H' h 'm' min'");
        // UTC keeps the formats free of a local offset, so a span of milliseconds formatted as a
        // date shows its true hours and minutes.
        hourMinuteFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourMinuteSecondFormat = new SimpleDateFormat("H' h 'm' min 's' sec'");
        hourMinuteSecondFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        minuteSecondFormat = new SimpleDateFormat("m' min 's' sec'");
        minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // open the sound meter preferences
        getContext().getSharedPreferences("soundMeter", Context.MODE_PRIVATE);
        // get the screen's density scale
        density = getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        // initialize graphic color
        int appColor;
        // initialize paints
        if (strokePaint == null) {
            strokePaint = new Paint();
            // ContextCompat.getColor is used from API 23 on and Resources.getColor below it; the
            // same pattern repeats for each paint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.myred);
            else
                appColor = getContext().getResources().getColor(R.color.myred);
            strokePaint.setColor(appColor);
            strokePaint.setStrokeWidth(1.0f * density);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setDither(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            // The corner radius of 5 is in raw pixels, not scaled by density, so joins between
            // spectrum points are rounded by the same pixel amount on every screen.
            strokePaint.setPathEffect(new CornerPathEffect(5));
            strokePaint.setAntiAlias(true);
        }
        if (gridPaint == null) {
            gridPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            gridPaint.setColor(appColor);
            gridPaint.setStrokeWidth(2.0f * density);
            gridPaint.setStyle(Paint.Style.STROKE);
        }
        if (axisPaint == null) {
            axisPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.lighterGray);
            else
                appColor = getContext().getResources().getColor(R.color.lighterGray);
            axisPaint.setColor(appColor);
            axisPaint.setStrokeWidth(1.0f * density);
            axisPaint.setStyle(Paint.Style.STROKE);
        }
        if (titlePaint == null) {
            titlePaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            titlePaint.setColor(appColor);
            titlePaint.setTextSize(18.0f * density);
            titlePaint.setAntiAlias(true);
            titlePaint.setTextAlign(Paint.Align.LEFT);
        }
        if (tickPaint == null) {
            tickPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            tickPaint.setColor(appColor);
            tickPaint.setTextSize(10.0f * density);
            tickPaint.setAntiAlias(true);
            tickPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (valuePaint == null) {
            valuePaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            valuePaint.setColor(appColor);
            valuePaint.setTextSize(18.0f * density);
            valuePaint.setAntiAlias(true);
            valuePaint.setTextAlign(Paint.Align.LEFT);
        }
        if (rightLabelPaint == null) {
            rightLabelPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            rightLabelPaint.setColor(appColor);
            rightLabelPaint.setTextSize(18.0f * density);
            rightLabelPaint.setAntiAlias(true);
            rightLabelPaint.setTextAlign(Paint.Align.RIGHT);
        }
        if (centerLabelPaint == null) {
            centerLabelPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            centerLabelPaint.setColor(appColor);
            centerLabelPaint.setTextSize(18.0f * density);
            centerLabelPaint.setAntiAlias(true);
            centerLabelPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (blackTextPaint == null) {
            blackTextPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.black);
            else
                appColor = getContext().getResources().getColor(R.color.black);
            blackTextPaint.setColor(appColor);
            blackTextPaint.setTextSize(18.0f * density);
            blackTextPaint.setAntiAlias(true);
            blackTextPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (fillPaint == null) {
            fillPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.lighterGray);
            else
                appColor = getContext().getResources().getColor(R.color.lighterGray);
            // No style is set, so this paint uses Paint's default FILL style.
            fillPaint.setColor(appColor);
        }
        // initialize caption paint
        if (captionPaint == null) {
            captionPaint = new Paint();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                appColor = ContextCompat.getColor(getContext(), R.color.darkerGray);
            else
                appColor = getContext().getResources().getColor(R.color.darkerGray);
            captionPaint.setColor(appColor);
            captionPaint.setTextSize(9.0f * density);
            captionPaint.setAntiAlias(true);
            captionPaint.setTextAlign(Paint.Align.CENTER);
        }

    }

    /**
     * Needs a laid-out view, because the width and height it reads are zero before layout. The
     * vertical scale comes from AudioService.spectrumPeak, which replaces the peak argument a few
     * lines down, so the result does not depend on peak.
     */
    public void setSpectrum(double[] sampleData, double peak) {
        //invalid data
        if (sampleData == null || sampleData.length == 0) {
            // A null or empty array leaves the previous path, scale fields and display unchanged.
            return;
        }
        //get spectrum average
        scaleFactor = peak;
        floorLevel = 0;
        average = 0;
        for (int i = 0; i < sampleData.length; i++) {
            average += sampleData[i];
        }
        // The mean is taken before element 0 is overwritten below, so it reflects the caller's
        // original first value.
        average /= sampleData.length;

        spectrumPath = new Path();
        offsetY = (density * 0);
        baseY = (getHeight() * 0.75f) + offsetY;
        paddingLeft = 10.0f * density;
        plotWidth = getWidth() - paddingLeft - 10.0f * density;
        int scanCount = sampleData.length;
        // With spectrumPeak at 1000, scaleFactor is 1050 and ceilingLevel is Math.round(1050 *
        // 1.05f), which is 1102.
        scaleFactor = AudioService.spectrumPeak * 1.05;
        ceilingLevel = Math.round(scaleFactor * 1.05f);
        floorLevelRounded = Math.round(floorLevel);
        // Spacing spreads the first and last samples to the two plot edges. With width 700 and
        // density 2, plotWidth is 660 and 11 samples give 66 px steps. Math.max(1, ...) keeps a
        // one-sample array from dividing by zero.
        float pointSpacing = plotWidth / Math.max(1, scanCount - 1), xPos = 0;
        double pixelLength = baseY - offsetY, pixelValue, pixelFloor;
        int i;
        float yPos;
        // Pins the path's start point to the floor line; this writes into the caller's array.
        sampleData[0] = floorLevelRounded;
        for (i = 0; i < scanCount; i++) {
            pixelLength = baseY - offsetY;
            pixelValue = sampleData[i];
            pixelFloor = floorLevelRounded;
            // Linear map from value to row: the floor lands on baseY and the ceiling lands on
            // offsetY. With height 100, baseY is 75, so a value of 1 against a ceiling of 1102
            // gives 75 - 75 * 1 / 1102, about 74.93.
            yPos = (float) (baseY - (pixelLength * (pixelValue - pixelFloor)
                    / (ceilingLevel - floorLevelRounded)));
            xPos = paddingLeft + pointSpacing * i;
            if (i == 0)
                spectrumPath.moveTo(xPos, yPos);
            else {
                // -1 marks a point that is skipped
                if (sampleData[i] != -1)
                    spectrumPath.lineTo(xPos, yPos);
            }
        }
        // Schedules onDraw so the new path is shown.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setSpectrum has built a path at least once.
        if (spectrumPath != null)
            canvas.drawPath(spectrumPath, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Resets the shared static peak to 1000 before plotting the default series. Every layout
        // pass therefore rebuilds the path for the current size and also changes the scale seen by
        // any other reader of that field.
        AudioService.spectrumPeak = 1E3;
        setSpectrum(sampleData, 1E3);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the requested dimensions
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        // UNSPECIFIED means no limit, so it is treated as the largest int and the aspect ratio
        // decides the size.
        if (widthMode == MeasureSpec.UNSPECIFIED)
            widthSize = Integer.MAX_VALUE;
        else
            widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;
        if (heightMode == MeasureSpec.UNSPECIFIED)
            heightSize = Integer.MAX_VALUE;
        else
            heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth, chosenHeight;

        if (heightMode == MeasureSpec.EXACTLY
                && widthMode == MeasureSpec.EXACTLY) {
            // both dimensions are fixed - use them as they are
            chosenWidth = widthSize;
            chosenHeight = heightSize;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            // width required by aspect ratio
            chosenHeight = heightSize;
            // Even with an exact height, the height is recomputed from the clamped width. For
            // example, an exact height of 100 with at most 350 in width gives 350 by 50.
            chosenWidth = (int) Math.min(widthSize, chosenHeight
                    * aspectRatio);
            chosenHeight = (int) (chosenWidth / aspectRatio);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            // height required by aspect ratio
            chosenWidth = widthSize;
            // For example, an exact width of 700 with at most 500 in height gives a height of
            // min(500, 100) = 100.
            chosenHeight = (int) Math.min(heightSize, chosenWidth
                    / aspectRatio);
            chosenWidth = (int) (chosenHeight * aspectRatio);
        } else {
            // both dimensions are free - decide winner by aspect ratio
            if (widthSize > heightSize * aspectRatio) {
                chosenHeight = heightSize;
                chosenWidth = (int) (chosenHeight * aspectRatio);
            } else {
                chosenWidth = widthSize;
                chosenHeight = (int) (chosenWidth / aspectRatio);
            }
        }
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction keeps the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // events for extra fingers reach the default branch.
        int eventType = event.getAction();
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                touchCount++;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                // other actions are consumed without redrawing
                return true;
        }
        invalidate();
        // Each touch sequence is consumed, so parent views never receive these events.
        return true;
    }

}
