/*
 * The start command (README, "Start the app"): starts the backend stand-in, launches LoadingActivity
 * from the manifest under Robolectric, switched to the test environment, and follows each screen
 * that the app opens, printing its class and saving a screenshot under target/screens/.
 * With -Dmobile=NUMBER it starts as an outside launcher would, with the trusted-login extra.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dmobile=13800000001]
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.activity.GuideActivity;
import com.valteza.student.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int count = 0;

    @Test
    public void start() throws Exception {
        AppRunner runner = AppRunner.start();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String mobile = System.getProperty("mobile", "");
            if (!mobile.isEmpty()) {
                intent.putExtra("mobile", mobile);
            }
            Activity screen = runner.launch(LoadingActivity.class, intent);
            show(runner, screen);
            PopupWindow agreement = runner.latestPopup();
            if (agreement != null && agreement.isShowing()) {
                System.out.println("SCREEN agreement popup: agree");
                agreement.getContentView().findViewById(R.id.agree_btn).performClick();
            }
            while ((screen = runner.follow(10000)) != null) {
                runner.settle(3000);
                show(runner, screen);
                if (screen instanceof GuideActivity) {
                    ViewPager pager = screen.findViewById(R.id.guide_pager);
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                    runner.settle(100);
                    runner.click(screen.getWindow().getDecorView(), R.id.start_use_btn);
                }
            }
        } finally {
            runner.stop();
        }
    }

    private void show(AppRunner runner, Activity screen) throws Exception {
        count++;
        String name = String.format("%02d-%s", count, screen.getClass().getSimpleName());
        System.out.println("SCREEN " + screen.getClass().getName() + " -> " + runner.screenshot(screen, name));
    }
}
