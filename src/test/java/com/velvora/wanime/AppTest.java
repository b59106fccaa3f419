/*
 * Base class for the Robolectric tests: before each test it calls Host.newProcess and then serves
 * the sample folder, and its helpers start MainActivity, look up views, lay out list rows, read
 * drawn pixels and inspect dialogs and started activities. view() reads the activity field that
 * start() sets, so subclasses call start() (or set activity themselves) first. serveSampleWith
 * serves an edited copy of the sample folder in place of the original, and the tests call it
 * before start().
 */
package com.velvora.wanime;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Each test is a new process of the app, whose content server answers from the sample folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	MainActivity activity;

	@Before
	public void newProcess() throws Exception {
		Host.newProcess();
		Host.serve(Host.sample());
	}

	/** Serves the sample folder with these files' contents replaced (name, content, ...); null removes one. */
	static void serveSampleWith(String... files) throws Exception {
		Path root = Files.createTempDirectory("content");
		try (Stream<Path> paths = Files.walk(Host.sample())) {
			// The cast lets a for-each loop walk the stream. Files.walk gives a directory before
			// its entries, so each folder exists before its files are copied; the root itself
			// relativizes to an empty path and resolves back to the new root.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path copy = root.resolve(Host.sample().relativize(path).toString());
				if (Files.isDirectory(path)) Files.createDirectories(copy);
				else Files.copy(path, copy);
			}
		}
		// Arguments come in pairs, so an odd count fails with ArrayIndexOutOfBoundsException. For
		// example, ("latest_update", null) deletes that file, which must exist, and ("app.anime",
		// "{}") overwrites it or creates it if absent.
		for (int i = 0; i < files.length; i += 2) {
			if (files[i + 1] == null) Files.delete(root.resolve(files[i]));
			else Files.write(root.resolve(files[i]), files[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		Host.serve(root);
	}

	MainActivity start() {
		// Also stores the activity so view() and the tests can reach it.
		return activity = Host.start().get();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		// The cast is unchecked, so a wrong view type fails with ClassCastException where the
		// caller uses the result.
		return (T) activity.findViewById(id);
	}

	/** The list's row views, laid out as the screen shows them. */
	static View row(ListView list, int position) {
		// A ListView only creates row views when it is measured and laid out. Here it is 320 px
		// wide and at most 2000 px high. getChildAt counts from the first visible row, so a row
		// scrolled out of that area gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 320, list.getMeasuredHeight());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The colour in the middle of a view as it is drawn. */
	static int centerColor(View view) {
		// The view must already have a nonzero size or createBitmap throws. For a 320×180 view the
		// pixel read is (160, 90), as an ARGB int.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that has been dismissed counts as none, so callers see null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static Intent nextStartedActivity() {
		// Robolectric removes the intent it returns, so each call gives the next start, or null
		// when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
