/*
 * Creates and versions the app's SQLite file through SQLiteOpenHelper, and names each table as a
 * public constant that the DAOs use to build queries. One helper is kept in a static field and
 * created on the first request. On a fresh install onCreate builds all eight tables and then adds
 * the reminder column to the homework table. When an older file is upgraded to version 2,
 * onUpgrade runs only that reminder step.
 */
package com.valteza.student.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    /**
     * When a stored file has a lower version, SQLiteOpenHelper calls onUpgrade with both numbers
     * on the next open.
     */
    private static final int databaseVersion = 2;
    public static final String schoolTable = "tb_school";
    public static final String phraseTable = "tb_phrase";
    public static final String subjectTable = "tb_subject";
    public static final String editionTable = "tb_edition";
    public static final String gradeTable = "tb_grade";
    public static final String phraseGradeTable = "tb_phrase_grade";
    public static final String homeworkTable = "tb_homework";
    public static final String completionTable = "tb_homework_completed";
    private static String databaseName = "Mumar_Student.db";

    private DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Created on the first call and reused afterwards, so the context passed to later calls is
     * ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Each table gets its own autoincrement integer key beside a separate varchar ID column that
     * the DAOs fill. SQLite does not enforce the varchar lengths and gives those columns text
     * affinity.
     */
    private void createTables(SQLiteDatabase database) {
        String schoolSql = "create table if not exists " + schoolTable +
                " (school_id integer primary key autoincrement," +
                "schoolImage varchar(20)," +
                "schoolID varchar(20)," +
                "schoolName varchar(5))";
        String phraseSql = "create table if not exists " + phraseTable +
                " (phrase_id integer primary key autoincrement," +
                "phraseID varchar(10)," +
                "phraseName varchar(10))";
        String subjectSql = "create table if not exists " + subjectTable +
                " (subject_id integer primary key autoincrement," +
                "subjectName varchar(10)," +
                "subjectID varchar(10))";
        String editionSql = "create table if not exists " + editionTable +
                " (edition_id integer primary key autoincrement," +
                "editionName varchar(10)," +
                "editionID varchar(10))";

        String gradeSql = "create table if not exists " + gradeTable +
                " (grade_id integer primary key autoincrement," +
                "gradeID varchar(10)," +
                "gradeName varchar(15))";
        String phraseGradeSql = "create table if not exists " + phraseGradeTable +
                " (phrase_id integer primary key autoincrement," +
                "phraseID varchar(10)," +
                "gradeID varchar(10))";


        String homeworkSql = "create table if not exists " + homeworkTable +
                " (homework_id integer primary key autoincrement," +
                "userID varchar(10)," +
                "homeworkID varchar(10)," +
                "classID varchar(10)," +
                "questionID varchar(10)," +
                "content varchar(100))";
        // isCompleted and times are text; HomeworkDao parses them back to int and long.
        String completionSql = "create table if not exists " + completionTable +
                " (completed_id integer primary key autoincrement," +
                "userID varchar(10)," +
                "homeworkID varchar(10)," +
                "classID varchar(10)," +
                "isCompleted varchar(2)," +
                "times varchar(30))";

        //创建基础数据表
        database.execSQL(schoolSql);
        database.execSQL(phraseSql);
        database.execSQL(subjectSql);
        database.execSQL(editionSql);
        database.execSQL(gradeSql);
        database.execSQL(phraseGradeSql);
        //创建作业相关的表
        database.execSQL(homeworkSql);
        database.execSQL(completionSql);
        // Runs after homeworkSql, so the homework table already exists, its create here is
        // skipped, and only the alter adds the column.
        createHomeworkWithReminder(database);

    }

    /**
     * The create statement only takes effect when the homework table is absent; the alter then
     * adds the reminder column to the table that exists.
     */
    private void createHomeworkWithReminder(SQLiteDatabase database){
        String homeworkSql = "create table if not exists " + homeworkTable +
                " (homework_id integer primary key autoincrement," +
                "userID varchar(10)," +
                "homeworkID varchar(10)," +
                "classID varchar(10)," +
                "questionID varchar(10)," +
                "remind_wrongbook varchar(10)," +
                "content varchar(100))";
        database.execSQL(homeworkSql);
        // NOT NULL is accepted on an added column because a default is given; existing rows and
        // inserts that omit the column get 0.
        database.execSQL("alter table " + homeworkTable + " add remind_wrongbook tinyint(1) not null default 0");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only a move to version 2 is handled; any other target version leaves the schema
        // unchanged.
        if (newVersion == 2) {
            switch (oldVersion) {
                case 1:
                    // A version-1 file receives the reminder column here without any table being
                    // rebuilt.
                    createHomeworkWithReminder(sqLiteDatabase);
                    break;
                case 2:
                    createHomeworkWithReminder(sqLiteDatabase);
                    break;
            }
        }
    }
}
