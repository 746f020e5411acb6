/*
 * The start, standing in for Android's launcher and for the native game's calls (neither is
 * rebuilt here). It launches the app as the launcher does, lets the splash run, starts the
 * activity that the splash launched, then plays the game calls of the file given as
 * -Dcalls=FILE, one a line: "Name arg ..." calls JniMomo's method of that name as JNI does
 * ("" is an empty text), "click TEXT" clicks that button on the showing dialog. After each line
 * it prints what came back. Run: mvn -q test -Dtest=GameRunner -Dcalls=calls.txt
 */
package nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valvatix.zhtl.ab.JniMomo;
import com.valvatix.zhtl.ab.auth.AuthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
	private static final int[] BUTTONS = {
			DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

	private Dialog shownDialog;
	private Toast shownToast;

	/** Launches the app as the launcher does, lets the splash run and starts what it launched. */
	public static Activity startGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("splash " + splash.getLocalClassName() + " finished: " + splash.isFinishing()
				+ ", started " + next.getComponent().getShortClassName());
		return Robolectric.buildActivity(activityClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Calls JniMomo's method of that name as the native game does through JNI (where a public and
	 * a private method share the name, JNI's is the private one); each argument is converted
	 * from its text to the parameter's type, byte[] as UTF-8.
	 */
	public static Object call(String name, Object... args) throws Exception {
		Method found = null;
		for (Method method : JniMomo.class.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length
					&& (found == null || !Modifier.isPublic(method.getModifiers()))) {
				found = method;
			}
		}
		Class<?>[] types = found.getParameterTypes();
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			String text = String.valueOf(args[i]);
			values[i] = types[i] == byte[].class ? text.getBytes(StandardCharsets.UTF_8)
					: types[i] == int.class ? Integer.valueOf(text)
					: types[i] == long.class ? Long.valueOf(text)
					: types[i] == boolean.class ? Boolean.valueOf(text) : text;
		}
		found.setAccessible(true);
		return found.invoke(null, values);
	}

	/** Clicks the button with that text on the dialog shown last, and lets the click run. */
	public static void click(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : BUTTONS) {
			Button button = dialog.getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	@Test
	public void play() throws Exception {
		Activity main = startGame();
		View view = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("main screen up: " + main.getLocalClassName() + " showing " + view.getClass().getSimpleName()
				+ ", login channels " + AuthHelper.getChannels() + ", payment channels " + AuthHelper.paymentChannels());
		String file = System.getProperty("calls");
		if (file == null) {
			return;
		}
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		for (String line : lines) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			if (words[0].equals("click")) {
				click(line.trim().substring("click".length()).trim());
			} else {
				Object[] args = new Object[words.length - 1];
				for (int i = 1; i < words.length; i++) {
					args[i - 1] = words[i].equals("\"\"") ? "" : words[i];
				}
				Object answer = call(words[0], args);
				if (answer != null) {
					System.out.println("returned: " + answer);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			report();
		}
	}

	/** Prints the dialog, toast and started activities that the last line brought. */
	private void report() {
		if (shownDialog != null && !shownDialog.isShowing()) {
			System.out.println("dialog closed");
			shownDialog = null;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			shownDialog = dialog;
			StringBuilder buttons = new StringBuilder();
			for (int which : BUTTONS) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					buttons.append(" [").append(button.getText()).append(']');
				}
			}
			System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage() + buttons);
		}
		if (ShadowToast.getLatestToast() != shownToast) {
			shownToast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("started: " + started.toUri(0));
		}
	}
}
