/*
 * Shows the subdirectories (and, if asked, the files) of one folder, and returns a path to whoever
 * started it. The folder comes from the EXTRA_START_DIR extra, or is /mnt/ when that extra is
 * missing or not a directory. Tapping a subdirectory starts a new instance of this same activity
 * for that folder, passing on the same flags. When the user types a name and presses the button,
 * the path "<folder>/<name>.jpg" is returned. A result from a nested instance is passed up through
 * onActivityResult and finishWithResult, so the chosen path reaches the first caller under
 * EXTRA_CHOSEN_DIR.
 */
package com.valteza.student.opencv;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valteza.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePickerView extends ListActivity {
	
    public static final String EXTRA_START_DIR = "startDir";
    public static final String EXTRA_ONLY_DIRS = "onlyDirs";
    public static final String EXTRA_SHOW_HIDDEN = "showHidden";

    public static final String EXTRA_CHOSEN_DIR = "chosenDir";
    /**
     * Request code for nested picker instances; onActivityResult passes on only results that carry
     * this code.
     */
    public static final int REQUEST_CODE_CHOOSE_DIR = 43522432;

    private File currentDir;
    private boolean showHidden = false;
    /**
     * True by default, so plain files are hidden unless the caller passes EXTRA_ONLY_DIRS as
     * false.
     */
    private boolean onlyDirs = true;
    private EditText fileNameInput = null;

    private void finishWithResult(String dir) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHOSEN_DIR, dir);
            setResult(RESULT_OK, intent);
            finish();
    }

    /**
     * Expects a non-null array. It drops non-directories when onlyDirs is set and drops hidden
     * entries unless showHidden is set. It then sorts the rest in File natural order, which
     * compares abstract pathnames.
     */
    public ArrayList<File> filterFiles(File[] file_list, boolean onlyDirs, boolean showHidden) {
            ArrayList<File> files = new ArrayList<File>();
            for (File file : file_list) {
                    if (onlyDirs && !file.isDirectory())
                            continue;
                    if (!showHidden && file.isHidden())
                            continue;
                    files.add(file);
            }
            Collections.sort(files);
            return files;	
    }

    /**
     * Keeps the order of files, so each index in the returned array matches the same index in the
     * sorted list shown to the user.
     */
    public String[] getFileNames(ArrayList<File> files) {
            String[] names = new String[files.size()];

            int i = 0;
            for (File file : files) {
                    names[i++] = file.getName();
            }
            return names;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled or failed child leaves this instance open, so the user stays in this
            // folder.
            if (requestCode == REQUEST_CODE_CHOOSE_DIR && resultCode == RESULT_OK) {
                    String dir = (String) data.getExtras().get(EXTRA_CHOSEN_DIR);
                    finishWithResult(dir);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle extras = getIntent().getExtras();
            // Default folder, kept when no extras are given or the start path is not a directory.
            currentDir=new File("/mnt/");
            
            if (extras != null) {
                    String start_dir = extras.getString(EXTRA_START_DIR);
                    showHidden = extras.getBoolean(EXTRA_SHOW_HIDDEN, false);
                    onlyDirs = extras.getBoolean(EXTRA_ONLY_DIRS, true);
                    if (start_dir != null) {
                            File start = new File(start_dir);
                            if (start.isDirectory())
                                    currentDir = start;
                    }
            }

            setContentView(R.layout.chooser_list);
            fileNameInput = (EditText) findViewById(R.id.txtChoose);
            setTitle(currentDir.getAbsolutePath());
            
            Button btnChoose = (Button) findViewById(R.id.btnChoose);
            String name = currentDir.getName();
            // getName() of the root directory is empty, so the label falls back to "/".
            if (name.length() == 0)
                    /* must be root */
                    name = "/";
            btnChoose.setText("Choose '" + name + "'");
            btnChoose.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                            // An empty name shows a toast and keeps the activity open; nothing is
                            // returned.
                            if(fileNameInput.getText()!=null && !fileNameInput.getText().toString().equals(""))
                            {
                            	// Avoids a double separator at the root: "/" plus "pic" gives
                            	// "/pic.jpg", while "/mnt" plus "pic" gives "/mnt/pic.jpg". ".jpg"
                            	// is always appended.
                            	String file_Name=currentDir.getAbsolutePath().equals("/")?currentDir.getAbsolutePath()+fileNameInput.getText() + ".jpg":
                                    currentDir.getAbsolutePath()+File.separator+fileNameInput.getText() + ".jpg";
                                    finishWithResult(file_Name);
                            }
                            else
                            {
                                	Toast.makeText(getApplicationContext(), "Enter File Name.", Toast.LENGTH_LONG).show();
                                	fileNameInput.setFocusable(true);
                            }
                    }
            });

            ListView lv = getListView();
            lv.setTextFilterEnabled(true);

            // An unreadable folder leaves the list empty, but the choose button, already wired
            // above, still returns a path.
            if (!currentDir.canRead()) {
                    Toast.makeText(getApplicationContext(), "No Folder.", Toast.LENGTH_LONG).show();
                    return;
            }

            final ArrayList<File> files = filterFiles(currentDir.listFiles(), onlyDirs, showHidden);
            String[] names = getFileNames(files);

            ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.list_item, names);
            setListAdapter(adapter);
            
            lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // Rebuilds the File from the shown name relative to currentDir;
                            // tapping a non-directory does nothing.
                            File picked = new File(currentDir, (String) parent.getItemAtPosition(position));
                            if (!picked.isDirectory())
                                    return;
                            String start_dir = picked.getAbsolutePath();
                            Intent retData = new Intent(FilePickerView.this, FilePickerView.class);
                            retData.putExtra(EXTRA_START_DIR, start_dir);
                            retData.putExtra(EXTRA_SHOW_HIDDEN, showHidden);
                            retData.putExtra(EXTRA_ONLY_DIRS, onlyDirs);
                            // The child's chosen path comes back through onActivityResult, which
                            // then finishes this instance too.
                            startActivityForResult(retData, REQUEST_CODE_CHOOSE_DIR);
                    }
            });
    }

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
