/*
 * Keeps a class list that is set from outside, and turns each other method into a single
 * AnalyticsEvents call that passes the context and, where one is given, the student id. init is
 * run by the constructor but has an empty body, so classList stays null until setClassList is
 * called.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.entity.ClassEntity;
import com.valteza.student.util.AnalyticsEvents;

import java.util.List;

public class ClassListModel
{

    private List<ClassEntity> classList;

    public ClassListModel()
    {
        init();
    }

    /**
     * Returns the stored reference itself, or null before setClassList has been called.
     */
    public List<ClassEntity> getClassList()
    {
        return classList;
    }

    public void showClassLoading(Context context)
    {
        AnalyticsEvents.trackHomeworkSubject(context);
    }

    public void showClassError(Context context)
    {
        AnalyticsEvents.trackHomeworkWrongbookTab(context);
    }

    public void saveStudentClasses(Context context, String studentId)
    {
        AnalyticsEvents.trackHomeworkWeeklyReport(context, studentId);
    }

    public void loadStudentClasses(Context context, String studentId)
    {
        AnalyticsEvents.trackWrongbookRealwrongbook7tian(context, studentId);
    }

    public void refreshClasses(Context context)
    {
        AnalyticsEvents.trackWrongbookSubject(context);
    }

    public void clearClasses(Context context)
    {
        AnalyticsEvents.trackWrongbookHomeworkTab(context);
    }

    /**
     * Stores the caller's list reference as it is, so later changes the caller makes to that list
     * show up here.
     */
    public void setClassList(List<ClassEntity> classes)
    {
        this.classList = classes;
    }

    private void init()
    {

    }
}
