/*
 * Room generates the implementation. getInstance builds it once against the application context
 * and hands the same object to every caller, who then reaches the three tables through the DAO
 * getters.
 */
package com.norrovik.school.DB_ROOM;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import database.ChatDao;
import database.ChatEntity;
import database.MessageDao;
import database.MessageEntity;
import db.Student;
import db.StudentDao;

/**
 * The app's single Room database ("app_db"). Queries on the main thread are rejected by Room.
 */
@Database(entities = {ChatEntity.class, MessageEntity.class, Student.class}, version = 1, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class App_DB extends RoomDatabase {

    private static App_DB instance;

    // Synchronized so that two threads racing on first use cannot build two databases.
    public static synchronized App_DB getInstance(Context ctx) {
        if (instance == null) {
            // The application context keeps no activity alive for the life of the process.
            instance = Room.databaseBuilder(ctx.getApplicationContext(), App_DB.class, "app_db").build();
        }
        return instance;
    }

    public abstract MessageDao messageDao();

    public abstract ChatDao chatDao();

    public abstract StudentDao studentDao();
}
