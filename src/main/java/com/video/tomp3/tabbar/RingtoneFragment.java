/*
 * Lists the .m4a files in the app's ringtones folder, newest first, and lets the user edit,
 * rename, share or delete them, set one as the default ringtone or assign one to a contact.
 * fetchMp3 fills arl_ringtones on a background thread, then setUpRecyclerView builds the adapter
 * and wires its click, check and options callbacks. Checking rows in the adapter drives a bottom
 * bar that holds the delete count and a select-all toggle. On API 23+, setting the ringtone and
 * assigning it to a contact both need write-settings access; without it the system settings screen
 * opens, and onActivityResult finishes the action under codes 2525 or 4545 using the saved
 * ringtoneUri.
 */
package com.video.tomp3.tabbar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utils.StorageUtils;
import com.video.tomp3.R;
import com.video.tomp3.adapter.mp3Adapter;
import com.video.tomp3.permissions.PermissionHandler;
import com.video.tomp3.permissions.Permissions;
import com.video.tomp3.util.Utils;
import com.video.tomp3.activity.RingEditorActivity;
import com.video.tomp3.activity.SelectContactActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class RingtoneFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    static Context context;
    private static final int REQUEST_CODE_EDIT = 1;
    LinearLayout ll_bottom, ll_empty;
    RecyclerView rv_ringtone;
    ProgressBar pb;
    /**
     * Absolute paths in display order, shared with the adapter, the delete handlers and the rename
     * dialog; the rename dialog relies on this order to put a renamed file back at its old index.
     */
    ArrayList<String> arl_ringtones = new ArrayList<>();
    mp3Adapter adp_ringtones;

    public TextView tv_delcount;
    TextView tv_delete, tv_selectall, tv_msg;
    /**
     * Stays null until the adapter's first check callback assigns it; from then on it holds the
     * adapter's own list, not a copy.
     */
    ArrayList<String> arl_selectedfordelete;
    Dialog d;

    /**
     * The context is kept in a static field shared by every instance. It is set here and, for a
     * fragment the system restores without this call, in onAttach; the dialogs, intents and
     * animations in this class use it.
     */
    public static RingtoneFragment newInstance(int page, Context ctx) {
        Bundle args = new Bundle();
        context = ctx;
        args.putInt(ARG_PAGE, page);
        RingtoneFragment fragment = new RingtoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    Animation slideup, slidedown;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragement_ringtone, container, false);


        tv_msg = view.findViewById(R.id.tv_msg);


        rv_ringtone = view.findViewById(R.id.rv_ringtones);

        pb = view.findViewById(R.id.pb_loading);

        ll_bottom = view.findViewById(R.id.ll_bottom);
        ll_bottom.setBackground(new ColorDrawable(getResources().getColor(R.color.app_color)));

        tv_delcount = view.findViewById(R.id.tv_delcount);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_selectall = view.findViewById(R.id.tv_selectall);
        ll_empty = view.findViewById(R.id.ll_empty);

        // The animations are loaded from the static context, which onAttach has set before the
        // system calls onCreateView.
        slideup = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        slidedown = AnimationUtils.loadAnimation(context, R.anim.slide_down);


        tv_delete.setOnClickListener(v -> {
            deleteMp3();

        });
        tv_selectall.setOnClickListener(v -> {
            selectOperations();

        });

        // Loading runs again each time the view is created; the list is shown only when
        // onPostExecute calls setUpRecyclerView.
        new fetchMp3().execute();

        return view;

    }


    /**
     * Toggles selection by comparing sizes: with 5 ringtones and 5 selected, every check is
     * cleared; with 3 of 5 selected, every row is selected. The button label itself is updated
     * later, in onCheckedListner.
     */
    private void selectOperations() {
        if (arl_ringtones.size() == arl_selectedfordelete.size()) {
            adp_ringtones.clearAll();
        } else {
            adp_ringtones.selectAll();
        }
    }

    /**
     * Asks for confirmation, then deletes each selected file and drops its path from the list. The
     * path is removed even when File.delete returns false.
     */
    private void deleteMp3() {

        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage("Are you sure to delete " + arl_selectedfordelete.size() + " videos?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    for (String path : arl_selectedfordelete) {
                        File deleteThisVideo = new File(path);
                        deleteThisVideo.delete();
                        arl_ringtones.remove(path);
                    }
                    arl_selectedfordelete.clear();
                    adp_ringtones.notifyDataSetChanged();
                    // Rebuilding the adapter from the shortened list also switches to the empty
                    // view once the last file is gone.
                    setUpRecyclerView();
                    tv_delcount.setText(String.valueOf(arl_selectedfordelete.size()));
                    ll_bottom.startAnimation(slidedown);
                    ll_bottom.setVisibility(View.GONE);
                })
                .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss())
                .show();

        // The dialog's buttons exist only after show(), so the recoloring has to come after it.
        Button bq = alertDialog.findViewById(android.R.id.button1);
        bq.setTextColor(getResources().getColor(R.color.app_color));
        Button b2 = alertDialog.findViewById(android.R.id.button2);
        b2.setTextColor(getResources().getColor(R.color.app_color));

    }

    /**
     * Prefills the dialog with the name minus ".m4a" (e.g. "tone.m4a" becomes "tone"); the save
     * listener adds the extension back.
     */
    private void confirmREname(String path) {
        File f = new File(path);
        FileRenameDialog_Ring modifyDialog = new FileRenameDialog_Ring(context, f.getName().replace(".m4a", ""), path);
        modifyDialog.show();
    }


    /**
     * Opens the editor on the file's path; any exception raised while starting it is swallowed, so
     * nothing happens.
     */
    private void startRingEditor(String path) {
        try {
            Intent intent = new Intent(context, RingEditorActivity.class);
            intent.putExtra("filename", path);
            intent.putExtra("ismycreation", true);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        } catch (Exception E) {

        }
    }


    /**
     * Shares the file through a FileProvider content URI under the "com.video.tomp3.provider"
     * authority; the read-grant flag lets the receiving app open that URI.
     */
    public void confirmShare(String MediaPath) {

        String shareBody = getResources().getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
        shareIntent.setType("audio/*");
        File imgFile = new File(MediaPath);
        Uri imgUri = FileProvider.getUriForFile(
                context,
                "com.video.tomp3.provider", imgFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));

    }

    /**
     * Hides the spinner and shows either the empty view or the list. A non-empty list gets a new
     * adapter each time, so earlier checks are lost. An empty list keeps whatever adapter existed
     * before.
     */
    private void setUpRecyclerView() {
        pb.setVisibility(View.GONE);
        if (arl_ringtones.isEmpty()) {
            ll_empty.setVisibility(View.VISIBLE);
            rv_ringtone.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            rv_ringtone.setVisibility(View.VISIBLE);

            adp_ringtones = new mp3Adapter(arl_ringtones, true);

            rv_ringtone.setAdapter(adp_ringtones);
            rv_ringtone.setLayoutManager(new LinearLayoutManager(context));
        }

        // Listeners are attached again on every call, including to an adapter kept over from
        // before the list became empty.
        if (adp_ringtones != null) {

            adp_ringtones.setListners(new mp3Adapter.setListner() {
                @Override
                public void onClicklistner(String path) {
                    startRingEditor(path);
                }


                @Override
                public void onCheckedListner(ArrayList<String> arl_files) {
                    // The bar animates only when its visibility actually changes, so repeated
                    // check events don't replay the slide.
                    if (arl_files.isEmpty()) {
                        if (ll_bottom.getVisibility() == View.VISIBLE) {
                            ll_bottom.startAnimation(slidedown);
                            ll_bottom.setVisibility(View.GONE);
                        }
                    } else {
                        if (ll_bottom.getVisibility() == View.GONE || ll_bottom.getVisibility() == View.INVISIBLE) {
                            ll_bottom.startAnimation(slideup);
                            ll_bottom.setVisibility(View.VISIBLE);
                        }

                        tv_delcount.setText(String.valueOf(arl_files.size()));

                    }
                    arl_selectedfordelete = arl_files;
                    // The label shows "Unselect All" only when every row is checked;
                    // selectOperations uses the same size test to pick its action.
                    if (arl_files.size() == arl_ringtones.size()) {
                        tv_selectall.setText("Unselect All");
                    } else {
                        tv_selectall.setText("Select All");
                    }

                }

                @Override
                public void onOptionSelected(String path, View v, int pos) {
                    showOptionDialog(path, v);
                }


            });
        }
    }

    /**
     * Dims the window's root view to 0.5 while the popup menu is open; the dismiss listener
     * removes the dim.
     */
    private void showOptionDialog(String path, View v) {

        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        MP3Fragment.applyDim(viewGroup, 0.5f);
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_optionsringtone, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.menu_edit) {
                startRingEditor(path);

            } else if (item.getItemId() == R.id.menu_rename) {
                confirmREname(path);

            } else if (item.getItemId() == R.id.menu_share) {
                confirmShare(path);

            } else if (item.getItemId() == R.id.menu_delete) {
                // Deleting one file removes its path and rebuilds the list, but leaves the bottom
                // bar and the delete count alone.
                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage("Are you sure to delete this ringtone?")
                        .setPositiveButton("Yes", (dialogInterface, i) -> {
                            File deleteThisVideo = new File(path);
                            deleteThisVideo.delete();
                            arl_ringtones.remove(path);
                            adp_ringtones.notifyDataSetChanged();
                            setUpRecyclerView();
                        })
                        .setNegativeButton("No", (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();

                Button bq = alertDialog.findViewById(android.R.id.button1);
                bq.setTextColor(getResources().getColor(R.color.app_color));
                Button b2 = alertDialog.findViewById(android.R.id.button2);
                b2.setTextColor(getResources().getColor(R.color.app_color));

            } else if (item.getItemId() == R.id.menu_setasdefault) {
                setRingTone(path);

            } else if (item.getItemId() == R.id.menu_assigntocontact) {
                // The raw file path is parsed as a Uri and passed on as it stands.
                chooseContactForRingtone(Uri.parse(path));

            }

            return true;
        });
        popup.setOnDismissListener(menu -> MP3Fragment.clearDim(viewGroup));


    }


    /**
     * Kept in a field so the action can finish after a round trip to the system settings screen.
     */
    Uri ringtoneUri;

    /**
     * Resolves the file to a MediaStore audio URI first. On API 23+ without write-settings access
     * it opens this package's write-settings page under code 2525 and stops; onActivityResult then
     * sets the ringtone if access was granted. Below API 23 it sets the ringtone directly.
     */
    public void setRingTone(String path) {

        ringtoneUri = getImageContentUri(context, new File(path));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(context)) {
                // The flag is cleared while the settings screen is open; onActivityResult sets it
                // again 500 ms after the user returns.
                Utils.isAdOpenShow = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + "com.video.tomp3"));
                startActivityForResult(intent, 2525);
            } else {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_RINGTONE,
                            ringtoneUri);
                    Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE,
                    ringtoneUri);
            Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only codes 2525 (default ringtone) and 4545 (contact ringtone) are handled. Both recheck
     * write-settings access rather than trusting resultCode, and both act on the ringtoneUri saved
     * before leaving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2525) {
            new Handler().postDelayed(() -> Utils.isAdOpenShow = true, 500);
            if (Settings.System.canWrite(context)) {
                if (d != null) {
                    d.dismiss();
                }
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE,
                        ringtoneUri);
                Toast.makeText(context, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Permission denied!", Toast.LENGTH_SHORT).show();
            }
        }

        // With access granted, the contact picker opens with the same extras that
        // chooseContactForRingtone uses; if access was denied, it returns early.
        if (requestCode == 4545) {
            new Handler().postDelayed(() -> Utils.isAdOpenShow = true, 500);
            if (Settings.System.canWrite(context)) {
                if (d != null) {
                    d.dismiss();
                }
            } else {
                Toast.makeText(context, "Permission denied !", Toast.LENGTH_SHORT).show();
                return;
            }
            try {

                Intent intent = new Intent(context, SelectContactActivity.class);
                intent.putExtra("mp3Uri", ringtoneUri.toString());
                intent.putExtra("islist", true);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
            } catch (Exception e) {

            }
        }
    }

    private static final int REQUEST_CODE_CHOOSE_CONTACT = 2;

    /**
     * Stores the uri first so the 4545 branch in onActivityResult can still use it. It then asks
     * for the contacts permissions, and once they are granted it checks write-settings access the
     * same way setRingTone does.
     */
    private void chooseContactForRingtone(Uri uri) {
        ringtoneUri = uri;
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        Permissions.check(context, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!Settings.System.canWrite(RingtoneFragment.context)) {
                        Utils.isAdOpenShow = false;
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + "com.video.tomp3"));
                        startActivityForResult(intent, 4545);
                        val = false;
                    } else {
                        try {
                            Intent intent = new Intent(RingtoneFragment.context, SelectContactActivity.class);
                            intent.putExtra("mp3Uri", uri.toString());
                            intent.putExtra("islist", true);
                            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
                        } catch (Exception e) {

                        }
                        val = true;
                    }
                } else {
                    try {
                        Intent intent = new Intent(RingtoneFragment.context, SelectContactActivity.class);
                        intent.putExtra("mp3Uri", uri.toString());
                        intent.putExtra("islist", true);
                        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                super.onDenied(context, deniedPermissions);
                val = false;
            }
        });

    }

    /**
     * Set true only when the contact picker is started directly on API 23+, and false when the
     * settings screen is opened or the permissions are denied.
     */
    boolean val = false;

    /**
     * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground runs
     * on a worker. The list is cleared first and filled in the background, and the adapter is
     * built only at the end.
     */
    class fetchMp3 extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A view made again for this fragment loads the folder again, so the old rows go.
            arl_ringtones.clear();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            StorageUtils storageUtils = new StorageUtils(getContext());
            // The folder is the app's folder_name resource plus "/ringtones", resolved by
            // StorageUtils. listFiles returns null if the path is not a readable directory, which
            // leaves the list empty.
            String recordingPath = getResources().getString(R.string.folder_name) + "/ringtones";
            File[] files = storageUtils.getCreateStorageDirectoryPath(recordingPath).listFiles();
            if (files != null) {
                if (files.length > 0) {

                    // newest first
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            // Compares the long timestamps explicitly: 2000 against 1000 returns
                            // -1, so the file modified at 2000 comes first.
                            if (o1.lastModified() > o2.lastModified()) {
                                return -1;
                            } else if (o1.lastModified() < o2.lastModified()) {
                                return +1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    for (File file : files) {
                        // The suffix test is case-sensitive, so "tone.M4A" is left out.
                        if (file.getName().endsWith(".m4a")) {
                            arl_ringtones.add(file.getAbsolutePath());
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            setUpRecyclerView();
        }
    }

    /**
     * Returns true before any adapter exists; after that, the adapter decides.
     */
    public boolean isDeleteOperationEnable() {
        if (adp_ringtones == null) {
            return true;
        } else {
            return adp_ringtones.isDeleteEnable();
        }
    }

    /**
     * Clears the checks in both the adapter and the shared list, rebuilds the view and hides the
     * bar. Returns false only when no adapter has been built yet.
     */
    public boolean clearDeleteList() {
        if (adp_ringtones != null) {
            adp_ringtones.clearSelectionList();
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

    /**
     * True while at least one row is unchecked, e.g. 4 of 5 selected.
     */
    public boolean isSelectionAvailable() {
        return arl_ringtones.size() != adp_ringtones.getSelectedItemCount();
    }

    public void selectAll() {
        adp_ringtones.selectAll();
    }

    public void clearAll() {
        adp_ringtones.clearAll();
    }


    /**
     * Looks up the MediaStore audio row whose DATA column equals the file's absolute path. If a
     * row is found, its _ID is appended to the content URI for that path, e.g. _ID 42 gives that
     * URI plus "/42". A row without an _ID column gives null. If there is no row and the file
     * exists, a new row holding only DATA is inserted and its URI returned; otherwise null. The
     * try-with-resources closes the cursor on every path.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                if (id != -1) {
                    int mid = cursor.getInt(id);
                    return Uri.withAppendedPath(MediaStore.Audio.Media.getContentUriForPath(imageFile.getAbsolutePath()), "" + mid);
                }
                return null;

            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }
    }


    /**
     * An inner class, so it can reach arl_ringtones and adp_ringtones directly. It is built with
     * the file's shown name and its full path.
     */
    public class FileRenameDialog_Ring extends Dialog {
        EditText edit_filename;
        String orginal_path;


        public FileRenameDialog_Ring(Context context, String filename, String path) {
            super(context);
            orginal_path = path;

            setContentView(R.layout.file_rename);
            ((TextView) findViewById(R.id.txt_display_title)).setText(R.string.file_rename);
            edit_filename = findViewById(R.id.filename);
            edit_filename.setText(filename);

            // Selects the whole name whenever focus changes, so typing replaces the old name.
            edit_filename.setOnFocusChangeListener((v, isFocused) -> {
                if (isFocused) {
                    ((EditText) v).setSelectAllOnFocus(true);
                }
                ((EditText) v).selectAll();
            });
            Button btn_save = (Button) findViewById(R.id.save);
            btn_save.setOnClickListener(saveListener);

            Button btn_cancel = (Button) findViewById(R.id.cancel);
            btn_cancel.setOnClickListener(cancelListener);
        }

        private View.OnClickListener saveListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Only a fully empty name is rejected; a name of spaces passes.
                if (edit_filename.getText().toString().isEmpty()) {
                    Toast.makeText(RingtoneFragment.context, "File name can not ne empty !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The index is taken before renaming, so a file at row 2 keeps row 2 under its new
                // path.
                int ind = arl_ringtones.indexOf(orginal_path);
                File from = new File(orginal_path);
                File to = new File(from.getParent(), edit_filename.getText().toString() + ".m4a");
                // Also stops saving under an unchanged name, because the target is then the file
                // itself and already exists.
                if (to.exists()) {
                    Toast.makeText(RingtoneFragment.context, "File with this name is already exists!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If renameTo fails, the list is left as it was, but the dialog still closes.
                if (from.renameTo(to)) {
                    arl_ringtones.remove(orginal_path);
                    arl_ringtones.add(ind, to.getAbsolutePath());
                    adp_ringtones.notifyDataSetChanged();
                }
                dismiss();
            }
        };


        private View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        };

    }
}
