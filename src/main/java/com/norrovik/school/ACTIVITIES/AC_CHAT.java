/*
 * Shows a list of messages or notifications from the local message DAO. The list is filtered by
 * the stored user key, the message type and either a sender id or a student id. Each observer
 * delivery goes to onMessagesLoaded or onStudentMessagesLoaded: the first one builds the adapter
 * and scrolls to the first unread item, and later ones only swap the data. A long press starts a
 * support ActionMode for multi-select. Its delete item opens a confirm dialog, and a confirmed
 * delete runs on a new thread, then finishes the mode on the UI thread. onResume and onPause
 * toggle IS_CHAT_STARTED in prefs.
 */
package com.norrovik.school.ACTIVITIES;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovik.almaali.R;
import com.norrovik.school.DB_ROOM.App_DB;

import java.util.List;

import adapters.MessageAdapter;
import database.MessageDao;
import database.MessageEntity;
import helpers.ItemSpacingDecoration;
import notifications.NotificationHelper;
import utils.DimenUtils;

public class AC_CHAT extends BaseActivity {

    /**
     * Built once in onCreate; its message depends on messageType, and its positive button starts
     * the background delete.
     */
    private AlertDialog.Builder deleteDialog;
    private LinearLayoutManager layoutManager;

    /**
     * Non-null only while a selection is active: onSelectionChanged creates it and
     * onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private MessageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Becomes true when a non-zero stu_id arrives, before the observer is registered, so
     * setupAdapter always passes the final value to MessageAdapter.
     */
    private Boolean studentMode = false;

    private final ActionModeCallback actionModeCallback = new ActionModeCallback();
    @Override
    protected int getLayoutId() {
        return R.layout.ac_chat;
    }

    @Override
    protected void onCreate(Bundle bd) {

        // Falls back to type 1, the notifications wording, when the extra is missing.
        byte messageType = getIntent().getByteExtra("message_type", (byte) 1);
        String sender_id = getIntent().getStringExtra("sender_id");
        String sender_name = getIntent().getStringExtra("sender_name");
        // 0 means no student filter; any other value switches to the per-student query.
        long stu_id = getIntent().getLongExtra("stu_id", 0);
        String stu_name = getIntent().getStringExtra("stu_name");

        toolbarTitle = sender_name;
        super.onCreate(bd);

        // Records which sender's list is open under CHAT_SENDER_ID.
        prefs.edit().putString("CHAT_SENDER_ID", sender_id).apply();

        if (stu_name != null)
            getSupportActionBar().setSubtitle(stu_name);

        deleteDialog = new AlertDialog.Builder(this);
        // type 1 holds notifications, any other type holds messages
        if (messageType == 1) {
            deleteDialog.setMessage("هل تريد بالتأكيد حذف الإشعارات المحددة ؟");
            ((TextView) findViewById(R.id.txt_no_data)).setText("لا توجد إشعارات");
        } else {
            deleteDialog.setMessage("هل تريد بالتأكيد حذف الرسائل المحددة ؟");
            ((TextView) findViewById(R.id.txt_no_data)).setText("لا توجد رسائل");
        }


        deleteDialog.setPositiveButton("نعم", (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i));
        deleteDialog.setNegativeButton("لا", null);

        try {
            recyclerView = findViewById(R.id.reyclerview_message_list);
            layoutManager = new LinearLayoutManager(this.getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);

            // "-1" is used as the key when no REF_USER_ID has been stored.
            String key = prefs.getString("REF_USER_ID", "-1");
            MessageDao messageDao = App_DB.getInstance(this.getApplicationContext()).messageDao();

            if (stu_id == 0) {
                // The observer is bound to this activity's lifecycle and is called with the
                // current rows, then again whenever the observed data changes.
                messageDao.getMessagesBySender(key, messageType, sender_id).observe(this, messageEntities -> onMessagesLoaded(messageEntities));

            } else {
                studentMode = true;
                messageDao.getMessagesByStudent(key, messageType, stu_id).observe(this, messageEntities -> onStudentMessagesLoaded(messageEntities));
            }
            // Clears the shown notifications once the list has been set up.
            NotificationHelper.clearNotifications(this.getApplicationContext());
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume, this keeps the flag true only while this screen is in the
        // foreground.
        prefs.edit().putBoolean("IS_CHAT_STARTED", false).apply();
    }
    @Override
    protected void onResume() {
        super.onResume();
        prefs.edit().putBoolean("IS_CHAT_STARTED", true).apply();
    }
    // scroll to the message right after the last one flagged 'y'
    private void scrollToUnread(List<MessageEntity> messageEntities) {
        // Example with flags [y,y,n,n]: lastIndex is 1, so it scrolls to 2, the first unread item.
        // With all three flagged [y,y,y]: indx 3 equals the size, so it scrolls to 2. With no 'y'
        // at all, lastIndex stays -1 and it scrolls to 0, the first item.
        int lastIndex = -1;
        // Scanning from the end means the first 'y' found is the last read item.
        for (int i = messageEntities.size() - 1; i >= 0; i--) {
            if (messageEntities.get(i).readFlag == 'y') {
                lastIndex = i;
                break;
            }
        }

        int indx = lastIndex + 1;

        if (indx == messageEntities.size()) {
            layoutManager.scrollToPosition(lastIndex);
        } else {
            layoutManager.scrollToPosition(indx);
        }
    }
    private void onSelectionChanged(int position) {
        // Created only when null. onDestroyActionMode sets it back to null, so the next long press creates
        // a fresh one.
        if (actionMode == null)
            actionMode = startSupportActionMode(actionModeCallback);
        // The close button is looked up by id on every selection change; mutate() keeps the color
        // filter from reaching other users of the same drawable.
        AppCompatImageView imgClose = findViewById(R.id.action_mode_close_button);
        Drawable drawable = imgClose.getDrawable();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.ActionModeCloseButtonColor), PorterDuff.Mode.SRC_ATOP);
        }

        updateSelectionTitle(position);
    }
    /**
     * Started on a new Thread by onDeleteConfirmed, keeping the DAO delete calls off the UI
     * thread.
     */
    Runnable deleteTask = () -> deleteSelectedMessages();

    private void showDeleteSuccess() {
        // finish() triggers onDestroyActionMode, which clears the adapter selection and resets
        // actionMode to null.
        actionMode.finish();
        Toast.makeText(this, "تمت عملية الحذف بنجاح", Toast.LENGTH_LONG).show();
    }

    private void deleteSelectedMessages() {
        List<Integer> positions = adapter.getSelectedPositions();

        MessageDao messageDao = App_DB.getInstance(this.getApplicationContext()).messageDao();
        // Each entity is fetched from the adapter by its selected position and deleted with its
        // own DAO call, walking the selection list from its end backwards.
        for (int i = positions.size() - 1; i >= 0; i--) {
            messageDao.delete(adapter.getItem(positions.get(i)));
        }

        // Hops back to the UI thread because finishing the action mode and showing a toast touch
        // views.
        runOnUiThread(() -> showDeleteSuccess());
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        new Thread(deleteTask).start();
    }

    /**
     * Only the first delivery builds the adapter and scrolls; later ones replace the data without
     * scrolling, so the user's position is kept.
     */
    private void onMessagesLoaded(List<MessageEntity> data) {
        if (adapter == null) {
            setupAdapter(data);
            scrollToUnread(data);
        } else {
            adapter.setMessages(data);
            adapter.notifyDataSetChanged();
        }

        // An empty result shows the no-data card, with text set in onCreate according to
        // messageType.
        if (adapter.getItemCount() == 0) {
            findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.card_no_data).setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as onMessagesLoaded, for the per-student query.
     */
    private void onStudentMessagesLoaded(List<MessageEntity> data) {
        if (adapter == null) {
            setupAdapter(data);
            scrollToUnread(data);
        } else {
            adapter.setMessages(data);
            adapter.notifyDataSetChanged();
        }
        if (adapter.getItemCount() == 0) {
            findViewById(R.id.card_no_data).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.card_no_data).setVisibility(View.GONE);
        }
    }

    private void updateSelectionTitle(int position) {
        // Tapping an already selected item unselects it; when the count reaches 0, the mode ends
        // instead of showing the title "0".
        adapter.toggleSelection(position);
        int selectionCount = adapter.getSelectedCount();
        if (selectionCount == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(selectionCount));
            // invalidate() calls onPrepareActionMode, which returns false, so the menu is left as
            // it is.
            actionMode.invalidate();
        }
    }

    private void setupAdapter(List<MessageEntity> result) {
        adapter = new MessageAdapter(result, this, studentMode);
        // 5 dp spacing on both sides; it is added only once because setupAdapter runs only while
        // adapter is null.
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(DimenUtils.dpToPx(this, 5), DimenUtils.dpToPx(this, 5));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // Plain taps do nothing until a long press has selected at least one item; after
                // that, each tap toggles selection.
                if (adapter.getSelectedCount() > 0) {
                    onSelectionChanged(pos);
                }
            }

            @Override
            public void onItemLongClick(View v, int pos) {
                onSelectionChanged(pos);
            }
        });
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Deletion starts only from the dialog's positive button, not from this menu
                    // tap.
                    deleteDialog.create().show();
                    return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            // The menu icons are tinted with the shared icon color as soon as the mode is created.
            DimenUtils.tintMenuIcons(menu, colors.iconColor);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs both for finish() calls and when the user closes the mode, so the selection is
            // always cleared with it.
            adapter.clearSelection();
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

    }
}
