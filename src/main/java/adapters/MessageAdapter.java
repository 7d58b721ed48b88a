/*
 * Binds messages to card rows and keeps a set of selected adapter positions for multi-select
 * actions such as delete. Taps go through RowClicks to whichever listener is set at that moment. A
 * listener calls toggleSelection, which flips one position and rebinds that row so its card colour
 * changes. The set holds positions, not messages, so the selection should be cleared whenever the
 * list is replaced.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.almaali.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import listeners.StudentClickListener;

import database.MessageEntity;

/**
 * Message rows with a selection set for deleting. In studentMode each row also shows the sender.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    public interface OnItemClickListener extends StudentClickListener {
    }

    private List<MessageEntity> messages;
    private final Context context;
    private final boolean studentMode;
    private final Set<Integer> selected = new HashSet<>();
    /**
     * One formatter is shared by every bind. Since the field is private, it is used only from
     * onBindViewHolder.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
    private OnItemClickListener clickListener;

    public MessageAdapter(List<MessageEntity> messages, Context context, Boolean studentMode) {
        this.messages = messages;
        this.context = context;
        // A null Boolean is read as false, so callers may pass an unset flag.
        this.studentMode = studentMode != null && studentMode;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void toggleSelection(int pos) {
        // Set.remove returns false when the position was absent, so one call either drops a
        // selected position or adds an unselected one.
        if (!selected.remove(pos)) {
            selected.add(pos);
        }
        notifyItemChanged(pos);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public List<Integer> getSelectedPositions() {
        // The set is copied and the copy sorted ascending, leaving the set itself untouched; for
        // example, selected {5, 1, 3} gives [1, 3, 5].
        List<Integer> positions = new ArrayList<>(selected);
        Collections.sort(positions);
        return positions;
    }

    public void clearSelection() {
        selected.clear();
        // Every row is rebound because any of them may have been highlighted.
        notifyDataSetChanged();
    }

    public MessageEntity getItem(int position) {
        return messages.get(position);
    }

    /**
     * Neither notifies nor resets the selection. Callers follow it with clearSelection or a notify
     * call.
     */
    public void setMessages(List<MessageEntity> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageEntity m = messages.get(position);
        holder.text.setText(m.messageText);
        // A message with no send time shows an empty time instead of text left over from a
        // recycled row.
        holder.time.setText(m.sentAt == null ? "" : timeFormat.format(m.sentAt));
        if (studentMode) {
            holder.sender.setText(m.senderName);
            holder.sender.setVisibility(View.VISIBLE);
        } else {
            holder.sender.setVisibility(View.GONE);
        }
        ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(context,
                selected.contains(position) ? R.color.selectedRow : R.color.rowCardBg));
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text, time, sender;

        ViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.TXT_MESSAGE);
            time = v.findViewById(R.id.TXT_TIME);
            sender = v.findViewById(R.id.TXT_SENDER);
            RowClicks.attach(this, () -> clickListener);
        }
    }
}
