/*
 * The app's start on this machine: under Robolectric, the game-server stand-in serves
 * stubs/server/site, the launcher UpdateActivity checks for updates, downloads the assets, and
 * hands over to AppActivity, which initialises the channel SDK. Run: mvn -B test -Dtest=Start
 */
package gameserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sysavel.apk.guopan.R;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.UpdateActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		GameServer server = new GameServer(app.getString(R.string.userlogin_url),
				new File("stubs/server/site")).start();
		try {
			UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			System.out.println("START screen: " + text(update, R.id.game_version) + " "
					+ text(update, R.id.resource_version));
			Intent next = null;
			for (int i = 0; i < 300 && next == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("START assets in " + new File(app.getFilesDir(), "upd") + ": "
					+ String.join(", ", new File(app.getFilesDir(), "upd/src").list()));
			System.out.println("START next activity: " + next.getComponent().getClassName());
			Robolectric.buildActivity(AppActivity.class, next).setup();
			UpdateActivity again = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			System.out.println("START next launch shows " + text(again, R.id.resource_version));
		} finally {
			server.stop();
		}
	}

	private static String text(UpdateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
