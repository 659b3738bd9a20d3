// Stand-in for the JPush alias/tag result callback, written from its implementations in
// base/BasePresenter and presenter/HomePresenter. JPushInterface calls it with 0 (success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
