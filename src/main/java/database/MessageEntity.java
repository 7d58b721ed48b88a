/*
 * Each field is a column. Room fills rows through the all-field constructor, whose parameter names
 * match the fields. getLastId casts messageId to an integer and getMessagesByStudent casts
 * studentId, so both are compared as numbers there: for example, a studentId of "42" matches stuId
 * 42.
 */
package database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One stored message; messageId is the server's id, id the local row id.
 */
@Entity(tableName = "messages")
public class MessageEntity {

    /**
     * Stays 0 until insert, when Room assigns it. It also breaks ties when messages are ordered.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String messageId;
    public byte messageType;
    public byte direction;
    public String senderId;
    public String senderRole;
    public String tokenId;
    public String senderName;
    public String receiverId;
    public String studentId;
    public char readFlag;
    public String messageText;
    public String contentType;
    /**
     * Stored as epoch milliseconds through Converters. MessageAdapter formats it for display, and
     * a null value shows as empty.
     */
    public Date sentAt;
    public Date receivedAt;
    public char flag1;
    public char flag2;
    public char flag3;
    public char flag4;

    public MessageEntity(String messageId, byte messageType, byte direction, String senderId,
                         String senderRole, String tokenId, String senderName, String receiverId,
                         String studentId, char readFlag, String messageText, String contentType,
                         Date sentAt, Date receivedAt, char flag1, char flag2, char flag3, char flag4) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.direction = direction;
        this.senderId = senderId;
        this.senderRole = senderRole;
        this.tokenId = tokenId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.studentId = studentId;
        this.readFlag = readFlag;
        this.messageText = messageText;
        this.contentType = contentType;
        this.sentAt = sentAt;
        this.receivedAt = receivedAt;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
    }
}
