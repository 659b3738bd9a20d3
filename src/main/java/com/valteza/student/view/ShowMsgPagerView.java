package com.valteza.student.view;

import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.fragment.ShowMsgListFragment;

import java.util.List;
import java.util.Map;

/**
 * The message pager: one message list page per class plus a leading "all" page (class ID 0).
 */
public interface ShowMsgPagerView {

    BaseFragmentActivity getBaseActivity();

    /**
     * In pager order, with the "all" page (class ID 0) first and then one page per class.
     */
    List<BaseFragment> getFragments();

    /**
     * The message list pages keyed by class ID, 0 for all messages.
     */
    Map<Integer, ShowMsgListFragment> getFragmentMap();
}
