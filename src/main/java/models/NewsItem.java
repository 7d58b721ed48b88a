package models;

import java.util.Date;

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
}
