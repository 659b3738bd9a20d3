/*
 * Replacement for the com.efs.sdk classes that the app's com/efs/sdk/base/core/util/http/HttpRequest.java
 * calls, written from that caller:
 * a unit of work that returns its result.
 */
package com.efs.sdk.base.core.util.task;

public interface Task {

    Object execute();
}
