/*
 * clearCache records an AnalyticsEvents event and does nothing else.
 */
package com.valteza.student.api;

import android.content.Context;

import com.valteza.student.util.AnalyticsEvents;

public class CacheModel
{

    public void clearCache(Context context)
    {
        AnalyticsEvents.trackKnowledgeDetailPromoteVipcenter(context);
    }
}
