package app.recordings;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import sytador.app.R;
import sytador.app.activities.FilesActivity;

/**
 * Lists recording files. Each row can be renamed, played with a countdown, or deleted with two
 * taps.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

    RecyclerView recyclerView;

    /**
     * Set by setFiles, onCreateViewHolder and every holder constructor; the last one to run wins.
     */
    Context context = null;

    // one player shared by all items, so only one file plays at a time
    public MediaPlayer mediaPlayer = new MediaPlayer();

    // the recording files shown in the list
    File[] files;

    // the holder that last started playback; its row may have scrolled off the screen since
    RecordingViewHolder playingHolder;

    /**
     * Stops the countdown of every visible item marked as playing and refreshes it, and of the
     * holder that started playback when its row is off the screen.
     */
    final void resetPlayingItems() {

        // Only views attached right now are visited.
        int childCount = recyclerView.getChildCount();
        for (int index = 0; index < childCount; index++) {

            RecordingViewHolder holder = (RecordingViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(index));

            // clear any playing duration countdown
            if (holder.playing) {
                holder.playing = false;
                // Also drops any pending delete-label reset, which is posted on the same handler.
                holder.handler.removeCallbacksAndMessages(null);
                holder.durationView.setText(String.format(Locale.getDefault(), "%s", formatDuration(holder.durationSeconds)));
                recyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
            }

        }

        // A row kept off the screen comes back unbound, so the change has it bound again.
        if (playingHolder != null && playingHolder.playing) {
            playingHolder.playing = false;
            playingHolder.handler.removeCallbacksAndMessages(null);
            notifyItemChanged(playingHolder.getAdapterPosition());
        }

    }

    /**
     * A holder given back for reuse may next show any row, so it stops showing playback.
     */
    @Override
    public void onViewRecycled(RecordingViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.playing) {
            holder.playing = false;
            holder.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getItemCount() {
        // The list stays empty until setFiles gives a non-null array.
        if (files != null ) {
            return files.length;
        } else {
            return 0;
        }
    }

    /**
     * For example, "my song?" becomes "my_song_"; dots are kept.
     */
    public String sanitizeFileName(String name) {
        // replace characters that are not allowed in a file name with underscores
        return name.replaceAll("[^a-zA-Z0-9-_\\.]", "_");
    }

    public void setFiles(Context context, File[] files) {
        this.files = files;
        this.context = context;
    }

    /**
     * Keeps the view that resetPlayingItems walks, and sets the completion listener on the shared
     * player.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        // holds the recyclerview that has been attatched to the adapter
        this.recyclerView = recyclerView;
        // gets a reference to the recyclerviews context
        Context mContext = recyclerView.getContext();

        // opens the saved settings; the result is not used
        mContext.getSharedPreferences("soundMeter", Context.MODE_PRIVATE);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                mp.stop();

                // Playback ended by itself, so the countdowns and playing flags of visible items
                // are cleared.
                resetPlayingItems();

            }
        });
    }

    @Override
    public void onBindViewHolder(final RecordingViewHolder holder, final int position) {

        // display each item's filename on the screen
        holder.fileNameView.setText(files[position].getName());

        // label the button according to the holder's playing state,
        // as a view that is recreated by scrolling has to show it again
        if (holder.playing) {
            holder.playButton.setText(this.context.getResources().getString(R.string.stop));
        } else {
            holder.playButton.setText(this.context.getResources().getString(R.string.play));
        }

        Uri fileUri = Uri.parse(files[position].getAbsolutePath());

        int durationMilliseconds = 0;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // Any runtime failure while reading metadata leaves the duration at 0. A missing duration
        // also leaves 0, since parseInt on null throws NumberFormatException.
        try {
            mediaMetadataRetriever.setDataSource(this.context.getApplicationContext(), fileUri);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                durationMilliseconds = Integer.parseInt(duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.durationView.setVisibility(View.VISIBLE);
        // Failures and empty files both reach this point with 0. Below, 0 ms gives 00:00, and
        // 61500 ms rounds up to 62 s, shown as 01:02.
        if (0 == durationMilliseconds) {

            holder.durationView.setVisibility(View.GONE);

        }

        // round the duration up to whole seconds
        holder.durationSeconds = (int) Math.ceil(durationMilliseconds/1000.0f);

        // Each bind starts outside rename mode, as Cancel leaves it, and with no delete waiting for
        // its second tap.
        holder.buttonRow.setVisibility(View.VISIBLE);
        holder.editButtonRow.setVisibility(View.GONE);
        holder.fileNameEdit.setVisibility(View.GONE);
        holder.fileNameView.setVisibility(View.VISIBLE);
        holder.editCheck.setVisibility(View.VISIBLE);
        holder.confirmingDelete = false;
        holder.deleteButton.setText(this.context.getResources().getString(R.string.delete));

        holder.durationView.setText(String.format(Locale.getDefault(), "%s", formatDuration(holder.durationSeconds)));

        // The checkbox acts as a button; it is unchecked again below, so the next tap checks it
        // again.
        holder.editCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // enter rename mode.

                if (holder.editCheck.isChecked()) {

                    // Stops playback through the play button's own handler, so the player and the
                    // countdown are reset too.
                    if (holder.playing) {
                        holder.playButton.performClick();
                    }

                    holder.fileNameView.setVisibility(View.GONE);
                    holder.fileNameEdit.setText("");
                    holder.fileNameEdit.append(
                            holder.fileNameView.getText().toString().replace(".aac", "") // strip the extension...
                            // it will be appended back if the filename is confirmed.
                    );
                    // activate the keyboard
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(holder.fileNameEdit, InputMethodManager.SHOW_FORCED);
                    // set focus to the edit text
                    holder.fileNameEdit.requestFocus();
                    // show the edit text field.
                    holder.fileNameEdit.setVisibility(View.VISIBLE);

                    // Swaps the play/delete row and the checkbox for the OK/Cancel row.
                    holder.buttonRow.setVisibility(View.GONE);
                    holder.editCheck.setVisibility(View.GONE);
                    holder.editButtonRow.setVisibility(View.VISIBLE);

                    // need to uncheck the edit checkbox
                    holder.editCheck.setChecked(false);

                }

            }
        });

        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leave rename mode

                    holder.buttonRow.setVisibility(View.VISIBLE);
                    holder.editButtonRow.setVisibility(View.GONE);

                    holder.fileNameEdit.setVisibility(View.GONE);

                    // set the view to have the contents of the edit
                    holder.fileNameView.setText(holder.fileNameEdit.getText().toString());

                    holder.fileNameView.setVisibility(View.VISIBLE);
                    holder.editCheck.setVisibility(View.VISIBLE);

                    // actually perform file rename
                    File parentDirectory = files[holder.getAdapterPosition()].getAbsoluteFile().getParentFile();
                    // strip the extension if it is included.
                    // the renamed file always gets the .aac extension
                    String naturalFileName = holder.fileNameEdit.getText().toString()
                            .replace(".aac","")
                            .replace(".mp3","")
                            .replace(".mp4","");

                    // remove any disallowed symbols
                    String fileName = sanitizeFileName(naturalFileName);

                    // Renames only if the folder and the source exist and the target is free. If
                    // the name is taken, the file keeps its name. Input "take 2.mp3" becomes
                    // "take_2.aac".
                    if (parentDirectory.exists()) {
                        File originalFile = new File(parentDirectory, files[holder.getAdapterPosition()].getName());
                        File destinationFile = new File(parentDirectory, String.format(Locale.getDefault(), "%s.aac", fileName));

                        if (originalFile.exists() && !destinationFile.exists()) {
                            originalFile.renameTo(destinationFile);
                        }
                    }

                // reload the file list
                setFiles(context, FilesActivity.listAppFiles(context));
                notifyItemChanged(holder.getAdapterPosition());

            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leave rename mode without renaming

                        holder.buttonRow.setVisibility(View.VISIBLE);
                        holder.editButtonRow.setVisibility(View.GONE);

                        holder.fileNameEdit.setVisibility(View.GONE);
                        holder.fileNameView.setVisibility(View.VISIBLE);
                        holder.editCheck.setVisibility(View.VISIBLE);

            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Second tap while playing stops playback.
                if (holder.playing) {
                    // if was playing then stop and reset the button text to Play
                    holder.playing = false;
                    // change the button label back to play
                    holder.playButton.setText(context.getResources().getString(R.string.play));
                    // stop the player and return it to its idle state
                    mediaPlayer.stop();
                    // reset returns the player to its idle state, which setDataSource needs on the
                    // next play.
                    mediaPlayer.reset();
                    holder.handler.removeCallbacksAndMessages(null);
                    holder.durationView.setText(String.format(Locale.getDefault(), "%s", formatDuration(holder.durationSeconds)));
                } else {
                    try {

                        Uri fileUri = Uri.parse(files[holder.getAdapterPosition()].getAbsolutePath());

                        // stop whatever the player was playing
                        mediaPlayer.reset();

                        // make sure the current instance of mediaplayer points to the correct file
                        mediaPlayer.setDataSource(context, fileUri);

                        // prepare will throw exceptions if the data source cannot be parsed
                        mediaPlayer.prepare();

                        // playing is set only after resetPlayingItems runs below. Setting it
                        // earlier would let that call clear this holder's own state.
                        mediaPlayer.start();

                        // clear the playing state of all visible items
                        resetPlayingItems();

                        // change the button label
                        holder.playButton.setText(context.getResources().getString(R.string.stop));
                        // update the view state
                        holder.playing = true;
                        playingHolder = holder;

                        // prepare the handler for displaying a countdown timer on the duration
                        if (holder.handler == null) {
                            // Created lazily. The countdown and the delete-label reset share this
                            // handler, so removeCallbacksAndMessages(null) cancels both.
                            holder.handler = new Handler();
                        }
                        // effectively reset the handler; this drops a delete-label reset, so
                        // a delete waiting for its second tap is called off here
                        holder.handler.removeCallbacksAndMessages(null);
                        holder.confirmingDelete = false;
                        holder.deleteButton.setText(context.getResources().getString(R.string.delete));
                        // display the countdown timer on the duration
                        holder.handler.post(new Runnable() {

                            // Shows the full duration at once and then one second less each
                            // second, e.g. 01:02, 01:01, and so on. It keeps posting until its
                            // callbacks are removed; values below zero show 00:00.
                            int remainingSeconds = holder.durationSeconds;

                            @Override
                            public void run() {
                                holder.durationView.setText(String.format(Locale.getDefault(), "%s", formatDuration(remainingSeconds)));
                                remainingSeconds--;
                                // update again after one second
                                holder.handler.postDelayed(this, 1000);
                            }
                        });

                    } catch (Exception e) {
                        // there will be an exception if the data source is not valid to playback: eg not found
                        e.printStackTrace();
                        // the reset above stopped any other playback, so its row stops showing it
                        resetPlayingItems();
                    }
                }

            }
        });

        // the first tap asks for confirmation, a second tap within a second deletes the file
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deleting a playing item stops it first.
                if (holder.playing) {
                    holder.playButton.performClick();
                    if (holder.handler != null) {
                        holder.handler.removeCallbacksAndMessages(null);
                    }
                }

                // A second tap within 1000 ms of the first one.
                if (holder.confirmingDelete) {

                    // otherwise the callback will still be called
                    if (holder.handler != null) {
                        holder.handler.removeCallbacksAndMessages(null);
                    }

                    // delete the actual file
                    files[holder.getAdapterPosition()].delete();

                    // effectively refresh the view
                    setFiles(context, FilesActivity.listAppFiles(context));

                    // notify any view data change of removed item from collection at index
                    recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());

                } else {

                    // First tap: the label changes to the confirm text, and a reset after 1000 ms
                    // closes the window.
                    holder.confirmingDelete = true;
                    holder.deleteButton.setText(context.getResources().getString(android.R.string.yes));

                    // prepare the handler that restores the delete label
                    if (holder.handler == null) {
                        holder.handler = new Handler();
                    }

                    // make the delete confirmation label disappear
                    holder.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.deleteButton.setText(context.getResources().getString(R.string.delete));
                            holder.confirmingDelete = false;
                        }
                    }, 1000);

                }

            }
        });

    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every new holder refreshes the adapter's context from the parent.
        context = parent.getContext();
        View toplevelView = LayoutInflater.from(context).inflate(R.layout.item_files, parent, false);

        return new RecordingViewHolder(toplevelView);

    }

    public class RecordingViewHolder extends RecyclerView.ViewHolder {

        TextView fileNameView, durationView;
        Button playButton, deleteButton, confirmButton, cancelButton;

        boolean playing;

        boolean confirmingDelete = false;

        LinearLayout buttonRow, editButtonRow;

        EditText fileNameEdit;

        CheckBox editCheck;

        int durationSeconds;

        Handler handler;

        public RecordingViewHolder(final View itemView) {

            super(itemView);
            // Overwrites the adapter's context with this item's context.
            context = itemView.getContext();
            fileNameView = itemView.findViewById(R.id.tvFileName);
            fileNameEdit = itemView.findViewById(R.id.etFileName);
            editCheck = itemView.findViewById(R.id.cbEdit);

            durationView = itemView.findViewById(R.id.tvDuration);
            playButton = itemView.findViewById(R.id.btPlayStop);
            deleteButton = itemView.findViewById(R.id.btDelete);

            buttonRow = itemView.findViewById(R.id.llButtons);
            editButtonRow = itemView.findViewById(R.id.llButtonsEdit);

            confirmButton = itemView.findViewById(R.id.btOk);
            cancelButton = itemView.findViewById(R.id.btCancel);

        }

    }

    public String formatDuration(int seconds) {
        // For example, 125 gives "02:05" and 3600 gives "60:00". -1 to -59 give "00:00".
        return String.format(Locale.getDefault(), "%02d:%02d",seconds/60, Math.max(0, seconds)%60);
    }

}
