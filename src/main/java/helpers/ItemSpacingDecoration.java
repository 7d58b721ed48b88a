/*
 * RecyclerView decoration that applies equal padding on all four sides of each item and a separate
 * bottom offset on the final item.
 */
package helpers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts space around every item, and extra space after the last one so a floating button does not
 * cover it.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int lastSpace;

    public ItemSpacingDecoration(int space, int lastSpace) {
        this.space = space;
        this.lastSpace = lastSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adjacent items each contribute space, so the visible gap is twice that value: 8 px gives
        // a 16 px gap.
        outRect.set(space, space, space, space);
        // Only the last adapter position swaps its bottom for lastSpace; its other three sides
        // keep space.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.bottom = lastSpace;
        }
    }
}
