/*
 * Robolectric tests for FilesActivity, always opened through MainActivity's recordings button.
 * Helpers create empty recordings with chosen modification times in the "Sytador" folder and
 * register fake durations for the ones that must play. Rows are read back through the
 * RecyclerView. The tests cover newest-first listing and the playback countdown, releasing the
 * player on leaving, and recycled rows that keep no stale playback, rename or delete state. They
 * also cover sanitized renames, a delete that needs a second tap within a second, and the screen
 * closing when storage permission is denied.
 */
package sytador.app.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sytador.app.activities.MainActivityTest.idle;
import static sytador.app.activities.MainActivityTest.next;
import static sytador.app.activities.MainActivityTest.startAgreed;
import static sytador.app.activities.MainActivityTest.tap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.function.ObjIntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.recordings.RecordingAdapter;
import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "Sytador");

    /**
     * Creates an empty file and sets its modification time, so the tests control list order
     * through the timestamp, not the name.
     */
    private File recording(String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * An empty file holds no real audio, so its duration is registered with the metadata-retriever
     * and media-player shadows under the file's data source; only files passed here can report a
     * length and be played.
     */
    private static void playable(File file, int millis) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getAbsolutePath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    private ActivityController<FilesActivity> openScreen() {
        MainActivity main = startAgreed();
        tap(main, R.id.btRecordings);
        ActivityController<FilesActivity> files = next(main, FilesActivity.class);
        // Running the queued main-looper tasks lets the screen fill its list before the test reads
        // rows.
        idle(0);
        return files;
    }

    private FilesActivity open() {
        return openScreen().get();
    }

    private static View row(FilesActivity files, int position) {
        // Works only for positions currently laid out; findViewHolderForAdapterPosition gives null
        // for others.
        return files.filesView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads every position through row, so it suits only lists short enough to be laid out
     * completely.
     */
    private static String[] names(FilesActivity files) {
        RecyclerView.Adapter<?> adapter = files.filesView.getAdapter();
        String[] names = new String[adapter.getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = label(row(files, i), R.id.tvFileName);
        }
        return names;
    }

    private void thirtyRecordings() throws IOException {
        for (int i = 0; i < 30; i++) {
            // Times drop by 1000 ms per file, so "Aufnahme 00" is newest and position i shows
            // "Aufnahme i" (two digits).
            recording(String.format("Aufnahme %02d.aac", i), 3_000_000L - i * 1000L);
        }
    }

    /** Scrolls down to the last of thirty rows, checking each laid-out row but the first at each step. */
    private static void scrollToTheLast(FilesActivity files, ObjIntConsumer<View> check) {
        RecyclerView.LayoutManager layout = files.filesView.getLayoutManager();
        // Scrolls 100 pixels at a time until position 29 has a view, checking each recycled row on
        // the way; position 0 is skipped because the tests leave that row in a special state.
        while (layout.findViewByPosition(29) == null) {
            files.filesView.scrollBy(0, 100);
            idle(0);
            for (int i = 0; i < layout.getChildCount(); i++) {
                View row = layout.getChildAt(i);
                int position = layout.getPosition(row);
                if (position != 0) {
                    check.accept(row, position);
                }
            }
        }
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void listsNewestFirstAndPlaysWithACountdown() throws IOException {
        grantStorage();
        recording("old.aac", 1_000_000L);
        // 61500 ms is shown as "01:02", so a remaining half second counts as a whole one.
        playable(recording("new.aac", 3_000_000L), 61500);
        recording("middle.aac", 2_000_000L);

        FilesActivity files = open();
        // Alphabetical order would put middle.aac first, so this order can only come from the
        // modification times.
        assertArrayEquals(new String[]{"new.aac", "middle.aac", "old.aac"}, names(files));
        View row = row(files, 0);
        assertEquals("01:02", label(row, R.id.tvDuration));

        row.findViewById(R.id.btPlayStop).performClick();
        RecordingAdapter adapter = (RecordingAdapter) files.filesView.getAdapter();
        // The adapter holds one mediaPlayer, which the later assertions on the player's state
        // inspect.
        assertTrue(adapter.mediaPlayer.isPlaying());
        assertEquals(files.getString(R.string.stop), label(row, R.id.btPlayStop));
        // After 1500 ms of play the row has counted down to "01:01"; stopping restores the full
        // "01:02".
        idle(1500);
        assertEquals("01:01", label(row, R.id.tvDuration));

        row.findViewById(R.id.btPlayStop).performClick();
        assertFalse(adapter.mediaPlayer.isPlaying());
        assertEquals(files.getString(R.string.play), label(row, R.id.btPlayStop));
        assertEquals("01:02", label(row, R.id.tvDuration));

        // The OK button must both release the player (state END) and finish the screen.
        files.okButton.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.mediaPlayer).getState());
        assertTrue(files.isFinishing());
    }

    @Test
    public void leavingWithBackReleasesThePlayer() throws IOException {
        grantStorage();
        playable(recording("only.aac", 1_000_000L), 5000);
        ActivityController<FilesActivity> screen = openScreen();
        row(screen.get(), 0).findViewById(R.id.btPlayStop).performClick();
        RecordingAdapter adapter = (RecordingAdapter) screen.get().filesView.getAdapter();

        screen.get().onBackPressed();
        // The player must reach END once the screen has been taken through pause, stop and destroy
        // after back.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(adapter.mediaPlayer).getState());
    }

    @Test
    public void aPlayingRowScrolledAwayShowsNoPlaybackOnceItEndsOrOnAnotherRow() throws IOException {
        grantStorage();
        thirtyRecordings();
        // Only the newest file can play, for 2000 ms; scrolling two rows away and idling 3000 ms
        // lets playback end while its row is off the screen.
        playable(new File(folder, "Aufnahme 00.aac"), 2000);
        FilesActivity files = open();
        String play = files.getString(R.string.play);
        row(files, 0).findViewById(R.id.btPlayStop).performClick();
        int height = row(files, 0).getHeight();
        files.filesView.scrollBy(0, 2 * height);
        idle(3000);
        files.filesView.scrollBy(0, -2 * height);
        idle(0);
        assertEquals(play, label(row(files, 0), R.id.btPlayStop));

        // Plays row 0 again, then every other row reached by scrolling must show the play label.
        row(files, 0).findViewById(R.id.btPlayStop).performClick();
        scrollToTheLast(files, (row, position) -> assertEquals(label(row, R.id.tvFileName), play, label(row, R.id.btPlayStop)));
    }

    private static void rename(View row, String name) {
        // Rename mode is entered through the cbEdit toggle, and the new name is committed with
        // btOk.
        row.findViewById(R.id.cbEdit).performClick();
        ((EditText) row.findViewById(R.id.etFileName)).setText(name);
        row.findViewById(R.id.btOk).performClick();
    }

    @Test
    public void renamesToASanitizedAacNameUnlessTaken() throws IOException {
        grantStorage();
        recording("first.aac", 1_000_000L);
        recording("second.aac", 2_000_000L);
        FilesActivity files = open();

        // "take 2.mp3" is stored as "take_2.aac": the space becomes an underscore and the
        // extension is replaced by .aac. The renamed file stays at the top of the list.
        rename(row(files, 0), "take 2.mp3");
        idle(0);
        assertTrue(new File(folder, "take_2.aac").exists());
        assertFalse(new File(folder, "second.aac").exists());
        assertArrayEquals(new String[]{"take_2.aac", "first.aac"}, names(files));

        // "take_2" maps to the taken "take_2.aac", so first.aac keeps its name and the list is
        // unchanged.
        rename(row(files, 1), "take_2");
        idle(0);
        assertTrue(new File(folder, "first.aac").exists());
        assertArrayEquals(new String[]{"take_2.aac", "first.aac"}, names(files));
    }

    @Test
    public void deleteNeedsASecondTapWithinASecond() throws IOException {
        grantStorage();
        File only = recording("only.aac", 1_000_000L);
        FilesActivity files = open();
        Button delete = row(files, 0).findViewById(R.id.btDelete);

        // The first tap only turns the label to "yes". After 1000 ms it reverts and the file
        // stays; the next two taps, 500 ms apart, delete the file and its row.
        delete.performClick();
        assertEquals(files.getString(android.R.string.yes), delete.getText().toString());
        idle(1000);
        assertEquals(files.getString(R.string.delete), delete.getText().toString());
        assertTrue(only.exists());

        delete.performClick();
        idle(500);
        delete.performClick();
        idle(0);
        assertFalse(only.exists());
        assertEquals(0, files.filesView.getAdapter().getItemCount());
    }

    @Test
    public void playingAfterTheFirstDeleteTapCancelsTheDelete() throws IOException {
        grantStorage();
        File only = recording("only.aac", 1_000_000L);
        playable(only, 5000);
        FilesActivity files = open();
        View row = row(files, 0);
        row.findViewById(R.id.btDelete).performClick();
        // Starting playback resets the pending delete, so the tap 1500 ms later counts as a first
        // tap again and the file survives.
        row.findViewById(R.id.btPlayStop).performClick();
        assertEquals(files.getString(R.string.delete), label(row, R.id.btDelete));
        idle(1500);
        row.findViewById(R.id.btDelete).performClick();
        assertTrue(only.exists());
    }

    @Test
    public void afterADeleteRenameHitsItsOwnRowAndOneTapDoesNotDelete() throws IOException {
        grantStorage();
        recording("Dritte.aac", 1_000_000L);
        recording("Zweite.aac", 2_000_000L);
        recording("Erste.aac", 3_000_000L);
        FilesActivity files = open();
        Button delete = row(files, 0).findViewById(R.id.btDelete);
        // Two quick taps delete Erste, the newest file, so Zweite moves up to row 0.
        delete.performClick();
        delete.performClick();
        idle(1000);

        // The rename must reach Zweite, now at position 0, and not Dritte or the deleted file.
        rename(row(files, 0), "Zweite neu");
        idle(1000);
        assertTrue(new File(folder, "Zweite_neu.aac").exists());
        assertTrue(new File(folder, "Dritte.aac").exists());
        assertArrayEquals(new String[]{"Zweite_neu.aac", "Dritte.aac"}, names(files));

        View first = row(files, 0), second = row(files, 1);
        // Single taps on two different rows are each a first tap, so both remaining files stay.
        first.findViewById(R.id.btDelete).performClick();
        second.findViewById(R.id.btDelete).performClick();
        assertEquals(2, folder.list().length);
    }

    @Test
    public void aRowScrolledAwayInRenameModeLeavesItBehind() throws IOException {
        grantStorage();
        thirtyRecordings();
        FilesActivity files = open();
        // Row 0 is put into rename mode; each recycled row reached by scrolling must show its
        // name, edit toggle and buttons as visible, not a rename field.
        row(files, 0).findViewById(R.id.cbEdit).performClick();

        // Row 0 itself stays in rename mode while it is on the screen.
        scrollToTheLast(files, (row, position) -> {
            String name = String.format("Aufnahme %02d.aac", position);
            assertEquals(name, label(row, R.id.tvFileName));
            for (int id : new int[]{R.id.tvFileName, R.id.cbEdit, R.id.llButtons}) {
                assertEquals(name, View.VISIBLE, row.findViewById(id).getVisibility());
            }
        });
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        // Storage is not granted here, so opening the screen requests READ_EXTERNAL_STORAGE.
        FilesActivity files = open();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(files).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with the request code 1888, and the screen must then finish.
        files.onRequestPermissionsResult(1888, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(files.isFinishing());
    }
}
