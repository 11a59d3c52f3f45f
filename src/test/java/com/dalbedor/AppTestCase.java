package com.dalbedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalbedor.gui.ChordRow;
import com.dalbedor.gui.ChordTable;
import com.dalbedor.gui.buttons.MenuButton;
import com.dalbedor.gui.buttons.StyleButton;
import com.dalbedor.gui.dialogs.CustomTempoDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts Main as the launcher does, on an external storage folder whose name has capitals, and
 * waits for the first start's install thread; helpers tap views as a finger does and wait for the
 * player.
 */
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected File external;
	protected ActivityController<Main> controller;
	protected Main main;

	@Before
	public void setUpStorage() throws Exception {
		external = temp.newFolder("SDCard");
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopApp() {
		if (main != null && !main.isFinishing()) controller.pause().stop().destroy();
	}

	protected Main start() {
		return start(new Intent(Intent.ACTION_MAIN));
	}

	protected Main start(Intent intent) {
		controller = Robolectric.buildActivity(Main.class, intent).setup();
		main = controller.get();
		// the first start unpacks the instruments on a thread under a progress dialog
		final Object eas = field(main, "easManager");
		waitFor(() -> {
			Dialog pd = field(eas, "pd");
			return pd == null || !pd.isShowing();
		});
		return main;
	}

	/** Runs what other threads posted to the UI thread until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) {
		waitFor(condition, 15000);
	}

	protected void waitFor(Callable<Boolean> condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (true) {
				idle();
				if (condition.call()) return;
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(5);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks row i of the latest list dialog (context menu, medium menu, section commands). */
	protected void clickItem(int i) {
		shadowOf((AlertDialog) latestDialog()).clickOnItem(i);
		idle();
	}

	protected void clickButton(int which) {
		((AlertDialog) latestDialog()).getButton(which).performClick();
		idle();
	}

	/** Types into the text field of the latest text input dialog and presses its positive button. */
	protected void enter(String text) {
		EditText field = field(latestDialog(), latestDialog() instanceof CustomTempoDialog ? "txtTempo" : "text");
		field.setText(text);
		clickButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** A long press on cell column of row i, which opens the rows' context menu. */
	protected void longPress(int i, int column) {
		row(i).getChildAt(column).performLongClick();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void clickMenu(int id) {
		shadowOf(main).clickMenuItem(id);
		idle();
	}

	/** A finger's tap: down and up at the middle of the view. */
	protected void tap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = Math.max(v.getWidth() / 2f, 1), y = Math.max(v.getHeight() / 2f, 1);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The table cell of a TableDialog whose value (or style name) is value. */
	protected View choice(Dialog dialog, Object value) {
		TableLayout t = field(dialog, "table");
		for (int r = 0; r < t.getChildCount(); r++) {
			TableRow row = (TableRow) t.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				View b = row.getChildAt(c);
				Object v = b instanceof StyleButton ? ((StyleButton) b).style.name : ((MenuButton) b).value;
				if (value.equals(v)) return b;
			}
		}
		throw new IllegalArgumentException("no choice " + value);
	}

	protected void choose(Object value) {
		tap(choice(latestDialog(), value));
	}

	/** Taps a command button of the latest TableDialog by its text. */
	protected void command(int textId) {
		command(latestDialog(), textId);
	}

	protected void command(Dialog dialog, int textId) {
		String text = main.getString(textId);
		LinearLayout layout = field(dialog, "layout");
		TableLayout buttons = (TableLayout) layout.getChildAt(layout.getChildCount() - 1);
		TableRow row = (TableRow) buttons.getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			Button b = (Button) row.getChildAt(i);
			if (b.getText().toString().equals(text)) {
				b.performClick();
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("no button " + text);
	}

	/** Presses the preview box of the latest TableDialog: the box gets only the finger's down. */
	protected void togglePreview() {
		View preview = field(latestDialog(), "previewButton");
		long t = SystemClock.uptimeMillis();
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
	}

	/** Chooses a tempo through the style label, the style dialog's tempo button and the tempo dialog. */
	protected void chooseTempo(int bpm) {
		tap(field(main, "settings"));
		if (latestDialog() instanceof com.dalbedor.gui.dialogs.StyleDialog) command(R.string.style_tempo_button);
		choose(bpm);
	}

	protected ChordTable table() {
		return field(main, "chordTable");
	}

	protected ChordRow row(int i) {
		return (ChordRow) table().getChildAt(i);
	}

	/** The text of cell column (0 number, 1 root, 2 type, 3 duration) of row i. */
	protected String cell(int i, int column) {
		return ((android.widget.TextView) row(i).getChildAt(column)).getText().toString();
	}

	protected String rowText(int i) {
		return cell(i, 1) + " " + cell(i, 2) + " " + cell(i, 3);
	}
}
