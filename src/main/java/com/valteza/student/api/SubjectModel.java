/*
 * Requests paged homework lists through HomeworkRequest and reads subject entities from the local
 * BasicDataDao. The DAO is created in the constructor and queried again on every call, so no
 * subject data is kept in this model.
 */
package com.valteza.student.api;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.database.BasicDataDao;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.request.HomeworkRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectModel {
    private HomeworkRequest api = new HomeworkRequest();
    private BasicDataDao subjectDao;

    public SubjectModel() {
        this.subjectDao = new BasicDataDao();
    }

    public void requestSubjectPage(int pageIndex, int pageSize, ResponseCallback callback, int requestCode) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // pageIndex is sent unchanged as pageNum, in the same body shape as HomeworkModel's paged
        // request.
        jsonObject.put("pageNum", pageIndex);
        jsonObject.put("pageSize", pageSize);
        api.getAllHomeworkList(jsonObject, callback, requestCode);
    }


    public SubjectEntity getSubject(int subjectId) {
        // Returns whatever the DAO gives for the ID, which may be null for an unknown subject.
        return subjectDao.getSubjectById(subjectId);
    }

    public List<SubjectEntity> getSubjects() {
        return subjectDao.getAllSubjects();
    }
}
