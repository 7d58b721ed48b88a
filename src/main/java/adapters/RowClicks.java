/*
 * Wires the tap and long press on a holder's row view. attach is called once per holder, from its
 * constructor.
 */
package adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.Supplier;

import listeners.StudentClickListener;

/**
 * Sends a row's tap and long press, with its position, to the listener its adapter holds at that
 * moment; a long press is always consumed.
 */
final class RowClicks {

    private RowClicks() {
    }

    /**
     * The Supplier is read on every event, so a listener set after the rows exist still gets
     * clicks. An event is dropped while the position is NO_POSITION, as happens when a row is
     * being removed or before layout.
     */
    static void attach(RecyclerView.ViewHolder holder, Supplier<? extends StudentClickListener> listener) {
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener.get() != null && pos != RecyclerView.NO_POSITION) {
                listener.get().onItemClick(view, pos);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            int pos = holder.getBindingAdapterPosition();
            if (listener.get() != null && pos != RecyclerView.NO_POSITION) {
                listener.get().onItemLongClick(view, pos);
            }
            return true;
        });
    }
}
