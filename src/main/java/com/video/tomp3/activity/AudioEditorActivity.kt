/*
 * Trims and converts a list of media files, passed in the "list" extra, into MP3 files. onCreate
 * sets up the previous and next controls and starts MetadataLoaderTask, which reads each file's
 * duration into the shared audioPlayerStates list and then attaches an AudioPlayerFragment for the
 * current file. Done starts ConvertTask, which pauses playback and turns each state into an
 * EditingDataModel with a free output name in the music folder. It then runs one FFmpeg command
 * per entry on its background thread and finally opens MultipleRingtoneViewerActivity with the
 * output paths. Conversion works from whatever audioPlayerStates holds, so it depends on the
 * loader having filled it first.
 */
package com.video.tomp3.activity

import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import callbacks.AudioEditorBackCallback
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.video.tomp3.R
import com.video.tomp3.model.AudioPlayerStateModel
import com.video.tomp3.model.EditingDataModel
import com.zipoapps.premiumhelper.PremiumHelper
import androidx.activity.enableEdgeToEdge
import dialogs.LoadingDialog
import fragments.AudioPlayerFragment
import listeners.NextClickListener
import listeners.PreviousClickListener
import n0.o_2
import utils.ActivityThemeHelper
import utils.StorageDirectoryHelper
import utils.Mp3OutputFilter
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays

class AudioEditorActivity : AppCompatActivity(), Serializable {
    /**
     * Paths or URI strings from the "list" extra; onCreate dereferences it with !!, so starting
     * this activity without that extra throws.
     */
    var fileList: ArrayList<String>? = null
    var previousButton: ImageView? = null
    var nextButton: ImageView? = null
    var currentIndexText: TextView? = null

    /**
     * totalCount is the number of files, set once in onCreate from fileList.
     */
    var totalCount: Int = 0
    /**
     * Still 0 while the first fragment is built, then set to 1 right after that fragment is added.
     */
    var currentIndex: Int = 0

    /**
     * ConvertTask fills this with one entry per state in audioPlayerStates, in the same order, and
     * reads it again in onPostExecute to build outputPaths.
     */
    val editingData = ArrayList<EditingDataModel>()
    var conversionState: Int = 1
    var fragment: AudioPlayerFragment? = null
    var elapsedTime: Long = 0
    var loadingDialog: LoadingDialog? = null
    val outputPaths = ArrayList<String>()

    /**
     * Static, so the list is shared by every instance of this activity and outlives each one;
     * MetadataLoaderTask clears and refills it on each load.
     */
    companion object {
        @JvmField
        val audioPlayerStates = ArrayList<AudioPlayerStateModel>()
    }

    /**
     * Sends the tap through the back dispatcher, so the AudioEditorBackCallback registered in
     * onCreate handles it the same way as a system back.
     */
    fun Back(view: View?) {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * An AsyncTask instance can run only once, so every tap creates a fresh ConvertTask.
     */
    fun Done(view: View?) {
        ConvertTask().execute()
    }

    /**
     * Pauses only when the fragment's player is playing; any exception from the player is
     * swallowed so that conversion can still go on.
     */
    fun stopPlayback() {
        try {
            if (fragment != null && fragment!!.mediaPlayer.isPlaying()) {
                fragment!!.pausePlayback()
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_editor)
        ActivityThemeHelper.applyTheme(this)
        fileList = intent.getStringArrayListExtra("list")

        loadingDialog = LoadingDialog(this)
        loadingDialog!!.show()

        previousButton = findViewById(R.id.iv_previous)
        nextButton = findViewById(R.id.iv_next)
        currentIndexText = findViewById(R.id.tv_current)
        val totalIndexText = findViewById<TextView>(R.id.tv_total)
        totalIndexText.setText(fileList!!.size.toString())

        totalCount = fileList!!.size
        // Previous starts disabled in both branches because the first file is shown first. With
        // one file, next is disabled and grayed as well; otherwise next is enabled and tinted with
        // textcolor_slice.
        previousButton!!.isEnabled = false
        if (totalCount == 1) {
            previousButton!!.isEnabled = false
            nextButton!!.isEnabled = false

            previousButton!!.setColorFilter(
                ResourcesCompat.getColor(
                    getResources(),
                    R.color.lightgray1,
                    getTheme()
                )
            )
            nextButton!!.setColorFilter(
                ResourcesCompat.getColor(
                    getResources(),
                    R.color.lightgray1,
                    getTheme()
                )
            )
        } else {
            previousButton!!.setEnabled(false)
            nextButton!!.setEnabled(true)

            previousButton!!.setColorFilter(
                ResourcesCompat.getColor(
                    getResources(),
                    R.color.lightgray1,
                    getTheme()
                )
            )
            nextButton!!.setColorFilter(
                ResourcesCompat.getColor(
                    getResources(),
                    R.color.textcolor_slice,
                    getTheme()
                )
            )
        }

        onBackPressedDispatcher.addCallback(AudioEditorBackCallback(this))

        nextButton!!.setOnClickListener(NextClickListener(this, 1))

        previousButton!!.setOnClickListener(PreviousClickListener(this, 1))

        // The loader starts after the listeners are set, and the fragment is added only in its
        // onPostExecute.
        MetadataLoaderTask().execute()
    }

    inner class MetadataLoaderTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            // Clearing first keeps exactly one state per file, even when the task runs again on
            // the shared list.
            audioPlayerStates.clear()

            for (filePath in fileList!!) {
                var durationMs: Long = 0
                val retriever = MediaMetadataRetriever()
                // Any failure to open the source or to read its duration leaves durationMs at 0,
                // and the finally block releases the retriever in every case.
                try {
                    retriever.setDataSource(this@AudioEditorActivity, Uri.parse(filePath))
                    val duration = retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_DURATION
                    )
                    if (duration != null && !duration.isEmpty()) {
                        durationMs = duration.toLong()
                    }
                } catch (e: Exception) {
                } finally {
                    retriever.release()
                }

                // Narrowing to Int keeps milliseconds exact up to Int.MAX_VALUE, about 24.8 days.
                // For example, a 125900 ms clip gives start 0, stop 125900 and total 125900.
                val durationInt = durationMs.toInt()
                val state = AudioPlayerStateModel()
                state.setStart(0)
                state.setStop(durationInt)
                state.setTotalDuration(durationInt)
                state.setFilename(filePath)
                audioPlayerStates.add(state)
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)

            // currentIndex is still 0 on the first load, so the fragment opens the first file of
            // the list.
            this@AudioEditorActivity.fragment =
                AudioPlayerFragment.newInstance(fileList!!.get(currentIndex), currentIndex, loadingDialog)

            supportFragmentManager.beginTransaction().apply {
                add(R.id.frameLayoutReplace, fragment!!)
                commit()
            }

            currentIndex = 1
        }
    }

    inner class ConvertTask : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Created together with the task, so each ConvertTask owns one dialog, which its
         * onPostExecute dismisses.
         */
        val progressDialog: ProgressDialog = ProgressDialog(this@AudioEditorActivity)

        override fun onPreExecute() {
            super.onPreExecute()
            stopPlayback()
            // The count is the number of states, so three files show "(1/3)".
            progressDialog.setMessage("Converting videos to mp3 (1/" + audioPlayerStates.size + ")")
            progressDialog.setCanceledOnTouchOutside(false)
            // Neither back nor an outside tap closes the dialog, so it stays up until
            // onPostExecute.
            progressDialog.setCancelable(false)
            progressDialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // All three are reset so that a repeated conversion keeps no entries from the previous
            // run.
            outputPaths.clear()
            conversionState = 1
            editingData.clear()

            for (audioState in audioPlayerStates) {
                // Rounded to whole seconds, so a duration of 125900 becomes "126". This string
                // becomes the -t argument.
                val resultValueFromTheProgressBar = "" + Math.round((audioState.duration / 1000f))
                val absolutePathVideo = audioState.filename
                // Only the file name is kept, such as "clip.mp4" from "/sdcard/Movies/clip.mp4",
                // and it is used to name the output.
                val previousVideoName = File(absolutePathVideo).absoluteFile.name
                var file: File? = null
                val storageDir = StorageDirectoryHelper(this@AudioEditorActivity).getDirectory("VideotoMP3")
                val folderPath = storageDir.absolutePath
                // From API 30 on, the music folder is set only when one of externalMediaDirs lies
                // on this user's primary storage. The file!! below requires that.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // The music folder is only used when a media directory lies on primary storage
                    try {
                        // The loop stops at the first media directory under <external
                        // storage>/Android/media/. If none matches, i reaches the size and the
                        // check below fails.
                        var i = 0
                        while (i < externalMediaDirs.size) {
                            val dir = externalMediaDirs[i]
                            if (dir.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath + "/Android/media/")) {
                                break
                            }
                            i++
                        }
                        if (i != externalMediaDirs.size) {
                            file = File(folderPath, "music")
                            try {
                                if (!file.exists()) {
                                    file.mkdirs()
                                }
                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    // Below API 30 the music folder is always used, and it is created when absent.
                    file = File(folderPath, "music")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                }
                // file is still null when no media directory matched or the check threw, and the
                // !! then throws on this background thread.
                val absoluteFile = file!!.absoluteFile
                // list() returns null when the folder can't be read, which the !! turns into an
                // exception. Otherwise files holds the names that Mp3OutputFilter accepts.
                val files = Arrays.asList(*absoluteFile.list(Mp3OutputFilter(previousVideoName))!!)
                // Pick the first numbered output name that is not taken yet
                var i = 0
                // For "clip.mp4" this tries "mp3-000-clip.mp3", then "mp3-001-clip.mp3" and so on,
                // until a name is absent from files. A source name without a dot makes
                // substring(0, -1) throw.
                while (true) {
                    val fileName = "mp3-" + String.format("%03d", i) + "-" + previousVideoName.substring(
                        0,
                        previousVideoName.lastIndexOf(".")
                    ) + ".mp3"
                    if (!files.contains(
                            "mp3-" + String.format(
                                "%03d",
                                i
                            ) + "-" + previousVideoName.substring(0, previousVideoName.lastIndexOf(".")) + ".mp3"
                        )
                    ) {
                        // The start time is the state's start formatted by
                        // ActivityThemeHelper.formatTime, and the output path lies inside the
                        // music folder.
                        editingData.add(
                            EditingDataModel(
                                absolutePathVideo,
                                File(absoluteFile.absoluteFile, fileName).path,
                                ActivityThemeHelper.formatTime(audioState.start),
                                resultValueFromTheProgressBar
                            )
                        )
                        break
                    }
                    i++
                }
            }

            // Posted once every output name is chosen and before any FFmpeg run starts.
            runOnUiThread(ConversionPreparedRunnable(this))

            for (data in editingData) {
                // -ss placed before -i seeks the input to the start time, -t limits the length in
                // seconds, -vn drops the video stream, and -y overwrites an existing output.
                val session = FFmpegSession.create(
                    arrayOf<String?>(
                        "-y",
                        "-ss",
                        data.startTime,
                        "-t",
                        data.duration,
                        "-i",
                        data.filePath,
                        "-vn",
                        "-vcodec",
                        "copy",
                        data.outputPath
                    ),
                    null
                )
                // Runs synchronously on this background thread, so the entries convert one after
                // another.
                FFmpegKitConfig.ffmpegExecute(session)
                val conversionResult = session.returnCode
                // Only a return code of 0 posts a progress runnable; a failed run posts nothing.
                if (conversionResult != null && conversionResult.value == 0) {
                    runOnUiThread(ConversionProgressRunnable(this))
                }
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            progressDialog.dismiss()

            // Every planned output path is passed on, including those whose conversion returned a
            // non-zero code.
            for (data in editingData) {
                outputPaths.add(data.outputPath)
            }
            val intent = Intent(this@AudioEditorActivity, MultipleRingtoneViewerActivity::class.java)
            intent.putStringArrayListExtra("list", outputPaths)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            val instance: PremiumHelper = PremiumHelper.getInstance()
            instance.s.h = true
            val callback = o_2(instance, 1)
            // Registered on the application, so the callback built here receives lifecycle events
            // of all activities, not only this one.
            application.registerActivityLifecycleCallbacks(
                ym.c_2(
                    this@AudioEditorActivity,
                    this@AudioEditorActivity::class.simpleName,
                    callback
                )
            )
        }
    }
}
