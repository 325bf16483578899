package it.zenreno.libs.supportutils.autogridlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import it.zenreno.libs.supportutils.R;

/**
 * A grid layout that automatically sets the column count depending on the
 * available width.
 * <p>
 * You can optionally specify how large the column width should be. If
 * no column width is specified, or if child widths have to be measured,
 * the widest visible child determines the column width.
 */
public class AutoGridLayout extends GridLayout {
    public final int columnWidth;
    public final boolean autoFitDisabled;
    public final boolean measureChildWidths;
    public final int defaultColumnCount;

    public AutoGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, it.zenreno.libs.supportutils.R.styleable.AutoGridLayout, 0, 0);
        try {
            // Attribute indices follow the order of the AutoGridLayout styleable; a missing column
            // width reads as 0, which means the widest child decides the column width.
            columnWidth = a.getDimensionPixelSize(R.styleable.AutoGridLayout_columnWidth, 0);
            autoFitDisabled = a.getBoolean(R.styleable.AutoGridLayout_disableAutoFit, false);
            measureChildWidths = a.getBoolean(R.styleable.AutoGridLayout_measureChildWidths, false);

            // Column count used while the available width is not known
            int[] columnCountAttr = new int[] {android.R.attr.columnCount};
            // The first TypedArray is recycled before a is reassigned; the second one is recycled
            // in the finally block.
            a.recycle();
            a = getContext().obtainStyledAttributes(attrs, columnCountAttr, 0, 0);
            // When no columnCount attribute is given, the fallback is 10 columns.
            defaultColumnCount = a.getInt(0, 10);
        } finally {
            a.recycle();
        }

        //Start with one column
        setColumnCount(1);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so children already have sizes, and the new column count
        // takes effect on the next layout pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);

        if (!autoFitDisabled){
            if (width > 0) {
                int maxItemSize = 0;
                // Children are measured only when their width drives the count, that is when
                // measuring is forced or no column width is set.
                if( measureChildWidths || columnWidth == 0) {
                    maxItemSize = getMaxChildWidth(widthMeasureSpec, heightMeasureSpec);
                }

                //Calculate columnCount
                int columnCount;
                int contentWidth = width - getPaddingRight() - getPaddingLeft();
                if(!measureChildWidths && columnWidth != 0){
                    // For example, 1080 px wide with 40 px total padding and a column width of 200
                    // gives 1040 / 200 = 5 columns; there is never less than 1.
                    columnCount = Math.max(1,contentWidth / columnWidth);
                } else {
                    // When there are no visible children, maxItemSize is 0, so this falls back to
                    // one column and avoids a division by zero.
                    columnCount = maxItemSize > 0 ? Math.max(1, contentWidth / maxItemSize) : 1;
                }

                //Set ColumnCount
                try {
                    // Exceptions from setColumnCount are swallowed, so the grid keeps its previous
                    // column count.
                    setColumnCount(columnCount);
                } catch (Exception ignored) {
                }
            } else {
                // An UNSPECIFIED or zero width spec lands here and uses the declared columnCount.
                setColumnCount(defaultColumnCount);
            }
        }
    }

    private int getMaxChildWidth(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildWidth = 0;

        // Adds about 1 dp per side around each child, rounded to pixels. At density 2.0 this is
        // (int)(2.5) * 2 = 4 px.
        final int gridGap = (int) (1.0f * getResources().getDisplayMetrics().density + 0.5f) * 2;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // GONE children take no space, so they do not widen the columns.
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth() + gridGap);
            }
        }
        return maxChildWidth;
    }

}
