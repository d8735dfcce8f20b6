/*
 * Lets the user save, load, rename and delete 64-byte files that hold the shared buffer
 * myVar.mOut. The folder is the app's external files folder on Android 8.0 and later, and a fixed
 * folder on external storage before that. onStart lists the folder through fill, with a Create
 * entry first followed by each file of exactly 64 bytes. Clicking Create asks for a name and
 * writes the buffer to a new file through Write; clicking a file offers Open, which reads it into
 * the buffer, sets myVar.Opened and finishes, as well as overwrite, Rename and Delete.
 */
package com.LorroRio.Shift_Light_Pro;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Explorer extends ListActivity {
	private File currentDir;
	private FileArrayAdapter adapter;
	/**
	 * Static, so it outlives this activity; finish sets it only below Android 8.0.
	 */
	public static FileObserver observer;
	public MyVar myVar;
	public Option clickedOption;
	private File selectedFile;

	/**
	 * Name of the file last chosen in onFileClick, used to prefill the Rename box.
	 */
	public String Name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String absolutePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
			currentDir = new File(absolutePath);
		} else {
			currentDir = new File("/sdcard/Shift Light pro");
		}

		myVar = ((MyVar) getApplicationContext());

	}

	/**
	 * Rebuilds the list for file; subfolders and files of any other size are left out, and a null
	 * from listFiles, as for a missing or unreadable folder, leaves only the Create entry.
	 */
	private void fill(File file) {

		File[] dirs = file.listFiles();
		List<Option> dir = new ArrayList<>();
		List<Option> fls = new ArrayList<>();
		// The Create entry is given size 64 so that the nonzero check in onListItemClick passes;
		// its path "NewFile" is what onFileClick tests to show the name prompt.
		dir.add(new Option("<" + getResources().getString(R.string.Create) + ">", 64, "NewFile"));
		if (dirs != null) {
			try {
				for (File ff : dirs) {
					if (!ff.isDirectory()) {
						long length = ff.length();
						if (length == 64)
							fls.add(new Option(ff.getName(), length, ff.getAbsolutePath()));
					}
				}
			} catch (Exception ignored) {
			}
		}
		// Sorting each list on its own keeps the Create entry first whatever the file names are.
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// For a folder named "sdcard" the adapter is not rebuilt and the previous one is set
		// again.
		if (!file.getName().equalsIgnoreCase("sdcard"))
			adapter = new FileArrayAdapter(Explorer.this, R.layout.explorer, dir);
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		clickedOption = adapter.getItem(position);
		// Every entry fill adds has size 64, so this check passes for each of them.
		if (clickedOption.getData() != 0)
			onFileClick(clickedOption);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is refilled each time the activity becomes visible.
		fill(currentDir);
	}

	@Override
	public void finish() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// Below Android 8.0 a watcher on the folder, with an empty event handler, is started
			// and kept in the static field before the activity closes.
			observer = new FileObserver("/sdcard/Shift Light pro") {
				public void onEvent(int event, String path) {
				}
			};
			observer.startWatching();
		}
		super.finish();
	}

	void Open() {
		try {
			// For a file listed by fill the file already exists, so createNewFile leaves it as it
			// is.
			selectedFile.createNewFile();
			if (selectedFile.exists()) {
				InputStream inputStream = new FileInputStream(selectedFile);
				// One read call fills myVar.mOut from the start of the file, up to the length of
				// the buffer.
				inputStream.read(myVar.mOut);
				inputStream.close();
				myVar.Opened = 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The activity closes whether or not the read succeeded.
		finish();
	}

	void Save() {
		try {
			// Overwrites only a file that exists, with the whole buffer, and closes the activity
			// only after the write succeeded; on an IOException it stays open.
			if (selectedFile.exists()) {
				selectedFile.createNewFile();
				try (OutputStream ao = new FileOutputStream(selectedFile)) {
					ao.write(myVar.mOut);
				}
				finish();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void Delete() {
		// The list is refilled so the deleted file disappears.
		selectedFile.delete();
		fill(currentDir);
	}

	void Rename() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		alert.setTitle(getResources().getString(R.string.Rename));
		alert.setView(input);
		input.setText(Name);
		// Puts the cursor after the prefilled name.
		input.setSelection(Name.length());
		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so the new name can be typed at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		alert.setPositiveButton(getResources().getString(R.string.Rename), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString().trim();
				if (value.equals("")) return;
				File file;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					String absolutePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
					file = new File(absolutePath + File.separator + value);
				} else {
					file = new File(Environment.getExternalStorageDirectory() + File.separator + "Shift Light pro" + File.separator + value);
				}
				// The new name stays in the same folder. A name that exists is refused, as on
				// create. If renameTo fails, the list is simply refilled unchanged.
				if (file.exists()) {
					Toast toast = Toast.makeText(Explorer.this, getResources().getString(R.string.exist), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				selectedFile.renameTo(file);
				fill(currentDir);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		
		AlertDialog dialog = alert.create();
		dialog.show();
		changebutton(dialog);
	}

	/**
	 * Writes myVar.mOut to a new file and returns true only when it was written. If the name
	 * already exists, it shows a notice, reopens the Create prompt through clickedOption, and returns false.
	 */
	boolean Write(String fName) {
		// The folder is set again and created if missing, so a first save works even before the
		// folder exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String absolutePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
			currentDir = new File(absolutePath);
		} else {
			currentDir = new File("/sdcard/Shift Light pro");
		}
		currentDir.mkdirs();
		try {
			File file;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String absolutePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
				file = new File(absolutePath + File.separator + fName);
			} else {
				file = new File(Environment.getExternalStorageDirectory() + File.separator + "Shift Light pro" + File.separator + fName);
			}
			if (file.exists()) {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.exist), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				onFileClick(clickedOption);
				return false;
			}
			// The file is created empty and then gets the whole buffer; try-with-resources closes
			// the stream even if write throws, and that exception is caught below, so the result
			// is false.
			file.createNewFile();
			try (OutputStream ao = new FileOutputStream(file)) {
				ao.write(myVar.mOut);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void onFileClick(Option o) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String absolutePath = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
			// selectedFile is built from the entry name even for the Create entry; Write builds
			// its own path, so selectedFile is used only by the file actions.
			selectedFile = new File(absolutePath + File.separator + o.getName());
		} else {
			selectedFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Shift Light pro" + File.separator + o.getName());
		}
		if (o.getPath().equals("NewFile")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.Create));
			final EditText input = new EditText(this);
			alert.setView(input);
			InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			alert.setPositiveButton(getResources().getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString().trim();
					// The keyboard is hidden before the empty-name check, so it closes even when
					// nothing is saved.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					if (value.equals("")) return;
					// The list is refilled only when the file was written; a name in use makes
					// Write reopen this prompt instead.
					if (Write(value))
						fill(currentDir);
				}
			});
			AlertDialog dialog = alert.create();
			dialog.show();
			changebutton(dialog);
		} else {
			// The index picked in the menu follows this order: 0 Open, 1 overwrite through Save, 2
			// Rename, 3 Delete.
			final CharSequence[] items = {getResources().getString(R.string.Open), getResources().getString(R.string.overwrite), getResources().getString(R.string.Rename), getResources().getString(R.string.Delete)};
			AlertDialog.Builder builder = new AlertDialog.Builder(Explorer.this);
			builder.setTitle(getResources().getString(R.string.File) + ": " + o.getName());
			Name = o.getName();
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0)
						Open();
					if (item == 1)
						Save();
					if (item == 2)
						Rename();
					if (item == 3)
						Delete();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			changebutton(dialog);
		}
	}

	/**
	 * Same styling as in the device list; it runs after show(), when the buttons exist, and each
	 * view is null-checked because a dialog may lack it.
	 */
	void changebutton(final AlertDialog dialog) {
		final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (positiveButton != null) {

			positiveButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_background));

			positiveButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}
		final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (negativeButton != null) {
			negativeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_background));

			negativeButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}
		final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		if (neutralButton != null) {

			neutralButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.button_background));

			neutralButton.setTextColor(getResources().getColor(
					android.R.color.black));

		}
		final TextView message = dialog
				.findViewById(android.R.id.message);
		if (message != null)
			message.setGravity(Gravity.CENTER);

	}
}
