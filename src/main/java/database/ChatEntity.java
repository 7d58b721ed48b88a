/*
 * A chat row is looked up by messageType, senderId and receiverId and listed newest lastTime
 * first. lastTime is stored through Converters as epoch milliseconds.
 */
package database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One chat (conversation) of a receiver with a sender, with its last message and unread count.
 */
@Entity(tableName = "chats")
public class ChatEntity {

    /**
     * Left at 0 on insert so that Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public byte messageType;
    public String senderId;
    public String receiverId;
    public String senderName;
    public String lastMessage;
    /**
     * ChatDao sums this for the unread totals, and ChatAdapter shows it only when it is above
     * zero.
     */
    public int unreadCount;
    public String senderImg;
    public Date lastTime;

    public ChatEntity(byte messageType, String senderId, String receiverId, String senderName,
                      String lastMessage, int unreadCount, String senderImg, Date lastTime) {
        this.messageType = messageType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.senderName = senderName;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.senderImg = senderImg;
        this.lastTime = lastTime;
    }
}
