/*
 * Binds stored chats to RecyclerView rows and forwards row taps and long presses to a listener.
 * The list is held by reference and read on every bind and count. Each holder asks RowClicks for
 * the current listener at click time, so the listener may be set before or after rows exist.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.almaali.R;

import java.util.List;

import listeners.StudentClickListener;

import database.ChatEntity;

/**
 * Chat list rows: sender name, last message and an unread counter shown only when above zero.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * Adds nothing to StudentClickListener. It receives the adapter position, which getItem turns
     * back into a chat.
     */
    public interface ItemClickListener extends StudentClickListener {
    }

    private List<ChatEntity> data;
    private ItemClickListener clickListener;

    public ChatAdapter(List<ChatEntity> data) {
        this.data = data;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ChatEntity getItem(int position) {
        return data.get(position);
    }

    /**
     * Swaps the list without notifying RecyclerView, so the caller must call a notify method
     * afterwards or the rows stay stale.
     */
    public void setData(List<ChatEntity> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatEntity chat = data.get(position);
        holder.name.setText(chat.senderName);
        // A null message and an empty one are treated alike, and the text is also cleared so a
        // recycled row keeps no old message.
        boolean hasLast = chat.lastMessage != null && chat.lastMessage.length() > 0;
        holder.lastMessage.setText(hasLast ? chat.lastMessage : "");
        holder.lastMessage.setVisibility(hasLast ? View.VISIBLE : View.GONE);
        // A count of zero or less hides the badge. The else branch must reset visibility because
        // holders are reused across chats.
        if (chat.unreadCount > 0) {
            holder.unread.setText(String.valueOf(chat.unreadCount));
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, lastMessage, unread;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.TXT_NAME);
            lastMessage = v.findViewById(R.id.TXT_LAST);
            unread = v.findViewById(R.id.TXT_UNREAD);
            RowClicks.attach(this, () -> clickListener);
        }
    }
}
