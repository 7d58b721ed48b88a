/*
 * Messages are read per receiver and type, for either one sender or one student, oldest first.
 * They come as LiveData that Room refreshes on table changes, while inserts, deletes and getLastId
 * block.
 */
package database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the messages table.
 */
@Dao
public interface MessageDao {

    @Insert
    void insert(MessageEntity message);

    @Delete
    void delete(MessageEntity message);

    @Query("DELETE FROM messages WHERE messageType = :type AND senderId = :sender AND receiverId = :receiver")
    void deleteChat(byte type, String sender, String receiver);

    /**
     * The cast compares ids as numbers, so "10" beats "9". The boxed Long is null when the
     * receiver has no messages.
     */
    @Query("SELECT MAX(CAST(messageId AS INTEGER)) FROM messages WHERE receiverId = :user")
    Long getLastId(String user);

    /**
     * Messages with equal sentAt values fall back to insertion order through the local id.
     */
    @Query("SELECT * FROM messages WHERE receiverId = :user AND messageType = :type AND senderId = :sender"
            + " ORDER BY sentAt ASC, id ASC")
    LiveData<List<MessageEntity>> getMessagesBySender(String user, byte type, String sender);

    @Query("SELECT * FROM messages WHERE receiverId = :user AND messageType = :type"
            + " AND CAST(studentId AS INTEGER) = :stuId ORDER BY sentAt ASC, id ASC")
    LiveData<List<MessageEntity>> getMessagesByStudent(String user, byte type, long stuId);
}
