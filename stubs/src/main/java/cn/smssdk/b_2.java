// Stand-in for the Mob SMSSDK event handler (EventHandler; the app's callers name it b_2 and
// override a(int event, int result, Object data), i.e. afterEvent), written from
// presenter/RegisterPresenter and activity/NewLoginAndRegistActivity.
// event: 1 countries, 2 get code, 3 submit code, 8 voice code; result: -1 complete, 0 error.
package cn.smssdk;

public abstract class b_2 {

    public void a(int event, int result, Object data) {
    }
}
