/*
 * RadioButton that paints itself in onDraw without calling super, so the standard radio indicator
 * is not drawn. A top-to-bottom gradient chosen by the checked state fills its bounds, the label
 * is drawn centred, and a black hairline outline frames it. The horizontal centre mX is refreshed
 * in onSizeChanged, which runs before drawing at a new size.
 */
package Controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedButton extends RadioButton {
    private final static float TEXT_SIZE = 16;

    public SegmentedButton(Context context) {
        super(context);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text = this.getText().toString();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(this.getTextSize());
        // The width of "x" at the current text size is the offset added below mid-height to place
        // the baseline.
        float xWidth = paint.measureText("x");
        paint.setTextAlign(Paint.Align.CENTER);

        // Checked draws a lighter gradient at alpha 120 with white text; unchecked draws a darker
        // gradient at alpha 200 with grey text.
        if(isChecked()) {

            GradientDrawable background = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0xffdcdcdc,0xff111111});

            background.setBounds(0, 0, getWidth(), getHeight());
            background.setAlpha(120);
            background.draw(canvas);
            paint.setColor(0xffffffff);
        }else {

            GradientDrawable background=new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0xffA5A5A5,0xff000000});

            background.setBounds(0, 0, getWidth(), getHeight());
            background.setAlpha(200);
            background.draw(canvas);
            paint.setColor(0xffcccccc);
        }

        // The height is halved in integers: with a height of 41 and an x width of 10, the baseline
        // is 20 + 10 = 30.
        float baseline = this.getHeight()/2 + xWidth;

        canvas.drawText(text, mX, baseline, paint);

        Paint paintb = new Paint();
        paintb.setColor(0xff000000);
        paintb.setStyle(Paint.Style.STROKE);

        Rect rect = new Rect(0,0, this.getWidth(), this.getHeight());
        canvas.drawRect(rect, paintb);
    }

    private float mX;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the new width is used as the drawText x with CENTER alignment; a width of 200 gives
        // mX = 100.
        mX=w*.5f;
    }

}
