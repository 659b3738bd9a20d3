/*
 * Reads and writes the reference tables (schools, phrases, subjects, editions, grades and the
 * phrase-to-grade links) through the DatabaseManager instance. Readers either scan a whole table
 * with queryTable or run a parameterised select with queryRaw. In both cases an anonymous
 * CursorCallback turns each row into an entity, adds it to a final local list or fills a final
 * local entity, and closes the cursor itself. Writers build one ContentValues per list item and
 * hand the whole batch to insertAll in a single call. The ID columns are created as varchar, so
 * most readers fetch IDs as text and parse them back to int.
 */
package com.valteza.student.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valteza.student.database2.DatabaseManager;
import com.valteza.student.entity.EditionEntity;
import com.valteza.student.entity.GradeEntity;
import com.valteza.student.entity.PhraseEntity;
import com.valteza.student.entity.PhraseGradeIDEntity;
import com.valteza.student.entity.SchoolEntity;
import com.valteza.student.entity.SubjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the manager reference; every method builds its own query and its own
 * result object.
 */
public class BasicDataDao {

    /**
     * Fetched once per DAO instance; every query, insert and clear below goes through this one
     * reference.
     */
    private DatabaseManager manager = DatabaseManager.getInstance();

    /**
     * The name is passed on unchanged, so it must name a table created in DatabaseHelper, such as
     * DatabaseHelper.gradeTable.
     */
    public void clearTable(String tableName) {
        manager.clearTable(tableName);
    }

    /**
     * One GradeEntity is produced per link row for the phrase. A phrase with no links gives an
     * empty list, and a link stored twice gives the same grade twice.
     */
    public List<GradeEntity> getGradesByPhrase(int phraseId) {
        final List<GradeEntity> grades = new ArrayList<>();
        // The join compares the text gradeID values of both tables; grades not linked to the
        // phrase are dropped.
        String sql = "select tg.gradeID,tg.gradeName from tb_phrase_grade tpg,tb_grade tg where tpg.phraseID=? and tpg.gradeID = tg.gradeID";

        // Selection arguments are bound as strings, so phraseId 3 becomes "3" and compares against
        // the text stored by savePhraseGrades.
        String[] params = {"" + phraseId};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                // Rows reach the returned list only through this callback; a null cursor leaves
                // the list empty.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
                        String id = cursor.getString(cursor.getColumnIndex("gradeID"));
                        GradeEntity gradeEntity = new GradeEntity();
                        gradeEntity.setGradeName(gradeName);
                        // gradeID is stored as text, so it is parsed here; a null or non-numeric
                        // value throws NumberFormatException out of the callback.
                        gradeEntity.setGradeID(Integer.parseInt(id));
                        grades.add(gradeEntity);
                    }
                    // The callback owns the cursor and closes it after the last row has been read.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return grades;
    }

    /**
     * Reads gradeID with getInt instead of parsing text.
     */
    public List<GradeEntity> selectAllGrades() {
        final List<GradeEntity> grades = new ArrayList<>();
        manager.queryTable(DatabaseHelper.gradeTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
                        // SQLite converts the stored text, so "7" gives 7, while a null or
                        // non-numeric value gives 0 instead of an exception.
                        int id = cursor.getInt(cursor.getColumnIndex("gradeID"));
                        GradeEntity gradeEntity = new GradeEntity();
                        gradeEntity.setGradeName(gradeName);
                        gradeEntity.setGradeID(id);
                        grades.add(gradeEntity);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        return grades;

    }

    /**
     * Always returns an entity. The ID comes from the argument and only the name comes from the
     * table, so an unknown ID gives an entity whose editionName was never set.
     */
    public EditionEntity getEditionById(int id) {
        final EditionEntity editionEntity = new EditionEntity();
        String sql = "select * from " + DatabaseHelper.editionTable + " where editionID=?";
        String[] params = {id + ""};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    // Each matching row overwrites the name, so if the same ID was saved twice the
                    // last row read wins.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("editionName"));
                        editionEntity.setEditionName(name);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        // Set after the query, so the returned ID is the argument and never depends on what is
        // stored.
        editionEntity.setEditionID(id);
        return editionEntity;
    }

    /**
     * Reads every edition row; an empty table or a null cursor gives an empty list.
     */
    public List<EditionEntity> getAllEditions() {
        final List<EditionEntity> entities = new ArrayList<>();
        manager.queryTable(DatabaseHelper.editionTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("editionName"));
                        String id = cursor.getString(cursor.getColumnIndex("editionID"));
                        EditionEntity editionEntity = new EditionEntity();
                        editionEntity.setEditionName(name);
                        // A null or non-numeric editionID throws NumberFormatException here.
                        editionEntity.setEditionID(Integer.parseInt(id));
                        entities.add(editionEntity);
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
     * Same pattern as getEditionById: the argument supplies gradeID, and gradeName is filled only
     * when a row matches.
     */
    public GradeEntity getGradeById(int id) {
        final GradeEntity gradeEntity = new GradeEntity();
        String sql = "select * from " + DatabaseHelper.gradeTable + " where gradeID=?";
        String[] params = {id + ""};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("gradeName"));
                        gradeEntity.setGradeName(name);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        gradeEntity.setGradeID(id);
        return gradeEntity;
    }


    /**
     * Returns the same rows as selectAllGrades but parses IDs with Integer.parseInt, so a bad
     * gradeID throws instead of becoming 0.
     */
    public List<GradeEntity> getAllGrades() {
        final List<GradeEntity> entities = new ArrayList<>();
        manager.queryTable(DatabaseHelper.gradeTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
                        String id = cursor.getString(cursor.getColumnIndex("gradeID"));
                        GradeEntity gradeEntity = new GradeEntity();
                        gradeEntity.setGradeName(gradeName);
                        gradeEntity.setGradeID(Integer.parseInt(id));
                        entities.add(gradeEntity);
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
     * The argument supplies phraseID; phraseName comes from the last matching row and stays unset
     * when none match.
     */
    public PhraseEntity getPhraseById(int id) {
        final PhraseEntity phraseEntity = new PhraseEntity();
        String sql = "select * from " + DatabaseHelper.phraseTable + " where phraseID=?";
        String[] params = {id + ""};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("phraseName"));
                        phraseEntity.setPhraseName(name);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        phraseEntity.setPhraseID(id);
        return phraseEntity;
    }

    /**
     * One PhraseEntity per table row, with the text phraseID parsed to int.
     */
    public List<PhraseEntity> getAllPhrases() {
        final List<PhraseEntity> entities = new ArrayList<>();
        manager.queryTable(DatabaseHelper.phraseTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("phraseName"));
                        String id = cursor.getString(cursor.getColumnIndex("phraseID"));
                        PhraseEntity phraseEntity = new PhraseEntity();
                        // A null or non-numeric phraseID throws NumberFormatException.
                        phraseEntity.setPhraseID(Integer.parseInt(id));
                        phraseEntity.setPhraseName(name);
                        entities.add(phraseEntity);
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
     * Both name and image come from the last matching row; with no match both stay unset while
     * schoolID still holds the argument.
     */
    public SchoolEntity getSchoolById(int id) {
        final SchoolEntity schoolEntity = new SchoolEntity();
        String sql = "select * from " + DatabaseHelper.schoolTable + " where schoolID=?";
        String[] params = {id + ""};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
                        String schoolImage = cursor.getString(cursor.getColumnIndex("schoolImage"));
                        schoolEntity.setSchoolImage(schoolImage);
                        schoolEntity.setSchoolName(schoolName);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        schoolEntity.setSchoolID(id);
        return schoolEntity;
    }

    /**
     * One SchoolEntity per table row, carrying image, name and the parsed ID.
     */
    public List<SchoolEntity> getAllSchools() {
        final List<SchoolEntity> entities = new ArrayList<>();
        manager.queryTable(DatabaseHelper.schoolTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String schoolName = cursor.getString(cursor.getColumnIndex("schoolName"));
                        String schoolImage = cursor.getString(cursor.getColumnIndex("schoolImage"));
                        String id = cursor.getString(cursor.getColumnIndex("schoolID"));
                        SchoolEntity entity = new SchoolEntity();
                        entity.setSchoolImage(schoolImage);
                        entity.setSchoolName(schoolName);
                        // A null or non-numeric schoolID throws NumberFormatException here.
                        entity.setSchoolID(Integer.parseInt(id));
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

    public SubjectEntity getSubjectById(int id) {
        final SubjectEntity subjectEntity = new SubjectEntity();
        // Set before the query so an unknown ID gives an empty subject name rather than an unset
        // one.
        subjectEntity.setSubjectName("");
        String sql = "select * from " + DatabaseHelper.subjectTable + " where subjectID=?";
        String[] params = {id + ""};
        manager.queryRaw(sql, params, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("subjectName"));
                        subjectEntity.setSubjectName(name);
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        });
        subjectEntity.setSubjectID(id);
        return subjectEntity;
    }

    /**
     * One SubjectEntity per table row, with the text subjectID parsed to int.
     */
    public List<SubjectEntity> getAllSubjects() {
        final List<SubjectEntity> entities = new ArrayList<>();
        manager.queryTable(DatabaseHelper.subjectTable, new DatabaseManager.CursorCallback() {
            @Override
            public void handleCursor(Cursor cursor) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("subjectName"));
                        String id = cursor.getString(cursor.getColumnIndex("subjectID"));
                        SubjectEntity subjectEntity = new SubjectEntity();
                        subjectEntity.setSubjectName(name);
                        subjectEntity.setSubjectID(Integer.parseInt(id));
                        entities.add(subjectEntity);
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
     * Returns -1 without touching the database when the list is null or empty; otherwise it
     * returns whatever insertAll reports for the batch.
     */
    public int saveEditions(List<EditionEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                // The int ID goes into a varchar column, so SQLite stores it as text, e.g. 4 is
                // stored as "4", which is why the readers parse it back.
                value.put("editionID", datas.get(i).getEditionID());
                value.put("editionName", datas.get(i).getEditionName());
                contentValues.add(value);
            }
            // The edition_id key is not supplied, so SQLite assigns it. No column is unique, so
            // saving the same edition twice stores two rows.
            res = manager.insertAll(contentValues, DatabaseHelper.editionTable);
        }
        return res;
    }

    /**
     * Returns -1 for a null or empty list; each grade becomes one row keyed by a new grade_id.
     */
    public int saveGrades(List<GradeEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                value.put("gradeID", datas.get(i).getGradeID());
                value.put("gradeName", datas.get(i).getGradeName());
                contentValues.add(value);
            }
            res = manager.insertAll(contentValues, DatabaseHelper.gradeTable);
        }
        return res;
    }

    /**
     * Returns -1 for a null or empty list; each phrase becomes one new row.
     */
    public int savePhrases(List<PhraseEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                value.put("phraseID", datas.get(i).getPhraseID());
                value.put("phraseName", datas.get(i).getPhraseName());
                contentValues.add(value);
            }
            res = manager.insertAll(contentValues, DatabaseHelper.phraseTable);
        }
        return res;
    }

    /**
     * Stores the link rows that getGradesByPhrase joins on, one row per phrase and grade pair;
     * returns -1 for a null or empty list.
     */
    public int savePhraseGrades(List<PhraseGradeIDEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                value.put("phraseID", datas.get(i).getPhraseID());
                value.put("gradeID", datas.get(i).getGradeID());
                contentValues.add(value);
            }
            res = manager.insertAll(contentValues, DatabaseHelper.phraseGradeTable);
        }
        return res;
    }

    /**
     * Returns -1 for a null or empty list; image, ID and name of each school go into one new row.
     */
    public int saveSchools(List<SchoolEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                value.put("schoolImage", datas.get(i).getSchoolImage());
                value.put("schoolID", datas.get(i).getSchoolID());
                value.put("schoolName", datas.get(i).getSchoolName());
                contentValues.add(value);
            }
            res = manager.insertAll(contentValues, DatabaseHelper.schoolTable);
        }
        return res;
    }

    /**
     * Returns -1 for a null or empty list; each subject becomes one new row.
     */
    public int saveSubjects(List<SubjectEntity> datas) {
        int res = -1;
        if (datas != null && datas.size() > 0) {
            List<ContentValues> contentValues = new ArrayList<>();
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = new ContentValues();
                value.put("subjectID", datas.get(i).getSubjectID());
                value.put("subjectName", datas.get(i).getSubjectName());
                contentValues.add(value);
            }
            res = manager.insertAll(contentValues, DatabaseHelper.subjectTable);
        }
        return res;
    }


}
