/*
 * Boots the app under Robolectric with the BackendStub running, then builds the launcher activity
 * or a named activity or fragment. It waits until the visible texts settle, then dumps them and,
 * on x86_64 Linux, a PNG of the decor view. The Runner's static block switches on NATIVE graphics
 * before Robolectric sets up, and launch is the single entry point, with findClass and
 * collectTexts as its helpers.
 */
package com.telralor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The start command (not a test: its name matches no test pattern). Runs the app in Robolectric
 * against the backend stand-in (started as for the tests), opens the launcher, or the screen named
 * by -Dscreen (a fragment or activity class, simple or full name), prints the texts shown and
 * writes target/screen.png (drawn only where NATIVE graphics runs: x86_64 Linux):
 *   mvn -B -ntp -q test -Dtest=LaunchScreenshot -Dsurefire.failIfNoSpecifiedTests=false [-Dscreen=VerdictAuthGameFragment]
 */
@RunWith(LaunchScreenshot.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreenshot extends BackendTest
{
	/**
	 * Computed once when the class loads, and read both by the runner's static block and by the
	 * drawing step.
	 */
	static final boolean NATIVE = System.getProperty("os.name").equals("Linux") && System.getProperty("os.arch").matches("amd64|x86_64");

	public static class Runner extends RobolectricTestRunner
	{
		static {
			if (NATIVE) {
				// Set in the runner's static block, so the property is in place before the sandbox
				// for this class is built.
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			}
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String screen = System.getProperty("screen", "");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (!screen.isEmpty()) {
			// A name with a dot is taken as a full class name; otherwise target/classes is
			// searched for the simple name.
			Class<?> cls = Class.forName(screen.contains(".") ? screen : findClass(screen));
			// A fragment is hosted by CommonFragmentActivity, which receives the fragment's class
			// name as EXTRA_FRAGMENT.
			intent = Activity.class.isAssignableFrom(cls) ? new Intent(app, cls)
					: new Intent(app, CommonFragmentActivity.class).putExtra(CommonFragmentActivity.EXTRA_FRAGMENT, cls.getName());
		}
		// setup runs the activity through create, start and resume, so its views exist before the
		// loop below.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		View decor = activity.getWindow().getDecorView();
		// until the texts have stayed the same for 1.5 s (the backend's answers are in)
		String texts = "";
		// Ends once the collected texts have not changed for 1500 ms, or after 20 s in any case.
		// For example, if the backend's reply changes the texts at 0.3 s and nothing changes after
		// that, the loop stops near 1.8 s.
		for (long end = System.currentTimeMillis() + 20000, same = System.currentTimeMillis(); System.currentTimeMillis() - same < 1500 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder now = new StringBuilder();
			collectTexts(decor, now);
			if (!now.toString().equals(texts)) {
				texts = now.toString();
				same = System.currentTimeMillis();
			}
		}
		// 720 by 1280 pixels is the 360 by 640 dp of the @Config qualifiers at xhdpi, which is
		// twice the base density, so the layout matches the configured screen.
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		System.out.println("== " + activity.getClass().getSimpleName() + (screen.isEmpty() ? " (launcher)" : " " + screen));
		StringBuilder shown = new StringBuilder();
		collectTexts(decor, shown);
		System.out.print(shown);
		if (NATIVE) {
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				// PNG is lossless, so the quality of 100 has no effect. The file lands in the
				// target folder under the working directory.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== target/screen.png");
		} else {
			System.out.println("== no NATIVE graphics here: no screenshot");
		}
	}

	private static String findClass(String simpleName) throws Exception {
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root)) {
			// Takes the first file with that exact name in walk order, so a nested class stored as
			// Outer$Inner.class is not found by the name Inner alone.
			Optional<Path> file = files.filter(f -> f.getFileName().toString().equals(simpleName + ".class")).findFirst();
			// com/telralor/game/ui/Foo.class relative to the root becomes
			// com.telralor.game.ui.Foo, and no match throws ClassNotFoundException.
			return root.relativize(file.orElseThrow(() -> new ClassNotFoundException(simpleName))).toString().replace('/', '.').replaceAll("\\.class$", "");
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// isShown is false for a hidden or detached view and for any view under a hidden parent,
		// so whole hidden subtrees are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.append(text.getText()).append('\n');
			} else if (text.getHint() != null) {
				texts.append('[').append(text.getHint()).append("]\n");
			}
		}
		// The instanceof check in the condition makes the loop run zero times for leaf views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
