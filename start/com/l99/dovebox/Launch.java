/*
 * Walks the app's chain of startup activities under Robolectric and captures the screen where it
 * stops. await() idles the main looper in 20 ms steps at most 300 times, about six seconds, so it
 * returns even when the condition never holds. launch() builds each activity from the intent the
 * previous one started until none is started, then draws the last screen's decor view into a PNG
 * and prints its visible texts. signIn() fills Login's fields and reports either the signed-in
 * name or the alert's message.
 */
package com.l99.dovebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.activities.R;
import com.l99.dovebox.business.login.activity.Login;
import com.l99.stub.StandInServer;
import com.l99.widget.EditTextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a person would (not a test: `mvn test -Dtest=Launch`): the stand-in server, a sign-in through
 * Login when -Dlogin=LONGNO:PASSWORD is given, then the launcher activity from the package manager, following the
 * activities it starts to the screen it reaches. That screen is saved to target/launch.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
	/**
	 * When the limit is reached it returns without signalling, so callers check the state
	 * themselves.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void launch() throws Exception {
		StandInServer.start();
		String login = System.getProperty("login", "");
		// The value is split at its first colon, so the password part may contain colons of its
		// own.
		if (login.contains(":")) {
			signIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		}
		DoveboxApp app = DoveboxApp.getInstance();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Each activity gets up to the await limit to finish; the loop goes on whenever it started
		// another one, and the last activity built becomes the screen.
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			await(a::isFinishing);
			screen = a;
			intent = shadowOf(screen).getNextStartedActivity();
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view, set by the 360x640 dp xhdpi
		// qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launch.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + screen.getClass().getName() + " saved to " + png.getAbsolutePath() + "; its texts:");
		print(root);
	}

	private static void signIn(String user, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditTextWrapper) login.findViewById(R.id.username_login)).unwrap().setText(user);
		((EditTextWrapper) login.findViewById(R.id.password_login)).unwrap().setText(password);
		login.findViewById(R.id.login).performClick();
		// Sign-in ends when Login finishes or shows an alert; ProgressDialog is a kind of
		// AlertDialog, so answer() filters it out.
		await(() -> login.isFinishing() || answer() != null);
		if (login.isFinishing()) {
			System.out.println("signed in as " + DoveboxApp.getInstance().getUserFull().name + " (" + user + ")");
		} else {
			// If neither happened within the limit, the refusal reads no answer.
			System.out.println("sign-in refused: " + (answer() == null ? "no answer" : shadowOf(answer()).getMessage()));
		}
	}

	/** The alert Login shows, not its progress dialog. */
	private static AlertDialog answer() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof ProgressDialog ? null : d;
	}

	/**
	 * A hidden view is skipped along with its children, since isShown also checks every ancestor.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
