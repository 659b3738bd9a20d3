// Stand-in for the Mob SMSSDK event handler, written from presenter/RegisterPresenter and
// activity/NewLoginAndRegistActivity: callers override afterEvent(int event, int result, Object data).
// event: 1 countries, 2 get code, 3 submit code, 8 voice code; result: -1 complete, 0 error.
package cn.smssdk;

public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
