/*
 * Lays out visible children in a grid of equal cells, each the size of the largest child, and
 * picks the number of columns that makes the horizontal and vertical gaps most nearly equal.
 * onMeasure stores maxChildWidth and maxChildHeight, which onLayout then reads, so layout depends
 * on a prior measure pass. Children with visibility GONE are skipped in every pass and take no
 * cell.
 */
package and.p2l.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DashboardLayout extends ViewGroup {
	
	/**
	 * Reset and recomputed on every onMeasure; onLayout reads them as the cell size.
	 */
	private int maxChildWidth = 0;
	private int maxChildHeight = 0;

	public DashboardLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DashboardLayout(final Context context, final AttributeSet attrs,
    		final int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
		maxChildWidth = 0;
		maxChildHeight = 0;
		
		// The first pass lets each child size itself under an AT_MOST bound to find the largest
		// width and height.
		final int childWidthSpec = (MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.AT_MOST));

		final int childHeightSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.AT_MOST);
		
		final int childCount = getChildCount();
		View child;
		
		for (int index = 0; index < childCount; ++index) {
			child = getChildAt(index);
			
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidthSpec, childHeightSpec);

				maxChildWidth = Math.max(maxChildWidth,
						child.getMeasuredWidth());

				maxChildHeight = Math.max(maxChildHeight,
						child.getMeasuredHeight());
			}
		}

		// The second pass forces every visible child to exactly the largest size, so all cells
		// match.
		final int childSizeWidthSpec = MeasureSpec.makeMeasureSpec(
				maxChildWidth, MeasureSpec.EXACTLY);
		final int childSizeHeightSpec = MeasureSpec.makeMeasureSpec(
				maxChildHeight, MeasureSpec.EXACTLY);

		for (int index = 0; index < childCount; ++index) {
			child = getChildAt(index);
			
			if (child.getVisibility() != View.GONE) {
				child.measure(childSizeWidthSpec, childSizeHeightSpec);
			}
		}
        
	    // The reported size is one cell's size, limited by the parent's constraints through
	    // resolveSize.
	    this.setMeasuredDimension(
	    		ViewGroup.resolveSize(maxChildWidth, widthMeasureSpec),
	    		ViewGroup.resolveSize(maxChildHeight, heightMeasureSpec));
    }
    
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		int width = r - l,
				height = b - t;
		int count = this.getChildCount();
		int numberOfView = 0;
		View child;
		
		for (int x = 0; x < count; ++x) {
			child = getChildAt(x);
			
			if (child.getVisibility() != View.GONE) {
				numberOfView += 1;
			}
		}

		if (numberOfView == 0) {
			return;
		}
		
		// delta starts at Integer.MAX_VALUE, so the one-column try is always kept as the baseline.
		// Example: 4 children of 100x100 in a 400x400 area. One column gives paddings of 150 and
		// 0, so delta is 150. Two columns give 66 and 66, so delta is 0. Three columns leave 2
		// empty cells and score 41*10=410, so the loop backs off to 2x2.
		int roots = numberOfView;
		int columns = 1;
		int rows = 0;
		int paddingHeight = 0;
		int paddingWidth = 0;
		int delta = Integer.MAX_VALUE;

		// add columns while the horizontal and vertical spacing get closer
		while (true) {
			// rows is the ceiling of roots/columns, for example 5 views in 2 columns gives 3 rows.
			rows = ((roots - 1) / columns) + 1;

			// Padding splits the free space into columns+1 gaps with integer division; it goes
			// negative when the cells do not fit and is clamped to 0 later.
			paddingWidth = (width - maxChildWidth * columns) / (columns + 1);
			paddingHeight = (height - maxChildHeight * rows) / (rows + 1);
			
			int cellCount = rows * columns;

			int nextDelta = Math.abs(paddingHeight - paddingWidth);

			// grids with empty cells are penalized
			if (cellCount != numberOfView) {
				nextDelta = nextDelta * 10;
			}

			if (nextDelta >= delta) {
				columns--;
				roots--;
				// With roots reduced by one, this gives the same rows as the formula at the top of
				// the loop for the restored column count.
				rows = (roots / columns) + 1;

				paddingWidth = (width - maxChildWidth * columns)
						/ (columns + 1);
				paddingHeight = (height - maxChildHeight * rows) / (rows + 1);

				break;
			}

			// One row means every view already sits side by side; more columns could only add
			// empty cells.
			if (rows == 1) {
				break;
			}

			columns++;
			delta = nextDelta;
		}
		
		paddingWidth = Math.max(0, paddingWidth);
		paddingHeight = Math.max(0, paddingHeight);

		// Cells grow to fill what the gaps leave; in the 2x2 example, (400-3*66)/2 = 101.
		int cellWidth = (width - (columns + 1) * paddingWidth) / columns;
		int cellHeight = (height - (rows + 1) * paddingHeight) / rows;

		int childIndex = 0; // index of the visible view to layout

		for (int index = 0; index < count; index++) {
			child = getChildAt(index);
			
			if (child.getVisibility() != View.GONE) {
				// Visible children fill the grid row by row, in child order.
				int row = childIndex / columns;
				int column = childIndex % columns;

				int left = cellWidth * column + (column + 1) * paddingWidth;
				int top = cellHeight * row + (row + 1) * paddingHeight;

				// With zero padding, the last column and the last row stretch to the right and
				// bottom edges (local coordinates, like left and top).
				child.layout(left, top,
						(paddingWidth == 0 && column == columns - 1) ?
								width
								: left + cellWidth,
						(paddingHeight == 0 && row == rows - 1) ?
								height
								: top + cellHeight);

				childIndex += 1;
			}
		}		
	}
}
