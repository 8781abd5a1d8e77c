/*
 * Runs the home screen: it loads a native ad into a placeholder, opens the video picking flow or
 * the creations list from two buttons, and shows an overflow menu for share, rating and privacy.
 * Video selection arrives by one of two routes. On API 34+ the system photo picker is used, and
 * older versions use ChooseVideoActivity under request code 1001. Both routes filter paths through
 * isExist and isVideoHaveAudioTrack before forwarding the survivors to videoEditorActivity under
 * the "list" extra. onCreate fills the static display metrics that rateUs later reads, and
 * createPackageFolder runs before either flow starts so the output directories and the static
 * mFileTemp exist.
 */
package com.video.tomp3.view.indisplayview;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.example.callcounterdemo.PreferenceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.utils.MigrateOldData;
import com.utils.StorageUtils;
import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.permissions.PermissionHandler;
import com.video.tomp3.permissions.Permissions;
import com.video.tomp3.tabbar.MP3Fragment;
import com.video.tomp3.util.RealPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class StartHomeActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static File mFileTemp;
    /**
     * Static and shared by every instance; onCreate fills it, and until then its widthPixels is
     * zero, which would give rateUs a zero-width dialog.
     */
    public static DisplayMetrics matrix = new DisplayMetrics();
    LinearLayout start, marge;
    PopupWindow pwindow;
    ImageView btn_more;
    /**
     * Holds the unfiltered list returned by ChooseVideoActivity; arl_sendVideoslist below receives
     * only the playable subset.
     */
    ArrayList<String> l_selectedvideos;
    /**
     * Cleared in the chooser's onGranted before each launch, not in onActivityResult, so the clear
     * must stay on that path or old paths would accumulate.
     */
    ArrayList<String> arl_sendVideoslist = new ArrayList();
    TextView tvNavAds;
    MigrateOldData migrateOldData;
    ArrayList<String> videoPathList = new ArrayList();
    /**
     * The picker allows at most 15 videos; an empty list means the user backed out, and then
     * nothing happens.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(15), list -> {
        if (!list.isEmpty()) {
            // Reset on each pick so paths from an earlier selection are not forwarded again.
            videoPathList.clear();
            for (Uri uri : list) {
                // Converts the content Uri to a file path because both checks below work on
                // filesystem paths.
                String path = RealPathUtil.getRealPath(this, uri);
                if (isExist(path) && isVideoHaveAudioTrack(path)) {
                    videoPathList.add(path);
                }
            }
            // Any dropped item triggers a toast. For example, if 3 are picked and 1 lacks audio, 2
            // remain, the shorter message shows and the editor opens with 2. If all 3 are dropped,
            // the retry message shows and no editor starts.
            if (videoPathList.size() != list.size()) {
                if (videoPathList.isEmpty()) {
                    Toast.makeText(this, "Some videos are removed by reasons of unavailability of audio, Please try again!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Some videos are removed by reasons of unavailability of audio!", Toast.LENGTH_SHORT).show();
                }
            }
            if (!videoPathList.isEmpty()) {
                Intent intent = new Intent(this, videoEditorActivity.class);
                intent.putStringArrayListExtra("list", videoPathList);
                startActivity(intent);
            }
        }
    });
    private NativeAd nativeAd;

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    /**
     * Binds each ad asset to its view by layout id, so medium_native_ads must contain all five
     * ids. Missing body or call-to-action text leaves its view INVISIBLE, keeping its space, while
     * a missing icon uses GONE and collapses it.
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.primary));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        if (nativeAd.getBody() == null) {
            nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after all asset views are registered and filled, so the ad view is handed a fully
        // populated layout.
        nativeAdView.setNativeAd(nativeAd);
    }

    private void refreshAd() {
        // The ad unit id comes from the native_home string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_home));
        builder.forNativeAd(nativeAd -> {
            // The placeholder text is hidden as soon as any ad arrives, even one discarded just
            // below.
            tvNavAds.setVisibility(View.GONE);
            // If the activity is going away, the new ad is destroyed at once so nothing keeps a
            // reference to it.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // A later ad replaces the held one, and the old ad is destroyed first so only one is
            // held at a time.
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }
            this.nativeAd = nativeAd;
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
            NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.medium_native_ads, null);
            populateUnifiedNativeAdView(nativeAd, nativeAdView);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
        });
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
        // On failure nothing is inflated, so fl_adplaceholder stays empty and tvNavAds stays
        // visible.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Releases the held ad before the activity is torn down.
        NativeAd nativeAd = this.nativeAd;
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home_activity);
        this.tvNavAds = (TextView) findViewById(R.id.tv_navads);
        refreshAd();
        // Writes the current display size into the static matrix used for dialog sizing.
        getWindowManager().getDefaultDisplay().getMetrics(matrix);
        this.start = (LinearLayout) findViewById(R.id.button1);
        this.marge = (LinearLayout) findViewById(R.id.button2);
        this.marge.setOnClickListener(view -> {
            // Up to API 29 folder creation needs WRITE_EXTERNAL_STORAGE, so the work runs in
            // onGranted. Newer versions create folders and open the creations screen directly.
            // HomeActivity.requestCode is set to 0 on both routes before MyCreationActivity
            // starts.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                Permissions.check(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, null, new PermissionHandler() {
                    public void onGranted() {
                        StartHomeActivity.this.createPackageFolder();
                        HomeActivity.requestCode = 0;
                        Intent intent = new Intent(StartHomeActivity.this, MyCreationActivity.class);
                        StartHomeActivity.this.startActivity(intent);
                    }
                });
                return;
            }
            createPackageFolder();
            HomeActivity.requestCode = 0;
            startActivity(new Intent(StartHomeActivity.this, MyCreationActivity.class));
        });
        this.start.setOnClickListener(view -> {
            // On API 34+ the system picker needs no storage permission; results return through
            // pickMultipleMedia.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.pickMultipleMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE).build());
                return;
            }
            // Requests the permission by API level: WRITE_EXTERNAL_STORAGE up to 29,
            // READ_EXTERNAL_STORAGE for 30 to 32, and READ_MEDIA_VIDEO for 33.
            Permissions.check(this, Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} : new String[]{Manifest.permission.READ_MEDIA_VIDEO}, null, null, new PermissionHandler() {
                public void onGranted() {
                    StartHomeActivity.this.createPackageFolder();
                    StartHomeActivity.this.arl_sendVideoslist.clear();
                    Intent intent = new Intent(StartHomeActivity.this, ChooseVideoActivity.class);
                    // The result comes back to onActivityResult with request code 1001.
                    StartHomeActivity.this.startActivityForResult(intent, 1001);
                }
            });
        });
        this.btn_more = (ImageView) findViewById(R.id.btn_more);
        this.btn_more.setOnClickListener(view -> {
            showPopup(view);
        });
        this.migrateOldData = new MigrateOldData(this);
        this.migrateOldData.checkData();
    }

    private void showPopup(View view) {
        // The window's root view is dimmed while the menu shows, and the dismiss listener clears
        // the dim.
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        // Removes the home_items group from the shared menu_more resource, so only share, rate and
        // privacy remain.
        popupMenu.getMenu().removeGroup(R.id.home_items);
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_share) {
                shareApp();
            } else if (menuItem.getItemId() == R.id.menu_rateus) {
                rateUs();
            } else if (menuItem.getItemId() == R.id.menu_privacypolicy) {
                privacyPolicy();
            }
            // Returns true for every item, including ids not matched above, so each click counts
            // as handled.
            return true;
        });
        popupMenu.setOnDismissListener(popupMenu2 -> MP3Fragment.clearDim(viewGroup));
        popupMenu.show();
        MP3Fragment.applyDim(viewGroup, 0.5f);
    }

    private void privacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    private void rateUs() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_rateus_now);
        // Only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog takes 80% of the screen width, for example 1080 px wide gives 864 px.
        int width = (int) (matrix.widthPixels * 0.8d);
        dialog.findViewById(R.id.tv_ratenow).setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.video.tomp3")));
            dialog.dismiss();
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dialog.dismiss();
        });
        // Width is applied to the window after the content is set and before show.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=com.video.tomp3");
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    /**
     * Creates the top-level app folder with mkdir, which fails if its parent is missing. The music
     * and ringtones folders are then created through StorageUtils with mkdirs, which creates
     * parents too.
     */
    void createPackageFolder() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.folder_name));
        if (!file.exists()) {
            file.mkdir();
        }
        Create_Music();
        Create_Ring();
        String externalStorageState = Environment.getExternalStorageState();
        // Built from the external storage root plus the package name; only the last path segment
        // is created here.
        File appDataDir = new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName());
        if (!appDataDir.exists()) {
            appDataDir.mkdir();
        }
        // MEDIA_MOUNTED means external storage is readable and writable. Otherwise
        // the temp photo file falls back to app-internal storage. mFileTemp is static and
        // overwritten on each call.
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName(), TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code used for ChooseVideoActivity. The returned
        // intent is expected to carry a "SelectedVideos" list.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Reads the returned list, relying on the result intent being non-null whenever the
            // result is OK.
            this.l_selectedvideos = data.getStringArrayListExtra("SelectedVideos");
            // Applies the same existence and audio filter as the picker callback, appending to
            // arl_sendVideoslist.
            Iterator<String> it = this.l_selectedvideos.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (isExist(path) && isVideoHaveAudioTrack(path)) {
                    this.arl_sendVideoslist.add(path);
                }
            }
            // Mirrors the picker rule: any dropped path triggers a toast, and the retry wording
            // appears only when none survive.
            if (this.arl_sendVideoslist.size() != this.l_selectedvideos.size()) {
                if (this.arl_sendVideoslist.isEmpty()) {
                    Toast.makeText(this, "Some videos are removed by reasons of unavailability of audio, Please try again!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Some videos are removed by reasons of unavailability of audio!", Toast.LENGTH_SHORT).show();
                }
            }
            if (!this.arl_sendVideoslist.isEmpty()) {
                Intent intent = new Intent(this, videoEditorActivity.class);
                intent.putStringArrayListExtra("list", this.arl_sendVideoslist);
                startActivity(intent);
            }
        }
        // An OK result for request code 2525 closes this screen.
        if (requestCode == 2525 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Checks only that the path exists, not that it is readable or a regular file.
     */
    private boolean isExist(String path) {
        return new File(path).exists();
    }

    /**
     * Returns true only when the container reports an audio track. A file the retriever can't
     * read counts as having none.
     */
    private boolean isVideoHaveAudioTrack(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String hasAudio = null;
        try {
            mediaMetadataRetriever.setDataSource(path);
            hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }
        // Null means extraction failed or the key was absent; both count as having no audio.
        return hasAudio != null && hasAudio.equals("yes");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llSetting) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "Share using"));
            this.pwindow.dismiss();
        } else if (id == R.id.llRate) {
            this.pwindow.dismiss();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } else if (id == R.id.llMore) {
            this.pwindow.dismiss();
            // Opens the developer's store page rather than this app's listing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sampledev")));
        } else if (id == R.id.privacy) {
            privacyPolicy();
        }
    }

    /**
     * Resolves the music subfolder under folder_name through StorageUtils and creates it with any
     * missing parents.
     */
    public void Create_Music() {
        File file = new StorageUtils(this).getCreateStorageDirectoryPath(getResources().getString(R.string.folder_name) + "/music");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Same as Create_Music but for the ringtones subfolder; createPackageFolder calls both on each
     * run.
     */
    public void Create_Ring() {
        File file = new StorageUtils(this).getCreateStorageDirectoryPath(getResources().getString(R.string.folder_name) + "/ringtones");
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
