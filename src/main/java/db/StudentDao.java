/*
 * Room DAO for the students table. Inserts overwrite any row that has the same (userId, stuId),
 * deletes remove rows by that key, and the two queries return either one user's students or every
 * stored row.
 */
package db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the students table.
 */
@Dao
public interface StudentDao {

    /**
     * REPLACE means adding an already linked student again overwrites its stored details instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Student student);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Student> students);

    /**
     * deleteAll and delete(List) behave the same: each removes the given rows by primary key.
     */
    @Delete
    void deleteAll(List<Student> students);

    @Delete
    void delete(Student student);

    @Delete
    void delete(List<Student> students);

    @Query("SELECT * FROM students WHERE userId = :user")
    List<Student> getStudents(String user);

    @Query("SELECT * FROM students")
    List<Student> getAll();
}
