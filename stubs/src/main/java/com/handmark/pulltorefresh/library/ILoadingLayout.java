/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), written from
 * the app's callers: the loading-layout proxy, of which the app only sets the "last updated" label.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
