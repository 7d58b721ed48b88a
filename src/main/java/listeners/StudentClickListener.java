/*
 * Callback through which a list adapter reports the touched row's view and adapter position, with
 * taps and long presses kept separate.
 */
package listeners;

import android.view.View;

/**
 * A row's tap and long press with its position; the chat and message rows use the same shape.
 */
public interface StudentClickListener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);
}
