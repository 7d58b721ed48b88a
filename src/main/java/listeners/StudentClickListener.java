package listeners;

import android.view.View;

public interface StudentClickListener {
    void onItemClick(View itemView, int position);

    void onItemLongClick(View itemView, int position);
}
