/*
 * Draws list dividers for a RecyclerView using the theme's android listDivider drawable.
 * getItemOffsets reserves room after every item except the last: below it in a vertical list, or
 * to its right in a horizontal one. onDraw then paints into that room. drawHorizontal lays lines
 * under the children of a vertical list, and drawVertical lays bars beside the children of a
 * horizontal list. setOrientation validates the orientation, and both paths read it.
 */
package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvenia.controller.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    /**
     * Extra pixels added to the divider's thickness in vertical lists, both in the reserved gap
     * and in the drawn bounds. The constructor sets it from 0 dp, so it is 0.
     */
    public int dividerOffset = 0;
    public int orientation;
    public Context context;


    public DividerItemDecoration(Context context, int orientation) {
        this.context = context;
        // Reads listDivider from the current theme and recycles the TypedArray once the drawable
        // is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        setOrientation(orientation);
        dividerOffset = dpToPx(0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The last adapter item gets no gap, so no divider space trails the list.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight() + dividerOffset);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Each bar starts just past the child's right margin and is as wide as the divider's
            // intrinsic width. It spans the parent's height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Lines are inset 20 dp from each padded edge. On a 1080 px wide list at density 3 with no
        // padding, left is 60 and right is 1020.
        final int left = parent.getPaddingLeft() + dpToPx(20);
        final int right = parent.getWidth() - (parent.getPaddingRight() + dpToPx(20));

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Matches getItemOffsets: no line is drawn under the last item, where no space was
            // reserved.
            if (parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight() + dividerOffset;
            divider.setBounds(left, top, right, bottom);
            TypedValue typedValue = new TypedValue();
            // The theme's dividerColor is resolved for every drawn child. SRC mode then paints the
            // divider entirely in that colour, whatever its own pixels are.
            context.getTheme().resolveAttribute(R.attr.dividerColor, typedValue, true);
            divider.setColorFilter(typedValue.data, PorterDuff.Mode.SRC);
            divider.draw(c);
        }
    }

    public void setOrientation(int orientation) {
        // Only the two RecyclerView orientation constants are accepted. Any other value throws
        // before the field changes.
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
