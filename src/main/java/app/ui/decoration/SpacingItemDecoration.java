/*
 * Computes the spacing RecyclerView places around each item, for grid and linear layout managers,
 * from one shared ItemSpacing value. For a grid it works out the item's span position and whether
 * it sits in the first or last line, then spreads the gaps and outer margins evenly over every
 * item of a line. For a linear list only the first and last items get the outer margin. Other
 * layout managers leave outRect untouched.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read on every offset query; when null, each item gets an empty rectangle, meaning no spacing
     * at all.
     */
    public ItemSpacing spacing;

    /**
     * A non-static inner class, so it must be created through a decoration instance, as
     * decoration.new ItemSpacing(...). Its values go straight into outRect, so they are pixels.
     */
    public class ItemSpacing {
        /**
         * Each spacing is a gap between neighbouring items, split in half per side in the first
         * and last line logic; each margin is the outer edge of the whole list.
         */
        public final int columnSpacing;
        public final int rowSpacing;
        public final int horizontalMargin;
        public final int verticalMargin;

        public ItemSpacing(int columnSpacing, int rowSpacing, int horizontalMargin,
                           int verticalMargin) {
            this.columnSpacing = columnSpacing;
            this.rowSpacing = rowSpacing;
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent,
                               RecyclerView.State state) {
        if (parent.getLayoutManager() == null) {
            // throw null raises a NullPointerException, so a RecyclerView with no layout manager
            // fails here.
            throw null;
        }
        parent.getChildViewHolder(child).getItemViewType();
        if (spacing == null) {
            outRect.setEmpty();
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int childPosition = parent.getChildAdapterPosition(child);
        // An item being removed has no adapter position; outRect is then left as passed in.
        if (childPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = parent.getAdapter().getItemCount();
        if (layoutManager == null) {
            return;
        }
        // GridLayoutManager extends LinearLayoutManager, so the grid test has to come first or
        // grids would take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager lm = (GridLayoutManager) layoutManager;
            int orientation = lm.getOrientation();
            int spans = lm.getSpanCount();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = lm.getSpanSizeLookup();

            int spanIndex = spanSizeLookup.getSpanIndex(childPosition, spans);
            int spanSize = spanSizeLookup.getSpanSize(childPosition);
            int itemsPerLine = spans / spanSize;
            int line = spanIndex / spanSize;

            // total cross-axis offset shared by every item of a line
            float width = orientation == RecyclerView.VERTICAL
                    ? (float) (spacing.columnSpacing * (itemsPerLine - 1) +
                    2 * spacing.horizontalMargin) / itemsPerLine
                    : (float) (spacing.rowSpacing * (itemsPerLine - 1) +
                    2 * spacing.verticalMargin) / itemsPerLine;

            // the item lies in the first row if all items up to it fit into one row
            boolean beginRow = true;
            // Example with 3 spans of size 1: for item 2 the sum reaches 3, which still fits, so
            // it is in the first row; for item 3 it reaches 4 and the loop stops.
            int sum = 0;
            for (int i = 0; i <= childPosition; i++) {
                sum += spanSizeLookup.getSpanSize(i);
                if (sum > spans) {
                    beginRow = false;
                    break;
                }
            }
            int column = spanIndex;
            boolean beginColumn = column == 0;
            // the item lies in the last row if the items from it to the end fit into its row
            boolean endRow = true;
            // Sums spans backwards from the last item; once they pass the span count, more than
            // one row follows, so the item cannot be in the last row.
            int endSpan = 0;
            for (int i = itemCount - 1; i >= childPosition; i--) {
                endSpan += spanSizeLookup.getSpanSize(i);
                if (endSpan > spans) {
                    endRow = false;
                    break;
                }
            }
            if (endRow) {
                // Example with 3 spans, 5 items of size 1: for item 2, endSpan is 3 and rowSpan is
                // 3, so 3 - 1 + 3 = 5 > 3 and it is not last; for item 3, endSpan 2 and rowSpan 1
                // give 2 <= 3, so it is.
                int rowSpan = 0;
                for (int i = 0; i <= childPosition; i++) {
                    rowSpan += spanSizeLookup.getSpanSize(i);
                    if (rowSpan > spans) {
                        rowSpan -= spans;
                    }
                }
                endRow = endSpan - spanSizeLookup.getSpanSize(childPosition) + rowSpan <= spans;
            }
            boolean endColumn = column + spanSize == spans;

            float left, right, top, bottom;
            if (orientation == RecyclerView.VERTICAL) {
                // Integer halving drops an odd pixel: a rowSpacing of 9 gives 4 on each side.
                int height = spacing.rowSpacing / 2;
                top = beginRow ? spacing.verticalMargin : height;
                bottom = endRow ? spacing.verticalMargin : height;
                if (itemsPerLine == 1) {
                    left = spacing.horizontalMargin;
                    right = left;
                } else {
                    left = spacing.horizontalMargin + (width - spacing.horizontalMargin - spacing.horizontalMargin) * line / (itemsPerLine - 1);
                    right = width - left;
                }

            } else {
                // In a horizontal grid the first and last row flags set left and right. The cross
                // axis uses verticalMargin and the width computed from rowSpacing.
                int width2 = spacing.columnSpacing / 2;
                left = beginRow ? spacing.horizontalMargin : width2;
                right = endRow ? spacing.horizontalMargin : width2;
                if (itemsPerLine == 1) {
                    top = spacing.verticalMargin;
                    bottom = top;
                } else {
                    top = spacing.verticalMargin + (width - spacing.verticalMargin - spacing.verticalMargin) * line / (itemsPerLine - 1);
                    bottom = width - top;
                }
            }

            // The casts truncate: a share of 16/3 becomes 5.
            outRect.set((int) left, (int) top, (int) right, (int) bottom);

        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager lm = (LinearLayoutManager) layoutManager;
            // A one-item list takes the first-item branch, so its far end gets half a spacing
            // rather than the margin.
            if (lm.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                if (childPosition == 0) {
                    outRect.set(spacing.horizontalMargin, spacing.verticalMargin,
                            spacing.columnSpacing / 2, spacing.verticalMargin);
                } else if (childPosition == itemCount - 1) {
                    outRect.set(spacing.columnSpacing / 2, spacing.verticalMargin,
                            spacing.horizontalMargin, spacing.verticalMargin);
                } else {
                    outRect.set(spacing.columnSpacing / 2, spacing.verticalMargin,
                            spacing.columnSpacing / 2, spacing.verticalMargin);
                }
            } else {
                // In a vertical list every item keeps the horizontal margin on both sides; only
                // the first item's top and the last item's bottom use verticalMargin.
                if (childPosition == 0) {
                    outRect.set(spacing.horizontalMargin, spacing.verticalMargin,
                            spacing.horizontalMargin, spacing.rowSpacing / 2);
                } else if (childPosition == itemCount - 1) {
                    outRect.set(spacing.horizontalMargin, spacing.rowSpacing / 2,
                            spacing.horizontalMargin, spacing.verticalMargin);
                } else {
                    outRect.set(spacing.horizontalMargin, spacing.rowSpacing / 2,
                            spacing.horizontalMargin, spacing.rowSpacing / 2);
                }
            }
        }
    }
}
