package sytador.app.activities;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.TimedEntry;
import app.core.audio.storage.ExternalStorage;
import app.recordings.RecordingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import sytador.app.R;

/**
 * Activity to access and display all recordings
 */
public class FilesActivity extends Activity {

    /**
     * Displays all recordings as UI elements
     */
    RecyclerView filesView;

    /**
     * Button to close the activity
     */
    Button okButton;

    /**
     * Permission request flags
     */
    int readPermissionRequest = 1888;
    /**
     * Separate request codes let onRequestPermissionsResult tell the read result from the write
     * result.
     */
    int writePermissionRequest = 1889;

    /**
     * Creates a list of recordings, sorted by their last modification time, to be
     * displayed in the UI
     */
    public static File[] listAppFiles(Context context){
        // Make sure we have a usable directory to access external storage
        String dir = ExternalStorage.getAppDirectory(context, context.getResources().getString(R.string.app_name).replace(" ","")).toString();
        Log.d("Files","Path: " + dir);
        File directory = new File(dir);
        if(!directory.exists()) { // Create the directory if necessary
            if (!directory.mkdirs()) {
                return null;
            }
        }
        // Get the list of files
        File[] files = directory.listFiles();
        Log.d("Files","Size: "+files.length);

        // Save the files and their last modification timestamps
        ArrayList<TimedEntry> timedEntries = new ArrayList<>();
        for (int i = 0; i < files.length; i++)
        {
            // Each file's array position is stored instead of the file, so the sorted order can be
            // mapped back to the files array.
            timedEntries.add(new TimedEntry(i,files[i].lastModified()));
            Log.d("Files", "FileName:" + files[i].getName() + " last modified " + files[i].lastModified());
        }

        // Use the last modified timestamps to order the recordings/files
        Collections.sort(timedEntries, new TimedEntry());

        // Return the files for the UI to display
        File[] sortedFiles = new File[files.length];
        for (int i = 0; i < files.length; i++){
            // The i-th sorted entry names the original file that goes into slot i.
            sortedFiles[i] = files[timedEntries.get(i).getIndex()];
        }
        return sortedFiles;
    }

    /**
     * Requests write permission if it is missing. Otherwise files are loaded only when read
     * permission is granted as well.
     */
    public void ensureStorageAccess(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new
                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writePermissionRequest);
        } else {
            if(!lacksStoragePermission()) {
                loadFiles();
            }
        }
    }

    /**
     * Checks if the permissions to access the storage are missing
     */
    public boolean lacksStoragePermission() {
        boolean result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
        result =  result || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
        return result;
    }

    /**
     * Whatever listAppFiles returns is handed to the adapter, including null.
     */
    public void loadFiles(){
        ((RecordingAdapter) filesView.getAdapter()).setFiles(this,listAppFiles(this));
        filesView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);
        filesView = findViewById(R.id.rvFiles);
        filesView.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        filesView.setAdapter(new RecordingAdapter());
        // Below API 23 the permissions come with the install, so the files are loaded at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ensure that we have read permissions as well as write permissions
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Read is requested first. Its result handler then chains into the write request,
                // so the two prompts appear one after the other.
                ActivityCompat.requestPermissions(this, new
                        String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readPermissionRequest);
            } else {
                ensureStorageAccess();
            }
        } else {
            loadFiles();
        }
        okButton = findViewById(R.id.btOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Simply exit the activity and release the media player
                if(((RecordingAdapter) filesView.getAdapter()).mediaPlayer.isPlaying()){
                    ((RecordingAdapter) filesView.getAdapter()).mediaPlayer.stop();
                }
                ((RecordingAdapter) filesView.getAdapter()).mediaPlayer.release();
                // The player was released just above, so the activity finishes immediately rather
                // than letting the adapter use it again.
                finish();
            }
        });
    }

    /**
     * Leaving by Back, not OK, releases the player too; a second release does nothing.
     */
    @Override
    protected void onDestroy() {
        ((RecordingAdapter) filesView.getAdapter()).mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial of either permission closes the activity.
        if (requestCode == readPermissionRequest){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Read permission was successfully granted, now ensure write access as well
                ensureStorageAccess();
            } else {
                // If we lack this basic permission, we shouldn't hang around
                finish();
            }
        }
        if (requestCode == writePermissionRequest){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(!lacksStoragePermission()) {
                    loadFiles();
                }
            } else {
                finish();
            }
        }
    }
}
