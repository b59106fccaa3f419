// The start command's launcher (part of the host stand-in): opens MainActivity under Robolectric
// against the content server stand-in, prints what the screen shows and writes pictures of it to
// target/. Run with: mvn -B test -Dtest=AppStart [-Dcontent=FOLDER]
package com.velvora.wanime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvora.wanime.app.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		String content = System.getProperty("content");
		Host.serve(content == null ? Host.sample() : Paths.get(content));
		MainActivity activity = Host.start().get();

		System.out.println("== Screen: title \"" + activity.getSupportActionBar().getTitle() + "\"");
		print(activity.findViewById(R.id.root_view), "");
		if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			System.out.println("== Dialog: " + ShadowAlertDialog.getShownDialogs().size() + " shown, latest says \""
					+ org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "\"");
		}
		System.out.println("== Drawer menu:");
		for (int i = 0; i < MainActivity.navigationView.getMenu().size(); i++) {
			MenuItem item = MainActivity.navigationView.getMenu().getItem(i);
			System.out.println("  " + item.getTitle() + (item.isVisible() ? "" : " (hidden)") + (item.isChecked() ? " (checked)" : ""));
		}
		System.out.println("== Config: broadcast " + AppState.broadcast + ", version " + AppState.configVersion);
		picture(activity, "target/screen.png");
		MainActivity.drawerLayout.openDrawer(GravityCompat.START, false);
		Host.waitFor(() -> MainActivity.drawerLayout.isDrawerOpen(GravityCompat.START));
		picture(activity, "target/screen-drawer.png");
		System.out.println("== Pictures: target/screen.png, target/screen-drawer.png");
	}

	// Each shown view with text, indented by depth, with its id name.
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		} else if (id.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), id.length() > 0 ? indent + "  " : indent);
			}
		}
	}

	private static void picture(MainActivity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
