/*
 * Shows one class's messages in a pull-to-refresh list, using a MessageListAdapter over a list
 * that this fragment keeps. initData builds the list and adapter, and bindViews looks up the
 * widgets. afterViewCreated attaches the adapter and creates a MessageListPresenter, which is
 * given this fragment and the list view. New data comes in through updateMessageList, which
 * refills the shared list in place. Once the presenter exists, it also refreshes the empty-state
 * text and asks the presenter to end the refresh after 200 ms. The class passed to setClassEntity
 * names the page in the pause and resume tracking calls.
 */
package com.valteza.student.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.adapter.MessageListAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.presenter.MessageListPresenter;
import com.valteza.student.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示消息列表
 */
public class ShowMsgListFragment extends BaseFragment {

    private TextView emptyText;
    private ImageView emptyIcon;
    private View emptyView;
    private PullToRefreshListView listView;
    private MessageListAdapter adapter;
    private ClassEntity classEntity;
    private List<MessageEntity> messages;
    private MessageListPresenter presenter;
    /**
     * Set by setParentFragment. While it is null, getParentFragmentOrNull falls back to the
     * fragment this one is nested in.
     */
    private MessageListFragment parentFragment;

    @Override
    protected void initData() {
        createAdapter();
    }

    /**
     * 创建adapter
     */
    private void createAdapter() {
        // The list is made once and kept, so messages stored by an update that came before
        // initData survive; the adapter keeps this same list, so later updates must change its
        // contents in place rather than assign a new list.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        adapter = new MessageListAdapter(messages, getBaseActivity());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View view) {
        emptyText = findView(view, R.id.empty_tv);
        emptyIcon = findView(view, R.id.empty_ico);
        listView = findView(view, R.id.content_list);
        emptyView = findView(view, R.id.empty_list_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_msglist_fragment_layout;
    }

    @Override
    public void setListeners() {

    }

    @Override
    protected void pausePage() {
        try {
            // If setClassEntity was never called, classEntity is null and this call throws. The
            // catch then skips the page-end event, and the pause still completes.
            onPageEnd(classEntity.getSubjectName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void resumePage() {
        try {
            // This needs setClassEntity to have run first; otherwise the exception is caught and
            // no page-start event is sent.
            onPageStart(classEntity.getSubjectName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // The presenter does not exist yet at this point, so this call only sets the empty-state
        // text and icon and skips the delayed refresh completion.
        updateEmptyState();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
        presenter = new MessageListPresenter(this, listView);
        presenter.bindListeners();
    }

    public MessageListAdapter getAdapter() {
        return adapter;
    }

    public List<MessageEntity> getMessages() {
        return messages;
    }

    /**
     * 获取父Fragment
     *
     * @return 父Fragment
     */
    public MessageListFragment getParentFragmentOrNull() {
        // The cast throws ClassCastException if the nesting parent is any other fragment type.
        // With no nesting parent, getParentFragment gives null.
        if (parentFragment != null)
            return parentFragment;
        else
            return (MessageListFragment) getParentFragment();
    }

    /**
     * 设置班级信息
     *
     * @param classEntity 班级信息
     */
    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    /**
     * 更新消息列表
     *
     * @param msgList 消息列表
     */
    public void updateMessageList(List<MessageEntity> msgList) {
        if (msgList != null) {
            if (messages == null || adapter == null) createAdapter();
            messages.clear();
            messages.addAll(msgList);
            adapter.notifyDataSetChanged();
        }
        // Before afterViewCreated there is no view or presenter yet: the list is only stored, and
        // afterViewCreated shows it.
        if (presenter == null) return;
        updateEmptyState();
        // Called even when msgList is null, so a failed load still ends the pull-to-refresh
        // spinner.
        presenter.delayRefreshComplete(200);
    }

    public void updateEmptyState() {
        if (NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            // With the network up and messages present, the text and icon are left as they were.
            // Without a network, the no-network message is shown even when messages are listed.
            if (messages == null || messages.size() <= 0) {
                emptyText.setText("暂无消息");
                emptyIcon.setImageResource(R.drawable.no_msg_ico);
            }
        } else {
            emptyText.setText("暂无网络");
            emptyIcon.setImageResource(R.drawable.no_network_ico);
        }
        if (presenter != null)
            presenter.delayRefreshComplete(200);
    }

    public void setParentFragment(MessageListFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public ClassEntity getClassEntity() {
        return classEntity;
    }


}
