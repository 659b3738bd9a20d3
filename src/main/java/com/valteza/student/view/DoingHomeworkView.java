/*
 * Declares what a homework screen with a cover flow and a horizontal list offers: its activity,
 * fragment and MainActivity parent, the homework list and assist covers by index, and the selected
 * ids. It also declares actions to set homeworks and messages, refresh, load more, clear the
 * selection, show the empty state and enable or disable the screen.
 */
package com.valteza.student.view;

import android.view.View;

import com.dalong.francyconverflow.FancyCoverFlow;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.AssistCoverEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.fragment.DoingHomeworkFragment;

import java.util.List;

public interface DoingHomeworkView {

    void hideLoading();

    BaseFragmentActivity getBaseActivity();

    View getRootView();

    DoingHomeworkFragment getFragment();

    /**
     * AssitsCoverFragment calls this with the index it received through setIndex and with the
     * tapped cover image view.
     */
    void onItemClick(int position, View view);

    List<HomeworkEntity> getHomeworks();

    void clearSelection();

    void showEmpty();

    MainActivity getParent();

    AssistCoverEntity getAssistCover(int index);

    void loadMoreData();

    List<Integer> getSelectedIds();

    void refreshHomework();

    void notifyDataChanged();

    void setHomeworks(List<HomeworkEntity> homeworks);

    void setMessages(List<MessageEntity> messages);

    void setEnabled(boolean enabled);

    HorizontalListView getListView();

    FancyCoverFlow getCoverFlow();

}
