/*
 * Polls the server for messages newer than the stored cursor, saves each one addressed to the
 * current user or to -1 into the local Room database, and raises a chat notification with the
 * unread count. doWork fills a set of instance fields per message and then calls
 * saveMessageInTransaction. saveMessage takes no arguments and reads those fields, so they must be
 * set before the save. After the loop the cursor LAST_MESSAGE_RECEIVED_ID is refreshed from the
 * local message table, and that value is sent as last_message_id on the next run.
 */
package com.norrovik.school.WORKERS;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.room.RoomDatabase;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import badges.BadgeHelper;

import database.ChatDao;
import database.ChatEntity;
import database.MessageDao;
import database.MessageEntity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.norrovik.almaali.R;
import com.norrovik.school.DB_ROOM.App_DB;

import java.util.Date;

import helpers.RequestQueueManager;

import notifications.NotificationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ONLINE_NOTIFICATION_WORKER extends Worker
{
    public ONLINE_NOTIFICATION_WORKER(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    // Database management instances
    MessageDao messageDao;
    ChatDao notificationDao;
    /**
     * Holds the count read by updateUnreadCount, which is passed to the notification built right
     * after it.
     */
    private int unreadCount;
    SharedPreferences preferences;
    /**
     * These fields are scratch state for the message being processed; doWork resets them at the
     * top of each loop pass.
     */
    private char status = 'f';
    private Date sentAt;
    private Date receivedAt;
    private byte messageType;
    private String messageId;
    private String senderId;
    private String userId;
    private String classId;
    private String studentId;
    private String tokenId;
    private String messageText;
    private String senderName;

    @Override
    public Result doWork() {
        try
        {
            messageDao = App_DB.getInstance(getApplicationContext()).messageDao();
            notificationDao = App_DB.getInstance(getApplicationContext()).chatDao();
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String refUserID = preferences.getString("REF_USER_ID", "-1");
            String tokenID = preferences.getString("TOKEN_ID", "");
            if (tokenID.equals(""))
                return Result.failure();

            // Defaults to 0 when no cursor has been stored yet.
            String lastMessageID = preferences.getString("LAST_MESSAGE_RECEIVED_ID", "0");

            // Make background request to check new messages
            String postResponse = fetchNewMessages(getApplicationContext(),
                    refUserID,
                    tokenID,
                    lastMessageID);
            JSONObject resultObj = new JSONObject(postResponse);
            // Unlike the token worker, this compares result exactly, so only uppercase OK counts;
            // the fallback result ERROR fails here.
            if (resultObj.get("result").equals("OK"))
            {
                // When data is not an array, the loop and cursor update are skipped, yet the run
                // still reports success.
                if (resultObj.get("data") instanceof JSONArray)
                {
                    JSONArray jsonArray = resultObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        unreadCount = 0;
                        messageText = "";
                        studentId = "";
                        senderName = "";
                        messageType = 2;
                        tokenId = "0";
                        classId = "0";
                        senderId = "0";
                        userId = "0";
                        messageId = "";
                        status = 'f';
                        // New Date objects are made for each message; sentAt is overwritten below
                        // with the server timestamp, while receivedAt keeps this run's local time.
                        sentAt = new Date();
                        receivedAt = new Date();

                        userId = jsonObject.getString("M_RECEIVER_ID");
                        // Messages for other users are skipped entirely and are neither saved nor
                        // notified.
                        if (userId.equals(refUserID) || userId.equals("-1")) // filter for only compatible messages
                        {
                            // Rewriting userId to the current user stores a message addressed to
                            // -1 under this user, so findChat and getUnreadCount see it.
                            userId = refUserID;
                            messageId = jsonObject.getString("M_ID");
                            senderId = jsonObject.getString("M_SENDER_ID");
                            tokenId = jsonObject.getString("M_TOKEN_ID");
                            senderName = jsonObject.getString("M_SENDER_NAME");
                            studentId = jsonObject.getString("M_STU_ID");
                            messageText = jsonObject.getString("M_TEXT");

                            // The timestamp is taken as milliseconds since the epoch. A
                            // non-numeric value throws, the outer catch fails the whole run and
                            // the cursor is not advanced, although earlier messages in this batch
                            // were already saved.
                            sentAt.setTime(Long.parseLong(jsonObject.getString("M_TIMESTAMP")));
                            saveMessageInTransaction();

                            // unread messages identification
                            // just save as unread, now increase the unread_messages count
                            // Show notification
                            if (!preferences.getBoolean("IS_CHAT_STARTED", false)) {
                                // chat not on, fire notification; the count is read first, here on
                                // the worker's own thread, so the notification carries it
                                updateUnreadCount(userId);
                                // senderId is parsed as an int for the notification; a non-numeric
                                // sender id fails the run the same way.
                                NotificationHelper.showMessageNotification(
                                        getApplicationContext(),
                                        Integer.parseInt(senderId),
                                        senderName,
                                        messageText,
                                        unreadCount
                                );
                            } else {
                                // if chat screen not if for this sender then fire notification
                                if (!preferences.getString("CHAT_SENDER_ID", "").equals(senderId)) {
                                    // When a chat is open, the notification is suppressed only for
                                    // the sender whose chat is showing.
                                    updateUnreadCount(userId);
                                    NotificationHelper.showMessageNotification(
                                            getApplicationContext(),
                                            Integer.parseInt(senderId),
                                            senderName,
                                            messageText,
                                            unreadCount
                                    );
                                }
                            }

                        }
                    }

                    // last thing is to update the last checked message
                    String lastGotMessageID = messageDao.getLastId(refUserID).toString();
                    // The cursor is read back from the local message table for this user rather
                    // than taken from the response; getLastId must return non-null, or toString
                    // throws and the run fails.
                    preferences.edit().putString("LAST_MESSAGE_RECEIVED_ID", lastGotMessageID).apply();
                }
                return Result.success();
            } else {
                return Result.failure();
            }

        } catch (Exception e)
        {
            return Result.failure();
        }
    }

    private String fetchNewMessages(Context context, String userID, String tokenID, String lastMessageID) {
        String POST_URL = context.getString(R.string.website_base) +  "fcm/get_new_messages.php";
        // Pending requests tagged ONLINE_NOTIFICATION are cancelled so only this poll stays
        // queued.
        RequestQueueManager.getInstance(getApplicationContext()).cancelAll("ONLINE_NOTIFICATION");
        try {
            JSONObject postData = new JSONObject();
            postData.put("na", "gydhb72057195454987gfgsqa");
            postData.put("app_version", 9);
            postData.put("user_id", userID);
            postData.put("token_id", tokenID);
            postData.put("last_message_id", lastMessageID);
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            Request<JSONObject> getRequest = new JsonObjectRequest(Request.Method.POST, POST_URL, postData, future, future);
            // A 10000 ms timeout with one retry at multiplier 1.0 lets the blocking get below wait
            // up to about 30 seconds in total.
            getRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1.0f));
            getRequest.setTag("ONLINE_NOTIFICATION");
            getRequest.setShouldCache(false);
            RequestQueueManager.getInstance(context.getApplicationContext()).addToRequestQueue(getRequest);
            JSONObject responseObj = future.get(); // this will block
            return responseObj.toString();

        } catch (Exception e)
        {
            // Any request or JSON error yields result ERROR, which doWork turns into failure.
            return "{'result':'ERROR'}";
        }

    }

    // method to save messages with transaction
    private void saveMessageInTransaction()
    {
        RoomDatabase database = App_DB.getInstance(getApplicationContext());
        try {
            // The transaction makes the message insert and the chat insert or update commit
            // together. An exception rolls both back and is swallowed, so the loop still goes on
            // to notify.
            database.runInTransaction(this::saveMessage);
        } catch (Exception ignored)
        {

        }
    }

    private void updateUnreadCount(String userId)
    {
        unreadCount = notificationDao.getUnreadCount(userId);
        // The badge is clamped at zero, so a count of -1 shows as 0.
        BadgeHelper.setBadge(getApplicationContext(), Math.max(unreadCount, 0));
    }

    private void saveMessage() {
        // before save first check whether
        // a chat for this sender exists or not

        MessageEntity messageEntity = new MessageEntity(
                messageId, messageType, (byte) 1, senderId,
                classId, tokenId, senderName, userId,
                studentId, status, messageText, "text", sentAt,
                receivedAt, 'f', 'f', 'f', 'f');

        // The chat is looked up before the message insert, by message type, sender and user.
        ChatEntity oldChatEntity = notificationDao.findChat(messageType, senderId,
                userId);
        messageDao.insert(messageEntity); // Message saving is must and foremost
        // If no chat exists for this type, sender and user, a new one is inserted; otherwise its
        // unread counter is bumped by one and written back.
        if (oldChatEntity == null) {
            // a new chat entity should be made and added
            ChatEntity chatEntity = new ChatEntity(messageType, senderId,
                    userId, senderName,
                    "", 1, "", receivedAt);
            notificationDao.insert(chatEntity);
        } else {
            // old chat found then increase its count and update
            ++oldChatEntity.unreadCount;
            notificationDao.update(oldChatEntity);
        }

    }
}
