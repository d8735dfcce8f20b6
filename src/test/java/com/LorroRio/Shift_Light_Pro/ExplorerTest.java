/*
 * Drives the settings file browser from the File menu against real files in the app's external
 * files folder: listing, creating, opening, overwriting, renaming and deleting. Each operation
 * goes through a row click, a dialog and, for names, a text prompt. The asserts then read the
 * files on disk or the shared buffer in MyVar.
 */
package com.LorroRio.Shift_Light_Pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class ExplorerTest extends AppHost {

	private Explorer open() {
		shadowOf(main).clickMenuItem(R.id.File);
		return next(main);
	}

	/**
	 * Reads each adapter item as an Option and collects its name in list order.
	 */
	private static String[] rows(final Explorer explorer) {
		final ListAdapter adapter = explorer.getListAdapter();
		final String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++) names[i] = ((Option) adapter.getItem(i)).getName();
		return names;
	}

	/** Clicks the row, then the action with that index in the menu it opens. */
	private void act(final Explorer explorer, final int row, final int action) {
		click(explorer.getListView(), row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		run(50);
	}

	/** Answers the name prompt that is showing. */
	private void name(final String name) {
		final AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(name);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
	}

	@Test
	public void settingsFilesAreCreatedOpenedOverwrittenRenamedAndDeleted() throws IOException {
		// Two 64-byte files are listed and the 10-byte one is not; the first byte 11 of track sets
		// it apart from the others in later checks.
		final File dir = app.getExternalFilesDir(null);
		final byte[] track = new byte[64];
		track[0] = 11;
		Files.write(new File(dir, "track").toPath(), track);
		Files.write(new File(dir, "b-road").toPath(), new byte[64]);
		Files.write(new File(dir, "notes").toPath(), new byte[10]);
		start();
		Explorer explorer = open();
		assertArrayEquals(new String[] {"<Create>", "b-road", "track"}, rows(explorer));

		click(explorer.getListView(), 0);
		name("street");
		// Creating a file writes the current settings buffer to it, byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(dir, "street").toPath()), myVar().mOut);
		assertEquals(4, rows(explorer).length);
		// a name that exists is refused and the prompt comes back
		click(explorer.getListView(), 0);
		name("track");
		assertEquals(main.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
		assertEquals(11, Files.readAllBytes(new File(dir, "track").toPath())[0]);

		// Row 3 is track, after <Create>, b-road and street; action 0 opens it, loading its bytes
		// into the buffer and closing the browser.
		act(explorer, 3, 0);
		assertTrue(explorer.isFinishing());
		assertEquals(11, myVar().mOut[0]);
		assertEquals(1, myVar().Opened);

		explorer = open();
		// Action 1 on b-road writes the buffer, which now holds track's bytes, over that file.
		act(explorer, 1, 1);
		assertEquals(11, Files.readAllBytes(new File(dir, "b-road").toPath())[0]);

		explorer = open();
		// renaming onto a name that exists is refused, and that file stays
		act(explorer, 1, 2);
		name("track");
		assertEquals(main.getString(R.string.exist), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "b-road").exists());
		act(explorer, 1, 2);
		name("circuit");
		assertArrayEquals(new String[] {"<Create>", "circuit", "street", "track"}, rows(explorer));
		// Row 2 is now street, and action 3 deletes it.
		act(explorer, 2, 3);
		assertFalse(new File(dir, "street").exists());
		assertEquals(Arrays.asList("<Create>", "circuit", "track"), Arrays.asList(rows(explorer)));
	}
}
