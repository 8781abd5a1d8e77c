/*
 * Serves as the start screen: it builds the runtime permission list for the device's API level,
 * wires the two home buttons and the back callback, and shows a toolbar menu with premium and
 * settings entries. Video selection takes one of two paths. On API 34 and up, pickVideos opens the
 * system photo picker limited to videos, and permissionLauncher delivers the results to
 * PickedVideosCallback. On older levels it creates the app folders and opens ChooseVideoActivity.
 * The premium item's visibility is set when the menu is created and again on each resume.
 */
package com.video.tomp3.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import callbacks.ChooseVideoButtonClickListener
import callbacks.HomeBackCallback
import callbacks.PickedVideosCallback
import callbacks.RingtoneButtonClickListener
import com.video.tomp3.R
import com.zipoapps.premiumhelper.PremiumHelper
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import com.zipoapps.premiumhelper.ui.settings.b_2
import androidx.activity.enableEdgeToEdge
import java.io.File
import java.util.ArrayList
import permissions.PermissionHelper
import utils.ActivityThemeHelper
import utils.AdDisplayHelper
import utils.StorageDirectoryHelper

class HomeActivity : AppCompatActivity() {
    lateinit var ringtoneButton: LinearLayout
    var chooseVideoButton: LinearLayout? = null
    val musicPaths = ArrayList<String>()
    val ringtonePaths = ArrayList<String>()

    var premiumMenuItem: MenuItem? = null
    lateinit var displayMetrics: DisplayMetrics
    lateinit var permissionHelper: PermissionHelper
    /**
     * Registered in a field initializer, so it happens during construction and before the activity
     * is started, which the activity result API requires.
     */
    val permissionLauncher: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(),
            PickedVideosCallback(
                this
            )
        )

    /**
     * Creates four folders if they are absent: the app folder at the external storage root, its
     * music and ringtones subfolders through StorageDirectoryHelper, and Android/data/<package
     * name>. The last one uses mkdir, which creates only that single level.
     */
    fun createAppFolders() {
        val appFolder = File(
            Environment.getExternalStorageDirectory().absolutePath,
            getResources().getString(R.string.folder_name)
        )
        if (!appFolder.exists()) {
            appFolder.mkdirs()
        }

        val musicFolder = StorageDirectoryHelper(this@HomeActivity).getDirectory(
            getResources().getString(R.string.folder_name) + "/music"
        )
        if (!musicFolder.exists()) {
            musicFolder.mkdirs()
        }

        val ringtoneFolder = StorageDirectoryHelper(this@HomeActivity).getDirectory(
            getResources().getString(R.string.folder_name) + "/ringtones"
        )
        if (!ringtoneFolder.exists()) {
            ringtoneFolder.mkdirs()
        }

        val thumbnailFolder = File(
            Environment.getExternalStorageDirectory().toString() + "/Android/data/" + getPackageName()
        )
        if (!thumbnailFolder.exists()) {
            thumbnailFolder.mkdir()
        }
    }

    fun pickVideos() {
        val apiLevel = Build.VERSION.SDK_INT
        if (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val maxImages = if (apiLevel >= Build.VERSION_CODES.TIRAMISU || (apiLevel >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)) {
                MediaStore.getPickImagesMaxLimit()
            } else {
                Int.MAX_VALUE
            }
            // The picker request allows videos only, and AdDisplayHelper is told about the launch
            // right after it.
            val request = PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly).build()
            permissionLauncher.launch(request)
            AdDisplayHelper.onPickerLaunched()
        } else {
            // Older levels create the folders first and clear musicPaths before the in-app chooser
            // opens.
            createAppFolders()

            musicPaths.clear()
            startActivity(Intent(this@HomeActivity, ChooseVideoActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val permissionList = ArrayList<String>()
        val apiLevel = Build.VERSION.SDK_INT
        // API 34 gets READ_MEDIA_VIDEO twice plus READ_MEDIA_VISUAL_USER_SELECTED. API 33 gets
        // only READ_MEDIA_VIDEO, API 30 to 32 get READ_EXTERNAL_STORAGE, and lower levels get
        // WRITE_EXTERNAL_STORAGE.
        if (apiLevel >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
            permissionList.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        }
        if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO)
        } else if (apiLevel >= Build.VERSION_CODES.R) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        permissionHelper = PermissionHelper(this, permissionList.toTypedArray())

        this.displayMetrics = DisplayMetrics()
        // Fills displayMetrics with the size and density of the default display.
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics)

        this.chooseVideoButton = findViewById(R.id.button1)
        this.ringtoneButton = findViewById(R.id.button2)
        // The back callback and both click listeners receive this activity.
        onBackPressedDispatcher.addCallback(HomeBackCallback(this))

        ringtoneButton.setOnClickListener(RingtoneButtonClickListener(this))

        chooseVideoButton!!.setOnClickListener(ChooseVideoButtonClickListener(this))

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setTitle("")
        ActivityThemeHelper.applyTheme(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.menu_more, menu)
        // Removes the more_popup_items group from the inflated menu and leaves the rest of
        // menu_more in place.
        menu.removeGroup(R.id.more_popup_items)
        this.premiumMenuItem = menu.findItem(R.id.premium)
        val premiumHelper: PremiumHelper = PremiumHelper.getInstance()
        // The premium item is shown only when the helper's check returns false.
        this.premiumMenuItem!!.setVisible(!premiumHelper.d.h())
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == R.id.premium) {
            // Premium opens the helper's flow with "main", while settings builds a config bundle
            // and passes it to PHSettingsActivity as extras. In every case the result of the super
            // call is returned.
            PremiumHelper.getInstance().H.b(this, "main")
        } else if (menuItem.getItemId() == R.id.settings) {
            val settingsConfig: b_2 = b_2.a_2().a()
            val intent = Intent(this@HomeActivity, PHSettingsActivity::class.java)
            intent.putExtras(settingsConfig.a())
            startActivity(intent)
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onResume() {
        super.onResume()
        // The menu may not exist yet on the first resume, so the null check skips the update until
        // onCreateOptionsMenu has run.
        if (premiumMenuItem != null) {
            val premiumHelper: PremiumHelper = PremiumHelper.getInstance()
            premiumMenuItem!!.setVisible(!premiumHelper.d.h())
        }
    }

    companion object {
        @JvmField
        var requestCode: Int = 0
    }
}
