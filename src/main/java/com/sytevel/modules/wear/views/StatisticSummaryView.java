/*
 * Draws a square, round chart with one slice per name in the months_array resource. Each
 * ProgressionEntry goes into slice e.index as zero to five concentric arc bars sized from its
 * percent. The entry with the highest value is drawn yellow with all five bars.
 * setStatisticSummaryList works out that top slice, the year range and the slice labels, and
 * onDraw reads them. The ring radii are only known after a draw, and the slice hit test depends on
 * them. onMeasure makes the height equal to the width so a single centre and radius fit both axes.
 */
package com.sytevel.modules.wear.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.sytevel.models.wear.ProgressionEntry;
import com.sytevel.modules.wear.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StatisticSummaryView extends View
{

    private final String TAG = "StatisticSummaryView";
    private String[] sliceNames;
    /**
     * The untouched names from the resource. sliceNames is a copy of these in which some labels
     * carry a year suffix.
     */
    private String[] sliceNamesOrig;

    private final int MAX_BARS = 5;
    /**
     * init replaces 12 with the length of the resource array.
     */
    private int maxSlices = 12;

    private Paint paintWhite;
    private Paint strokeYellow;
    private Paint fillBlack;
    private Paint strokeBlue;
    private Paint paintStat;
    private Paint paintDesc;
    /**
     * Both radii are set in onDraw. drawStatBars and getSliceClicked use innerCircleRadius, so
     * they see the value from the last draw.
     */
    private float innerCircleRadius;
    private float outerCircleRadius;
    private String title;
    private List<ProgressionEntry> stats;
    /**
     * The e.index of the entry with the largest value. It stays 0 when the list is null or no
     * value is above 0.
     */
    private int topIndex;
    private int maxYear, minYear;
    private Paint strokeBlackThin;
    private Paint strokeBlackThick;

    public StatisticSummaryView(Context context)
    {
        super(context);
        init();
    }

    public StatisticSummaryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public StatisticSummaryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void setTitle(String s)
    {
        title = s;
    }

    public void setStatisticSummaryList(List<ProgressionEntry> s)
    {
        stats = s;
        // Suffixes of an earlier list are dropped.
        sliceNames = Arrays.copyOf(sliceNamesOrig, sliceNamesOrig.length);

        topIndex = 0;

        if (stats != null)
        {
            // Because the comparison is strict, only positive values set topIndex and ties keep
            // the first. For example, values 3, 5, 5 at indexes 0, 1, 2 give topIndex 1.
            double max = 0;

            Calendar cal = Calendar.getInstance();
            // Sentinels chosen so that the first entry's year replaces both.
            minYear = 99999;
            maxYear = 0;

            for (ProgressionEntry e : s)
            {
                if (e.value > max)
                {
                    topIndex = e.index;
                    max = e.value;
                }
                cal.setTimeInMillis(e.date);

                int curYear = cal.get(Calendar.YEAR);
                minYear = Math.min(curYear, minYear);
                maxYear = Math.max(curYear, maxYear);
            }

            for (ProgressionEntry e : s)
            {
                cal.setTimeInMillis(e.date);
                int curYear = cal.get(Calendar.YEAR);
                // An entry dated in maxYear gets the label "L, yy", where L is its name and yy is
                // curYear - 2000. Other entries keep the plain name. When every date falls in one
                // year, every slice that has an entry is suffixed.
                sliceNames[e.index] = curYear == maxYear ?  sliceNamesOrig[e.index] + ", " +
                        (curYear - 2000) :
                        sliceNamesOrig[e.index];
            }
        }

        // Schedules onDraw so the new bars and labels appear.
        invalidate();
    }

    public void refresh()
    {
        invalidate();
    }

    private void init()
    {
        // Multiplying by density turns the stroke widths and text sizes below from dp into pixels.
        float scale = getResources().getDisplayMetrics().density;

        strokeBlackThick = new Paint();
        strokeBlackThick.setStyle(Paint.Style.STROKE);
        strokeBlackThick.setStrokeWidth(14.666667f * scale);
        strokeBlackThick.setColor(Color.BLACK);

        // An OUTER blur of radius 10 adds a glow only outside the thick ring's stroke.
        BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER);
        strokeBlackThick.setMaskFilter( blurFilter );

        strokeBlackThin = new Paint();
        strokeBlackThin.setStyle(Paint.Style.STROKE);
        strokeBlackThin.setStrokeWidth(7.3333335f * scale);
        strokeBlackThin.setColor(Color.BLACK);
        
        strokeBlue = new Paint();
        strokeBlue.setStyle(Paint.Style.STROKE);
        strokeBlue.setStrokeWidth(7.3333335f * scale);
        strokeBlue.setAntiAlias(true);
        strokeBlue.setColor(getResources().getColor(R.color.wear_blue));

        strokeYellow = new Paint();
        strokeYellow.setStyle(Paint.Style.STROKE);
        strokeYellow.setStrokeWidth(7.3333335f * scale);
        strokeYellow.setAntiAlias(true);
        strokeYellow.setColor(getResources().getColor(R.color.trace_yellow));
        paintWhite = new Paint();
        paintWhite.setTextAlign(Paint.Align.CENTER);
        paintWhite.setAntiAlias(true);
        paintWhite.setColor(getResources().getColor(R.color.wear_light));

        paintStat = new Paint();
        paintStat.setTextAlign(Paint.Align.CENTER);
        paintStat.setAntiAlias(true);
        paintStat.setTextSize(12f * scale);
        paintStat.setColor(getResources().getColor(R.color.wear_blue));

        paintDesc = new Paint();
        paintDesc.setTextAlign(Paint.Align.CENTER);
        paintDesc.setAntiAlias(true);
        paintDesc.setTextSize(9.333333f * scale);
        paintDesc.setColor(getResources().getColor(R.color.wear_light));
        
        fillBlack = new Paint();
        fillBlack.setStyle(Paint.Style.FILL);
        fillBlack.setColor(Color.BLACK);

        // The slice count follows the resource array, and every angle is derived from it.
        sliceNamesOrig = getResources().getStringArray(R.array.months_array);
        sliceNames = Arrays.copyOf(sliceNamesOrig, sliceNamesOrig.length);
        maxSlices = sliceNames.length;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Log.d(TAG, "onDraw");
        super.onDraw(canvas);


        // For example, 12 slices give 30 degrees each.
        float degreesPerSlice = 360f/maxSlices;

        int posX = getWidth() / 2;
        int posY = getHeight() / 2;

        // The ring's radius is inset by half the stroke width so the whole stroke stays inside the
        // view.
        outerCircleRadius = getWidth()/2f - strokeBlackThick.getStrokeWidth()/2;

        canvas.drawCircle(posX, posY, outerCircleRadius, strokeBlackThick);

        // The hole's radius is tied to the view size. For example, a width of 320 gives posX 160
        // and a radius of about 59.3.
        innerCircleRadius = posX / 2.7f;

        //this is needed to create the donut shape
        canvas.drawCircle(posX, posY, innerCircleRadius, fillBlack);

        if (stats != null)
        {
            // At most maxSlices entries are drawn, taken in list order. Each one lands in slice
            // e.index, not in the slice at its position in the list.
            int numberToDraw = Math.min(maxSlices, stats.size());
            for (int k = 0; k < numberToDraw; k++)
            {
                ProgressionEntry e = stats.get(k);
                int bars = percentageToBars((float)e.percent);
                drawStatBars(canvas, bars, e.index);
            }
        }

        // The divider wedges are drawn after the bars, so their black lines sit over the bar ends.
        // A start of 270 degrees is the top of the circle, since canvas angles run clockwise from
        // three o'clock.
        for(int i = 0; i < maxSlices; i++)
            canvas.drawArc(new RectF(0,0,getWidth(),getHeight()), 270f + i * degreesPerSlice, degreesPerSlice, true, strokeBlackThin);
        for(int i = 0; i < maxSlices; i++)
            drawSliceLabel(canvas, sliceNames[i], i);

        if (title != null){
            drawMultiLineString(canvas, paintStat, title, posX, posY);

            if (stats != null && !stats.isEmpty())
            {
                String dates;
                // A span of years shows as "minYear-yy" with a two-digit end year. A single year
                // shows as the full year.
                if (minYear != maxYear)
                {
                    dates = minYear + "-" + (maxYear - 2000);
                }
                else
                {
                    dates = minYear + "";
                }
                Rect r = new Rect();
                paintDesc.getTextBounds(dates, 0, dates.length(), r);

                // The range is placed one text height plus 5 px below the centre, under the title.
                canvas.drawText(dates, posX, posY + r.height() + 5, paintDesc);
            }

        }
    }

    /**
     * The first pass adds up the line heights as a negative offset, and the correction after it
     * adds back one line, using the last line's height. For three lines of height 10 the offset is
     * -20, so the baselines fall at posY-20, posY-10 and posY.
     */
    private void drawMultiLineString(Canvas canvas, Paint p, String text, int posX, int posY)
    {
        Rect bounds = new Rect();
        String lines[] = text.split("\n");

        int linesVOffset = 0;
        for (int k = 0; k < lines.length; k++)
        {
            p.getTextBounds(lines[k], 0, lines[k].length(), bounds);
            linesVOffset -= bounds.height();
        }
        linesVOffset += bounds.height();

        for (int k = 0; k < lines.length; k++)
        {
            canvas.drawText(lines[k], posX, posY + linesVOffset, p);
            p.getTextBounds(lines[k], 0, lines[k].length(), bounds);
            linesVOffset += bounds.height();
        }
    }

    /**
     * The percent is capped at 100, then divided by 20 and truncated. So 59 gives 2, 100 gives 5
     * and 19.9 gives 0. A negative percent gives 0 or less, which drawStatBars clamps to 0.
     */
    private int percentageToBars(float percentage)
    {
        float translated = Math.min(percentage, 100f);
        return (int)(translated / 20);
    }

    private void drawStatBars(Canvas canvas, int bars, int i)
    {
        int posX = getWidth() / 2;
        int posY = getHeight() / 2;
        float degreesPerSlice = 360f/maxSlices;
        // The bar count is clamped to the range 0 to MAX_BARS.
        int usedBars = Math.max(Math.min(bars, MAX_BARS), 0);

        float strokeWidth = strokeBlue.getStrokeWidth();
        float gapBetweenBars = strokeWidth/2;
        float barRadius = innerCircleRadius;
        Paint strokePaint = strokeBlue;

        // The top slice always shows all five bars in yellow, whatever its percent.
        if (i == topIndex)
        {
            usedBars = MAX_BARS;
            strokePaint = strokeYellow;
        }

        // The radius first steps half a stroke to the bar's centre line, then half a stroke plus
        // the gap past it. With stroke width w, centre lines fall at inner+0.5w, inner+2w,
        // inner+3.5w and so on, which leaves a gap of w/2 between bars.
        for (int k = 1; k <= usedBars; k++)
        {
            barRadius += (strokeWidth / 2f);

            // Passing false for useCenter draws only the arc stroke, with no lines to the centre.
            canvas.drawArc(new RectF(posX-barRadius,
                            posY-barRadius,
                            posX+barRadius,
                            posY+barRadius),
                    270f + i * degreesPerSlice,
                    degreesPerSlice,
                    false,
                    strokePaint);

            barRadius += (strokeWidth / 2f + gapBetweenBars);
        }
    }

    private void drawSliceLabel(Canvas canvas, String text, int slice){
        int posX = getWidth() / 2; //Can not allways use getWidth()/2 as center, this only works if view is square
        int posY = getHeight() / 2;
        float degreesPerSlice = 360f/maxSlices;

        Rect bound = new Rect();
        paintWhite.getTextBounds(text, 0, text.length(), bound);
        // Labels sit on a circle one text height plus 5 px inside the view edge. paintWhite is
        // centre-aligned, so each label is centred along its slice's arc.
        float radius = getWidth()/2 - bound.height() - 5;

        Path textPath = new Path();

        textPath.addArc(new RectF(posX-radius, posY-radius, posX+radius, posY+radius),
                (270f + slice * degreesPerSlice), degreesPerSlice);

        canvas.drawTextOnPath(text, textPath, 0,0, paintWhite);

    }

    /**
     * Returns -1 for a point inside the inner circle or for one that matches no slice. Angles come
     * from getAngle, which runs counterclockwise from three o'clock, while slices run clockwise
     * from the top. With 12 slices, slice 0 matches angles above 60 up to 90.
     */
    private int getSliceClicked(int x, int y){
        Path p = new Path();
        p.addCircle(getWidth()/2 ,getHeight()/2 , innerCircleRadius, Path.Direction.CW);
        if(!containsPoint(p, x, y)){
            float degreesPerSlice = 360f/maxSlices;
            for(int i = 0; i< maxSlices; i++){
                double angle = getAngle(getWidth()/2, getHeight()/2, x, y);
                Log.d(TAG, "angle = " + angle);
                double parentStartAngle = 90-(i*degreesPerSlice);
                double parentEndAngle = 90-((i+1)*degreesPerSlice);
                if(parentStartAngle > 0 && parentEndAngle < 0) {
                    if(angle <= parentStartAngle && angle < 360+parentEndAngle)
                        return i;
                } else {
                    if(parentStartAngle < 0)
                        parentStartAngle = 360 + parentStartAngle;
                    if(parentEndAngle < 0)
                        parentEndAngle = 360 + parentEndAngle;
                    if(angle <= parentStartAngle && angle > parentEndAngle)
                        return i;
                }
            }

            Log.d(TAG, "no zones found");
            return -1;
        } else {
            Log.d(TAG, "inner circle clicked");
            return -1;
        }

    }

    /**
     * Turns the path into a Region clipped to the path's bounds, then tests whether the pixel (x,
     * y) lies inside it.
     */
    private Boolean containsPoint(Path p, int x, int y) {
        RectF r = new RectF();
        p.computeBounds(r, true);
        Region re = new Region();
        //You can performance optimize by not calculating Rect region everytime,
        //but this requires a new object
        re.setPath(p, new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));
        return re.contains(x, y);
    }

    /**
     * Returns the angle of (x2, y2) around (x1, y1) in degrees from 0 to 360, counted
     * counterclockwise from three o'clock. y1 - y2 flips the downward screen y axis. The added PI
     * and 180 degrees total 360, so the modulo only maps the result into range. A point straight
     * below the centre gives 270.
     */
    public double getAngle( float x1, float y1, float x2, float y2 ){

        double rad =   Math.atan2( ( y1 - y2 ), ( x2 - x1 )  ) + Math.PI ;
        return (rad * 180 / Math.PI + 180)%360;
    }

    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // The measured width becomes both dimensions, so the centre at getWidth()/2 and the radii
        // built from the width match vertically too.
        int curSquareDim = getMeasuredWidth();

        setMeasuredDimension(curSquareDim,curSquareDim);
    }
}
