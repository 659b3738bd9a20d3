/*
 * Stores homework questions as JSON, along with per-homework completion state, in two tables keyed
 * by the userID, classID and homeworkID text columns, through the DatabaseManager instance.
 * Question rows are written one at a time or in batches, read back into QuestionsEntity objects
 * with fastjson, and counted, edited or deleted by those keys. Completion rows are inserted,
 * updated, or read into a map holding isCompleted and times. The where clauses list the keys in
 * different orders, so each params array must follow the order of its own SQL.
 */
package com.valteza.student.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.valteza.student.database2.DatabaseManager;
import com.valteza.student.entity.QuestionsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeworkDao {
    private DatabaseManager manager = DatabaseManager.getInstance();

    /**
     * params must be ordered isCompleted, times, userID, classID, homeworkID to match the
     * placeholders.
     */
    private void refreshCompletion(String[] params) {
        String sql = "update " + DatabaseHelper.completionTable + " set isCompleted=?,times=? where userID=? and classID=? and homeworkID=?";
        manager.execute(sql, params);
    }

    /**
     * params here are ordered userID, homeworkID, classID, unlike updateCompletion. No match gives
     * an empty map, and with several matches the last row read fills it.
     */
    public Map<String, Object> getCompletion(String[] params) {
        final Map<String, Object> map = new HashMap<>();
        String sql = "select * from " + DatabaseHelper.completionTable + " where userID=? and homeworkID=? and classID=?";
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Both values are stored as text; a null or non-numeric value throws
                        // NumberFormatException.
                        int isCompleted = Integer.parseInt(cursor.getString(cursor.getColumnIndex("isCompleted")));
                        long times = Long.parseLong(cursor.getString(cursor.getColumnIndex("times")));
                        map.put("isCompleted", isCompleted);
                        map.put("times", times);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return map;
    }

    public List<QuestionsEntity> getHomeworkQuestions(final String userID, final String classID, final String homeworkID) {
        final List<QuestionsEntity> entities = new ArrayList<>();
        String sql = "select content from " + DatabaseHelper.homeworkTable + " where userID=? and homeworkID=? and classID=?";
        // Reordered from the method's arguments to follow the placeholders: userID, homeworkID,
        // classID.
        String[] params = {userID, homeworkID, classID};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        // Each row holds one question serialised as JSON, which fastjson maps onto
                        // a QuestionsEntity.
                        QuestionsEntity entity = JSON.parseObject(content, QuestionsEntity.class);
                        entities.add(entity);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return entities;
    }

    /**
     * remind_wrongbook is not set, so the new row takes the column default of 0.
     */
    public void saveHomework(String userID, String classID, String homeworkID, String questionID, String content) {
        ContentValues values = new ContentValues();
        values.put("userID", userID);
        values.put("homeworkID", homeworkID);
        values.put("classID", classID);
        values.put("questionID", questionID);
        values.put("content", content);
        manager.insertRow(values, DatabaseHelper.homeworkTable);
    }

    /**
     * The keys in each ContentValues must be homework column names; the list goes to insertAll
     * without any check.
     */
    public void saveHomeworkBatch(List<ContentValues> values) {
        manager.insertAll(values, DatabaseHelper.homeworkTable);
    }

    public int countHomework(String userID, String classID, String homeworkID) {
        String where = "userID=? and classID=? and homeworkID=?";
        String[] params = {userID, classID, homeworkID};
        return manager.countRows(DatabaseHelper.homeworkTable, where, params);
    }

    /**
     * The int userID becomes text, e.g. 12 becomes "12", to match the text stored by saveHomework.
     */
    public void deleteHomework(int userID, String classID, String homeworkID) {
        String where = "userID=? and classID=? and homeworkID=?";
        String[] params = {userID + "", classID, homeworkID};
        manager.deleteRows(DatabaseHelper.homeworkTable, where, params);
    }

    public void saveCompletion(ContentValues value) {
        manager.insertRow(value, DatabaseHelper.completionTable);
    }

    /**
     * where must be ordered userID, classID, homeworkID; the method returns whatever updateRows
     * reports.
     */
    public int updateCompletion(ContentValues value, String[] where) {
        String sql = "userID=? and classID=? and homeworkID=?";
        return manager.updateRows(DatabaseHelper.completionTable, value, sql, where);
    }

    /**
     * Matches rows on all four keys and changes only their content column.
     */
    public int updateHomeworkContent(String content, String userID, String classID, String questionID, String homeworkID) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        String sql = "userID=? and classID=? and questionID=? and homeworkID=?";
        String[] where = {userID, classID, questionID, homeworkID};
        return manager.updateRows(DatabaseHelper.homeworkTable, values, sql, where);
    }
}
