package garrenix.com.lineme_map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.server.AppServer;

/**
 * The start (README: mvn test -Dtest=Start): starts the stand-in server, launches the app as a
 * phone's launcher does, lets the splash timer run, prints the texts on screen and saves a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(0, 0);
		useServer(server);
		launch();
		// One second of looper time lets the splash timer fire.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Bitmap screen = null;
		// Every window the app shows, such as a dialog over the activity, is drawn into one bitmap
		// in the order given.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (screen == null) {
				// The first window sets the bitmap's size; later ones are drawn over it.
				screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(screen);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				// A dimming window darkens what lies beneath it; dimAmount 0.6 gives alpha 153.
				canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
			}
			int[] at = new int[2];
			window.getLocationOnScreen(at);
			// Each window is drawn at its place on screen, for example a dialog centred over the
			// activity.
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			StringBuilder texts = new StringBuilder();
			texts(window, texts);
			System.out.println("On screen:" + texts);
		}
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/** Points the app's HTTP and socket addresses at the stand-in server. */
	public static void useServer(AppServer server) {
		JIUTUHttp.SERVICE_URL = "http://127.0.0.1:" + server.getHttpPort() + "/";
		JIUTUInfoConfig.ipString = "127.0.0.1";
		JIUTUInfoConfig.port = server.getSocketPort();
	}

	/** Starts the activity the manifest gives for MAIN/LAUNCHER, as a launcher does. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The activity the manifest marks as MAIN/LAUNCHER, as a phone's launcher finds it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Adds the texts of the shown TextViews under view, one a line. */
	public static void texts(View view, StringBuilder texts) {
		// Hidden and empty TextViews are left out.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.append("\n").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
