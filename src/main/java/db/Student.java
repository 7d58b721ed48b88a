/*
 * Room row for the students table, holding ids and names that are copied one for one by the
 * constructor. Because the key pairs userId with stuId, the same student number can be stored once
 * under each of several users. Each byte id sits beside the matching name string.
 */
package db;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A student linked to a user account; one row per (userId, stuId).
 */
@Entity(tableName = "students", primaryKeys = {"userId", "stuId"})
public class Student {

    // A primary-key column must be non-null for Room, so userId carries @NonNull while stuId, a
    // primitive long, cannot be null anyway.
    @NonNull
    public String userId;
    public byte branId;
    public long stuId;
    public String branName;
    public String stuName;
    public byte depId;
    public String depName;
    public byte levelId;
    public String levelName;
    public byte classId;
    public String className;
    public byte divId;
    public String divName;
    // The boxed Character can be null, unlike the byte ids, which default to 0.
    public Character gender;
    public String branDep;
    public String classDiv;
    public String imgUrl;

    // Room can build rows through this constructor because every parameter name matches a field.
    public Student(@NonNull String userId, byte branId, long stuId, String branName, String stuName,
                   byte depId, String depName, byte levelId, String levelName, byte classId,
                   String className, byte divId, String divName, Character gender, String branDep,
                   String classDiv, String imgUrl) {
        this.userId = userId;
        this.branId = branId;
        this.stuId = stuId;
        this.branName = branName;
        this.stuName = stuName;
        this.depId = depId;
        this.depName = depName;
        this.levelId = levelId;
        this.levelName = levelName;
        this.classId = classId;
        this.className = className;
        this.divId = divId;
        this.divName = divName;
        this.gender = gender;
        this.branDep = branDep;
        this.classDiv = classDiv;
        this.imgUrl = imgUrl;
    }
}
