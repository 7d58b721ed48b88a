/*
 * Lists the current user's chats from the local Room database and keeps the list in sync through a
 * LiveData query. A swipe-to-refresh posts a request to the server for messages newer than the
 * last stored id. Each returned message is stored on a background thread, and its chat row is
 * created or has its unread count raised, which in turn redraws the list. A long press opens a
 * bottom sheet whose delete row asks for confirmation and then removes that chat and its messages.
 * The per-message instance fields and selectedChat pass state between these steps, so they must
 * run in the order shown.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norrovik.almaali.R;
import com.norrovik.school.ACTIVITIES.AC_CHAT;
import com.norrovik.school.DB_ROOM.App_DB;

import adapters.ChatAdapter;
import helpers.ItemSpacingDecoration;
import helpers.RequestQueueManager;
import database.ChatDao;
import database.ChatEntity;
import database.MessageDao;
import database.MessageEntity;
import utils.DimenUtils;
import badges.BadgeHelper;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesFragment   extends Fragment {



    public MessagesFragment() {
    }

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    RecyclerView recyclerView;
    ChatAdapter chatAdapter ;
    MessageDao messageDao;
    ChatDao chatDao;
    BottomSheetDialog bottomSheet;
    View bottomSheetView;
    AlertDialog.Builder confirmDialogBuilder ;
    SharedPreferences prefs ;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set by a row's long press and read by the delete dialog text and the background deletion; it
     * stays null until the first long press.
     */
    ChatEntity selectedChat = null;
    LiveData<List<ChatEntity>> chats;
    /**
     * Read from preferences under REF_USER_ID, with "-1" when none is stored. It filters incoming
     * messages and drives the badge count, and observeChats replaces it when the user changes.
     */
    String refUserId ="";
    /**
     * Sent as last_message_id; it defaults to "0" when preferences hold no value, and after each
     * processed response it is reloaded from the database.
     */
    private String lastMessageId ="";
    /**
     * readFlag and the fields below hold one parsed message at a time. processFetchedMessages
     * fills them for each item, and saveReceivedMessage reads them inside the transaction, so the
     * values only mean something between those two calls.
     */
    private char readFlag = 'f';
    private Date messageTime;
    private Date messageDate;
    private String messageId;
    private byte messageType;
    private String senderId;
    private String receiverId;
    private String messageText;
    private String senderName;
    private String tokenId;
    private String senderRole;
    private String studentId;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_messages_list, container, false);

        try {

            swipeRefresh = view.findViewById(R.id.swipeToRefresh);
            swipeRefresh.setOnRefreshListener(this::refreshMessages);
            swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

            // prefs is already set because onCreate runs before onCreateView.
            refUserId = prefs.getString("REF_USER_ID", "-1") ;

            confirmDialogBuilder = new AlertDialog.Builder(getContext());
            // The positive button starts deleteChatAsync; the negative button has no listener, so
            // it only closes the dialog.
            confirmDialogBuilder.setPositiveButton("نعم", (dialog, which) -> onDeleteConfirmed(dialog,which));
            confirmDialogBuilder.setNegativeButton("لا", null);

            recyclerView = view.findViewById(R.id.RV);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ItemSpacingDecoration spacingDecoration = new ItemSpacingDecoration(DimenUtils.dpToPx(getContext(), 5.0F), DimenUtils.dpToPx(getContext(), 40.0F));
            recyclerView.addItemDecoration(spacingDecoration);

            // Built once per view; its delete row is wired in displayChats on the first data
            // delivery.
            bottomSheet = new BottomSheetDialog(requireContext());
            bottomSheetView = requireActivity().getLayoutInflater().inflate(R.layout.bs_messages_main, null);
            bottomSheet.setContentView(bottomSheetView);


            // The stored user id serves as both arguments. isUserChanged is false because
            // onDestroyView already dropped the observers from the previous view.
            this.observeChats(refUserId,refUserId,false);



        }catch(Exception ex){}

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view observes anew (onCreateView).
        if (chats != null)
            chats.removeObservers(requireActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending refresh so its callbacks, which use the view, are never delivered
        // after the fragment is gone.
        RequestQueueManager.getInstance(requireContext().getApplicationContext()).cancelAll("ONLINE_NOTIFICATION11");
    }


    /**
     * Called once per view, when its adapter is created, so each listener is attached a single time.
     */
    void setupAdapterListeners() {
        // set item click listener
        chatAdapter.setItemClickListener(new ChatAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try
                {
                    // The chat screen receives the chat type, sender id and sender name of the
                    // tapped row.
                    Intent i = new Intent (getContext(), AC_CHAT.class);
                    ChatEntity chatEntity = chatAdapter.getItem(position);
                    i.putExtra("message_type",  chatEntity.messageType) ;
                    i.putExtra("sender_id",  chatEntity.senderId) ;
                    i.putExtra("sender_name", chatEntity.senderName) ;
                    requireContext().startActivity(i);
                }catch(Exception ex){}
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Remembers the row so the bottom sheet's delete action knows which chat to
                // remove.
                selectedChat = chatAdapter.getItem(position);
                bottomSheet.show();
            }
        });
    }


    void refreshMessages()
    {
        try {

            // Hides the empty-state card during loading; onFetchError or updateEmptyState shows it
            // again if the list is still empty.
            requireView().findViewById(R.id.card_no_data).setVisibility(View.GONE);
            swipeRefresh.setRefreshing(true);
            // Re-read so a user id changed in preferences applies to this fetch.
            refUserId = prefs.getString("REF_USER_ID", "-1") ;
            this.fetchNewMessages(refUserId);
        }
        catch(Exception ex)
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * When isUserChanged is true, observers on the previous user's chat list, the one observed last
     * here, are removed first. The activity is the lifecycle owner, so observing stops when the
     * activity is destroyed, or the view is (onDestroyView).
     */
    public void observeChats(String messageReceiver, String userId, boolean isUserChanged) {

        if (isUserChanged) {
            refUserId = userId;
            if (chats != null)
                chats.removeObservers(requireActivity());
        }

        // Only chats of type 2 are listed, the same type that processFetchedMessages assigns to
        // every fetched message.
        chats = chatDao.getChats(userId, (byte) 2);
        chats.observe(requireActivity(), data -> {
            displayChats(data);
        });

    }

    private void displayChats(List<ChatEntity> data) {

        // The first delivery to a view creates the adapter and wires the row and delete listeners.
        // Later deliveries only swap the data, so nothing is wired twice.
        if (chatAdapter == null || recyclerView.getAdapter() == null) {
            chatAdapter = new ChatAdapter(data);
            recyclerView.setAdapter(chatAdapter);
            setupAdapterListeners();
            LinearLayout studentDeleteBottomSheet = bottomSheetView.findViewById(R.id.bs_delete_student);
            studentDeleteBottomSheet.setOnClickListener(view -> showDeleteConfirm(view));

        } else {
            chatAdapter.setData(data);
            chatAdapter.notifyDataSetChanged();
        }



        // Runs after both branches, so the empty card always matches the adapter's current item
        // count.
        requireView().findViewById(R.id.card_no_data).setVisibility((chatAdapter.getItemCount()==0 ? View.VISIBLE : View.GONE));
        updateBadgeAsync(chatDao, refUserId);

    }


    void updateBadgeAsync(ChatDao chatDao,String refUserId)
    {
        // Runs the count query on its own thread because Room rejects queries on the main thread
        // by default.
        new Thread(() -> this.updateBadgeCount(chatDao,refUserId)).start();
    }

    private void updateBadgeCount(ChatDao chatDao,String refUserId) {

        try {
            int count = chatDao.getUnreadCount(refUserId);

            // A negative count is clamped to 0 before it reaches the badge.
            BadgeHelper.setBadge(requireActivity().getApplicationContext(), Math.max(count, 0));


        } catch (Exception e) {
        }

    }

    private void showDeleteConfirm(View view) {

        // selectedChat is non-null here because the sheet holding this action only opens after a
        // long press sets it.
        String msg = "هل تريد بالتأكيد حذف كل الرسائل الواردة من" + "\n" + selectedChat.senderName + " ؟";
        confirmDialogBuilder.setMessage(msg);
        confirmDialogBuilder.create().show();
        // Closes the sheet so that only the confirmation dialog stays on screen.
        bottomSheet.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {

        this.deleteChatAsync();

    }


    void fetchNewMessages(String user_id)
    {
        String TOKEN_ID = prefs.getString("TOKEN_ID", "");
        // With no token stored, no request is sent.
        if (TOKEN_ID.equals(""))
            return ;

        lastMessageId = prefs.getString("LAST_MESSAGE_RECEIVED_ID","0") ;
        String url = requireContext().getString(R.string.website_base)+ "fcm/get_new_messages.php";

        // Cancels an earlier refresh still in flight, so repeated swipes leave only the newest
        // request.
        RequestQueueManager.getInstance(requireContext().getApplicationContext()).cancelAll("ONLINE_NOTIFICATION11");
        try {

            JSONObject jBody = new JSONObject();
            jBody.put("na", "API_KEY_PLACEHOLDER");
            jBody.put("app_version", 9);
            jBody.put("user_id", user_id);
            jBody.put("token_id", TOKEN_ID);
            jBody.put("last_message_id",lastMessageId);


            Request<JSONObject> onlineNotificationRequest = new JsonObjectRequest(Request.Method.POST, url,jBody,
                    this::onFetchResponse,
                    this::onFetchError );

            // Volley's policy: the first attempt times out after 10 s, and the single retry gets
            // 10000 + 10000×1 = 20000 ms.
            onlineNotificationRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
            // Its own tag: the polling worker's requests carry "ONLINE_NOTIFICATION", and the worker
            // would wait forever on one cancelled here.
            onlineNotificationRequest.setTag("ONLINE_NOTIFICATION11");
            // No caching, so each refresh reaches the server.
            onlineNotificationRequest.setShouldCache(false);
            RequestQueueManager.getInstance(requireContext().getApplicationContext()).addToRequestQueue(onlineNotificationRequest);

        } catch (Exception e) {
        }
    }

    private void onFetchError(VolleyError error) {

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        // On failure the list is unchanged, so the card only reflects what is already shown.
        requireView().findViewById(R.id.card_no_data).setVisibility((chatAdapter.getItemCount()==0 ? View.VISIBLE : View.GONE));
    }

    private void onFetchResponse(JSONObject jsonObject) {

        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        // The spinner stops before parsing; parsing and storing run off the main thread.
        processFetchedMessagesAsync(jsonObject);

    }

    void processFetchedMessagesAsync(JSONObject jResponse)
    {
        new Thread(() -> this.processFetchedMessages(jResponse)).start();
    }


    /**
     * Synchronized so that two responses handled on separate threads cannot overwrite each other's
     * per-message fields.
     */
    private synchronized void processFetchedMessages(JSONObject jResponse)
    {

        try
        {
            // Without result "OK" and a data array, nothing is stored, but the empty state is
            // still updated below.
            if (jResponse.get("result").equals("OK") && jResponse.get("data") instanceof JSONArray)
            {
                JSONArray data = jResponse.getJSONArray("data");
                for (int k=0;k <data.length();k++)
                {
                    JSONObject obj = data.getJSONObject(k) ;

                    // Every field is reset for each item so that values from a previous item never
                    // carry over.
                    messageText = "" ;
                    studentId ="" ;
                    senderName ="" ;
                    messageType = 2 ;
                    tokenId = "0" ;
                    senderRole = "0" ;
                    senderId = "0" ;
                    receiverId = "0" ;
                    messageId ="";

                    readFlag = 'f' ;

                    // messageDate stays at the current time; messageTime is replaced with the
                    // server timestamp below.
                    messageTime = new Date() ;
                    messageDate = new Date() ;

                    receiverId = obj.getString("M_RECEIVER_ID");
                    // keep only messages addressed to this user or to "-1"
                    if(receiverId.equals(refUserId) || receiverId.equals("-1")) {

                        // Example: with refUserId "57", an item for "-1" is stored with receiver
                        // "57", so it groups into this user's chats.
                        receiverId = refUserId ;
                        messageId = obj.getString("M_ID");
                        senderId = obj.getString("M_SENDER_ID");
                        tokenId = obj.getString("M_TOKEN_ID");
                        senderName = obj.getString("M_SENDER_NAME");
                        studentId = obj.getString("M_STU_ID");
                        messageText = obj.getString("M_TEXT");
                        // The server value is read as epoch milliseconds. A parse error here, or a
                        // missing key, jumps to the catch, skipping the remaining items and the
                        // last-id update, while earlier items stay saved.
                        messageTime.setTime(Long.parseLong(obj.getString("M_TIMESTAMP")));

                        saveReceivedMessageInTransaction();
                    }
                }

                // The next id comes from the stored messages, not from the response, and is saved
                // for the next request.
                lastMessageId = messageDao.getLastId(refUserId).toString() ;
                prefs.edit().putString("LAST_MESSAGE_RECEIVED_ID",lastMessageId).apply();
            }

        } catch (Exception ex) {
            // Invalid response
        }

        // View changes must happen on the main thread, and only while there is still a screen.
        Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(() -> updateEmptyState());


    }

    private void updateEmptyState() {
        // The response can arrive after the view is destroyed; then there is no card to update.
        if (getView() != null)
            requireView().findViewById(R.id.card_no_data).setVisibility((chatAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE));
    }

    void saveReceivedMessageInTransaction()
    {
        RoomDatabase db = App_DB.getInstance(requireContext().getApplicationContext());
        try {
            // Each message gets its own transaction, so its insert and its chat-row change are
            // committed together.
            db.runInTransaction(() -> this.saveReceivedMessage()) ;
        } catch (Exception ex) {
        }
    }


    private void saveReceivedMessage() {

        MessageEntity msg = new MessageEntity(messageId, messageType, (byte) 1, senderId, senderRole, tokenId, senderName, receiverId, studentId, readFlag, messageText, "text", messageTime, messageDate, 'f', 'f', 'f', 'f');
        byte chatType = messageType;
        // The chat row is looked up by type, sender and receiver before the message is inserted.
        ChatEntity chatEntity = chatDao.findChat(chatType, senderId,receiverId);
        messageDao.insert(msg);

        // Initial chat with default
        if (chatEntity == null) {
            // A new chat starts with unread count 1 for this message; an existing one with count 2
            // goes to 3 on the next message.
            chatEntity = new ChatEntity(chatType, senderId, receiverId, senderName, "", 1, "", messageDate);
            chatDao.insert(chatEntity);
        } else {
            chatEntity.unreadCount = chatEntity.unreadCount + 1;
            chatDao.update(chatEntity);

        }
    }

    void deleteChatAsync()
    {
        App_DB db = App_DB.getInstance(requireActivity().getApplicationContext());
        // The database is fetched on the calling thread; the delete itself runs on a new thread
        // because Room rejects main-thread writes by default.
        new Thread(() -> this.runDeleteTransaction(db)).start();
    }

    private void runDeleteTransaction(App_DB db)
    {

        db.runInTransaction(() -> this.deleteSelectedChat());
    }

    private void deleteSelectedChat() {

        try{
            byte chatType = selectedChat.messageType ;
            // Matches this chat's messages: type, sender and receiving user.
            messageDao.deleteChat(chatType,selectedChat.senderId,selectedChat.receiverId);
            // Messages are removed before their chat row, and both run inside the transaction
            // opened by runDeleteTransaction.
            chatDao.delete(selectedChat);
        }catch (Exception ex)
        {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences and both DAOs are set here, before onCreateView and every later method uses
        // them.
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        messageDao = App_DB.getInstance(requireContext()).messageDao();
        chatDao = App_DB.getInstance(requireActivity()).chatDao();
    }

}
