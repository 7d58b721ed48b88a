/*
 * Every query filters by receiver. LiveData results rerun when the chats table changes, while the
 * plain return types block and must run off the main thread.
 */
package database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Access to the chats table.
 */
@Dao
public interface ChatDao {

    @Query("SELECT * FROM chats WHERE receiverId = :user AND messageType = :type ORDER BY lastTime DESC")
    LiveData<List<ChatEntity>> getChats(String user, byte type);

    /**
     * COALESCE turns the NULL that SUM gives over no rows into 0.
     */
    @Query("SELECT COALESCE(SUM(unreadCount), 0) FROM chats WHERE receiverId = :user")
    int getUnreadCount(String user);

    @Query("SELECT COALESCE(SUM(unreadCount), 0) FROM chats WHERE receiverId = :user AND messageType = :type")
    LiveData<Integer> getUnreadCount(String user, byte type);

    /**
     * Returns null when no chat matches; if several rows match, LIMIT 1 picks one.
     */
    @Query("SELECT * FROM chats WHERE messageType = :type AND senderId = :sender AND receiverId = :receiver LIMIT 1")
    ChatEntity findChat(byte type, String sender, String receiver);

    @Insert
    void insert(ChatEntity chat);

    @Update
    void update(ChatEntity chat);

    @Delete
    void delete(ChatEntity chat);
}
