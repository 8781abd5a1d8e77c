/*
 * Lists the MP3 files in the app's music folder in a RecyclerView, newest first, and lets the user
 * preview, edit, rename, share and delete them one at a time or several at once. onCreateView
 * starts fetchMp3, which fills arl_mp3 in the background; setUpRecyclerView then builds the
 * adapter and wires its callbacks. Checkbox callbacks drive the bottom delete bar and the
 * selection list, while deletes and renames change arl_mp3 and refresh the list. All of this
 * shares the static context set in newInstance and onAttach, and the host activity can query or
 * change the selection through the public methods.
 */
package com.video.tomp3.tabbar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utils.StorageUtils;
import com.video.tomp3.R;
import com.video.tomp3.adapter.mp3Adapter;
import com.video.tomp3.activity.RingEditorActivity;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.AudioViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MP3Fragment extends Fragment {
    /**
     * Request code the ring editor is started with, so its result can be told apart from other
     * activity results.
     */
    private static final int REQUEST_CODE_EDIT = 1;

    //Bundle argument holding the page index
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Absolute paths of the listed files, in the order they are shown; the adapter is built on
     * this same list, so removing or inserting here changes what the adapter displays.
     */
    ArrayList<String> arl_mp3 = new ArrayList<>();
    LinearLayout ll_bottom, ll_empty;

    RecyclerView rv_mp3list;

    mp3Adapter adp_mp3;

    /**
     * Loaded once per view in onCreateView and played on the bottom bar whenever it appears or
     * disappears.
     */
    Animation slideup,slidedown;
    public TextView tv_delcount;
    TextView tv_delete,tv_selectall;
    /**
     * Holds whatever list the adapter last passed to onCheckedListner, so it stays null until the
     * first checkbox change.
     */
    ArrayList<String> arl_selectedfordelete;

    ProgressBar pb;

    /// Creates a new fragment for the given page and keeps the passed context
    public static MP3Fragment newInstance(int page, Context ctx) {
        Bundle args = new Bundle();
        // Stored in a static field shared by every instance; dialogs, animations, the share URI
        // and the list layout all use it, so it must be set before the view is created. onAttach
        // sets it again for a fragment the system restores without this call.
        context = ctx;
        args.putInt(ARG_PAGE, page);
        MP3Fragment fragment = new MP3Fragment();
        fragment.setArguments(args);
        return fragment;
    }


    static Context context;

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    /**
     * Draws a translucent black layer over the whole parent through its overlay. The bounds use
     * the parent's current size, so it must already be laid out. The alpha is the truncated value
     * of 255 times the amount: 0.5 gives 127.5, which becomes 127.
     */
    public static void applyDim(@NonNull ViewGroup parent, float dimAmount){
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    /**
     * Removes every drawable in the overlay, not only the one applyDim added.
     */
    public static void clearDim(@NonNull ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    /**
     * Loads the animations with the shared context, which newInstance or onAttach must already
     * have set. It ends by starting fetchMp3, so the progress bar shows until the list is ready.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragement_mp3, container, false);
        rv_mp3list = view.findViewById(R.id.rv_mp3);

        ll_bottom = view.findViewById(R.id.ll_bottom);
        ll_bottom.setBackground(new ColorDrawable(getResources().getColor(R.color.app_color)));
        tv_delcount = view.findViewById(R.id.tv_delcount);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_selectall = view.findViewById(R.id.tv_selectall);

        ll_empty = view.findViewById(R.id.ll_empty);
        pb = view.findViewById(R.id.pb_loading);
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        tv_delete.setOnClickListener(v -> {
            deleteMp3();
        });

        tv_selectall.setOnClickListener(v -> {
            selectOperations();
        });

        new fetchMp3().execute();

        return view;
    }

    /**
     * Asks for confirmation with the current selection count. On "Yes" it deletes each selected
     * file and drops its path from arl_mp3. It then empties the selection, rebuilds the list,
     * hides the bottom bar and tells the host activity that not all files are selected.
     */
    private void deleteMp3() {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage("Are you sure to delete " + arl_selectedfordelete.size() + " MP3?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    for (String s : arl_selectedfordelete) {
                        File f = new File(s);
                        f.delete();
                        arl_mp3.remove(s);
                    }

                    arl_selectedfordelete.clear();
                    adp_mp3.notifyDataSetChanged();

                    // Rebuilding shows the empty view if every file was deleted, and otherwise
                    // gives the list a fresh adapter with no checked rows.
                    setUpRecyclerView();
                    tv_delcount.setText(String.valueOf(arl_selectedfordelete.size()));
                    ll_bottom.startAnimation(slidedown);
                    // The context is cast to MyCreationActivity here, so this fragment must be
                    // hosted by that activity.
                    ll_bottom.setVisibility(View.GONE);

                    ((MyCreationActivity) context).allMp3AreSelected(false);
                })
                .setNegativeButton("No", (dialog, which) -> {
                })
                .show();

        // The dialog buttons exist only after show(), so they are looked up and tinted afterwards.
        TextView no = (TextView) alertDialog.findViewById(android.R.id.button2);
        TextView yes = (TextView) alertDialog.findViewById(android.R.id.button1);

        yes.setTextColor(getResources().getColor(R.color.app_color));
        no.setTextColor(getResources().getColor(R.color.app_color));
    }

    /**
     * Toggles the selection: when the selected count equals the file count, for example 5 of 5,
     * everything is cleared; otherwise, for example 3 of 5, everything is selected.
     */
    private void selectOperations() {
        if (arl_mp3.size() == arl_selectedfordelete.size()) {
            //unselect all
            adp_mp3.clearAll();
        } else {
            //select all
            adp_mp3.selectAll();
        }
    }

    /**
     * Passes the file path under "filename". If the editor cannot be started, the failure is only
     * logged and the user sees nothing.
     */
    private void startRingEditor(String path) {
        try {
            Intent intent =
                    new Intent(
                            context, RingEditorActivity.class);
            intent.putExtra("filename", path);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        } catch (Exception e) {
            Log.e("RingtoneMaker", "Couldn't start editor");
        }

    }
    public void confirmShare(String result) {
        try {
            String titleName = getResources().getString(R.string.app_name);
            //Share the file through a chooser
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, titleName);
            sharingIntent.setType("audio/*");
            File f = new File(result);

            // The authority must match a FileProvider declared with this name, or getUriForFile
            // throws and the catch reports that the share failed.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.video.tomp3.provider", f));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));

            Log.e("filepath", "share done");
        } catch (Exception e) {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the progress bar and shows either the empty view or the list. For a non-empty list it
     * builds a new adapter every time, so any earlier selection state is dropped. For an empty
     * list the previous adapter, if there is one, is kept and only its listeners are set again.
     */
    private void setUpRecyclerView() {
        pb.setVisibility(View.GONE);

        if (arl_mp3.isEmpty()) {
            ll_empty.setVisibility(View.VISIBLE);
            rv_mp3list.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            rv_mp3list.setVisibility(View.VISIBLE);
            adp_mp3 = new mp3Adapter(arl_mp3, false);
            rv_mp3list.setAdapter(adp_mp3);
            rv_mp3list.setLayoutManager(new LinearLayoutManager(context));
        }

        if (adp_mp3 != null) {
            adp_mp3.setListners(new mp3Adapter.setListner() {
                @Override
                public void onClicklistner(String path) {
                    viewPreview(path);
                }

                // Called when checkboxes change, with the current selection. The bottom bar only
                // animates when its visibility actually changes, so repeated checks do not replay
                // the slide.
                @Override
                public void onCheckedListner(ArrayList<String> arl_check) {
                    if (arl_check.isEmpty()) {
                        if (ll_bottom.getVisibility() == View.VISIBLE) {
                            ll_bottom.startAnimation(slidedown);
                            ll_bottom.setVisibility(View.GONE);
                        }
                    } else {
                        if (ll_bottom.getVisibility() == View.GONE || ll_bottom.getVisibility() == View.INVISIBLE) {
                            ll_bottom.startAnimation(slideup);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }

                        tv_delcount.setText(String.valueOf(arl_check.size()));
                    }

                    // Keeps a reference to the adapter's list instead of a copy, so deleteMp3 and
                    // clearDeleteList act on the same selection.
                    arl_selectedfordelete = arl_check;


                    // Relabels the toggle to match selectOperations: with all files checked it
                    // offers to unselect; otherwise it offers to select all.
                    if (arl_selectedfordelete.size() == arl_mp3.size()) {
                        tv_selectall.setText("Unselect All");
                    } else {
                        tv_selectall.setText("Select All");
                    }
                }

                @Override
                public void onOptionSelected(String path, View view, int position) {
                    // Scrolls the tapped row into view before anchoring the popup menu to its
                    // view.
                    rv_mp3list.smoothScrollToPosition(position);
                    showOptionDialog(path,view);

                }
            });
        }
    }

    /**
     * Dims the whole window while the popup is open; the dismiss listener removes the dim whether
     * an item was chosen or the menu was just closed.
     */
    private void showOptionDialog(String path, View view) {
        ViewGroup rootView = (ViewGroup) getActivity()
                .getWindow()
                .getDecorView()
                .getRootView();
        applyDim(rootView, 0.5f);

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_options, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    startRingEditor(path);
                    break;

                case R.id.menu_rename:
                    // The current name is shown without its extension. replace removes every
                    // ".mp3" in the name, so "song.mp3" becomes "song".
                    FileRenameDialog dialog = new FileRenameDialog(context, getResources(), new File(path).getName().replace(".mp3", ""), path);
                    dialog.show();
                    break;

                case R.id.menu_share:
                    confirmShare(path);
                    break;

                case R.id.menu_delete:
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setMessage("Are you sur to delete this music?")
                            .setPositiveButton("Yes", (dialog1, which) -> {
                                // Deletes only this file and its path, then rebuilds the list,
                                // which also resets any checked rows.
                                File f = new File(path);
                                f.delete();
                                arl_mp3.remove(path);

                                adp_mp3.notifyDataSetChanged();

                                setUpRecyclerView();
                            })
                            .setNegativeButton("No", (dialog12, which) -> {
                                dialog12.dismiss();
                            })
                            .show();

                    // As in deleteMp3, the buttons can be found and tinted only once the dialog is
                    // showing.
                    TextView no = (TextView) alertDialog.findViewById(android.R.id.button2);
                    TextView yes = (TextView) alertDialog.findViewById(android.R.id.button1);

                    yes.setTextColor(getResources().getColor(R.color.app_color));
                    no.setTextColor(getResources().getColor(R.color.app_color));
                    break;
            }
            return true;
        });

        popupMenu.setOnDismissListener(menu -> clearDim(rootView));
    }

    /**
     * Opens the file in AudioViewActivity.
     */
    void viewPreview(String path) {

        Intent intent = new Intent(context, AudioViewActivity.class);
        // AudioViewActivity reads the path under "videourl"; "single" marks a single item.
        intent.putExtra("videourl", path);
        intent.putExtra("single", true);
        startActivity(intent);
    }

    /**
     * Check if delete operation is running or not
     *
     * @return - delete status for music
     */
    public boolean isDeleteOperationEnable() {
        // Without an adapter there is no list to select from, so delete mode is reported as off.
        if (adp_mp3 == null) {
            return false;
        } else {
            return adp_mp3.isDeleteEnable();
        }
    }

    /**
     * Clear all the delete selection if it have any
     *
     * @return - Delete status for music
     */
    public boolean clearDeleteList() {
        // Returns false when no adapter exists yet. Otherwise it clears the adapter's selection
        // and this fragment's copy, rebuilds the list and hides the bottom bar, then returns true.
        if (adp_mp3 != null) {
            adp_mp3.clearSelectionList();
            arl_selectedfordelete.clear();
            setUpRecyclerView();
            tv_delcount.setText(String.valueOf(arl_selectedfordelete.size()));
            ll_bottom.startAnimation(slidedown);
            ll_bottom.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }


    public  boolean isSelectionAvailable() {
        // True while at least one listed file is still unchecked, for example 5 files with 3
        // selected.
        return arl_mp3.size() != adp_mp3.getSelectedItemCount();
    }

    /**
     * Select all current file list
     */
    public void selectAll() {
        adp_mp3.selectAll();
    }

    /**
     * Clear all selection item in current list
     */
    public void clearAll() {
        adp_mp3.clearAll();
    }

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the main thread, and doInBackground
     * does the file listing off it.
     */
    class fetchMp3 extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A view made again for this fragment loads the folder again, so the old rows go.
            arl_mp3.clear();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // StorageUtils gives the folder named by folder_name with "/music" appended. listFiles
            // returns null if the folder is missing or unreadable, and then the list stays empty.
            File folder = new StorageUtils(getContext()).getCreateStorageDirectoryPath(getResources().getString(R.string.folder_name) + "/music");
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                ///sort newest first
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Sorts descending by modification time: a file modified at 2000 ms comes
                        // before one modified at 1000 ms because compare returns -1, and equal
                        // times keep no fixed order.
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });


                for (File f : files) {
                    arl_mp3.add(f.getAbsolutePath());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread once the paths are collected, so the views can be updated
            // here.
            setUpRecyclerView();
        }
    }


    /**
     * Inner class, so it reads and updates the fragment's arl_mp3 and adp_mp3 directly when a
     * rename succeeds.
     */
    public class FileRenameDialog extends Dialog {
        EditText edit_filename;
        String orginal_path;

        /**
         * The filename argument is the name shown for editing, and path is the full path of the
         * file to rename.
         */
        public FileRenameDialog(Context context, Resources r, String filename, String path) {
            super(context);
            orginal_path = path;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.file_rename);

            TextView title = ((TextView) findViewById(R.id.txt_display_title));
            title.setText(R.string.file_rename);

            edit_filename = ((EditText) findViewById(R.id.filename));
            edit_filename.setText(filename);
            edit_filename
                    .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        // Selects the whole name each time focus changes, so typing replaces the
                        // old name at once.
                        @SuppressLint("NewApi")
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                ((EditText) v).setSelectAllOnFocus(true);
                            }
                            ((EditText) v).selectAll();
                        }
                    });

            ((Button) findViewById(R.id.save)).setOnClickListener(saveListener);
            ((Button) findViewById(R.id.cancel))
                    .setOnClickListener(cancelListener);

        }

        /**
         * Renames the file in its own folder to the typed text plus ".mp3", keeps its place in the
         * list and moves the matching thumbnail along with it.
         */
        private android.view.View.OnClickListener saveListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty name is rejected and the dialog stays open.
                if (edit_filename.getText().toString().isEmpty()) {
                    Toast.makeText(MP3Fragment.context, "File name can not be empty !", Toast.LENGTH_SHORT).show();
                } else {
                    // The position is taken before the rename so the new path can be put back in
                    // the same slot.
                    int index = arl_mp3.indexOf(orginal_path);

                    File oldFile = new File(orginal_path);
                    String name = oldFile.getName();
                    // The thumbnail name is the old file name with its last extension swapped for
                    // ".jpg": "song.mp3" becomes "song.jpg" under Android/data/com.video.tomp3 on
                    // external storage.
                    String pngName = (name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name) + ".jpg";
                    File jpgPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/com.video.tomp3/" + pngName);

                    // Typing "tune" for "song.mp3" gives "tune.mp3" in the same parent folder.
                    String renameTo = edit_filename.getText().toString() + ".mp3";
                    File newfile = new File(oldFile.getParent(), renameTo);

                    /**
                     * Do not overwrite existing file name when renaming
                     */
                    if (newfile.exists()) {

                        Toast.makeText(MP3Fragment.context, "File with this name is already exists", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // File.renameTo reports success or failure only through its return value; it
                    // throws nothing to catch here.
                    Boolean isSuccessful = oldFile.renameTo(newfile);

                    // On failure nothing is renamed and the dialog stays open with a message.
                    if (isSuccessful) {
                        // Removing and then adding at the old index swaps the path in place, so
                        // the list order does not change.
                        arl_mp3.remove(orginal_path);
                        arl_mp3.add(index, newfile.getAbsolutePath());

                        adp_mp3.notifyDataSetChanged();
                    } else {
                        Toast.makeText(MP3Fragment.context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Follows the typed name.
                    File downloadPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/com.video.tomp3/" + edit_filename.getText().toString() + ".jpg");
                    // The thumbnail is moved only if one exists; with the example above, song.jpg
                    // becomes tune.jpg.
                    if (jpgPath.exists()) {
                        jpgPath.renameTo(downloadPath);
                    }

                    // The dialog closes only after a successful rename.
                    dismiss();
                }
            }

        };
        /**
         * Closes the dialog without changing any file or list entry.
         */
        private android.view.View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        };
    }

}
