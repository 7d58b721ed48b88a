/*
 * Plain holder for one news entry; parseTime turns the server's timestamp text into the Date kept
 * in time.
 */
package models;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news entry as parsed from the server or the cached list.
 */
public class NewsItem {
    public long id;
    public String title;
    public Date time;
    public String intro;
    public String content;
    public String smallImg;
    public String bigImg;

    public NewsItem(long id, String title, Date time, String intro, String content, String smallImg, String bigImg) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.intro = intro;
        this.content = content;
        this.smallImg = smallImg;
        this.bigImg = bigImg;
    }

    /** An item's N_TIME as the server writes it ("yyyy-MM-dd HH:mm:ss"), or null when it has another form. */
    public static Date parseTime(String time) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // text is read in the device's default time zone, and any characters after the seconds are
        // ignored.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time, new ParsePosition(0));
    }
}
