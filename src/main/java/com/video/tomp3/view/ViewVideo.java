/*
 * Shows one video with a two-thumb slice bar, plays only the selected range, and on trim runs
 * FFmpeg to write that range, without its video stream, to a new file, then scans it and opens
 * VideoViewActivity. The user's range and the source filename live in videoPlayerState, which
 * survives configuration changes. The range becomes known once the player reports it is prepared,
 * and only after that does the play button work. The shared path field starts as the source and is
 * replaced by the output path when a trim begins; the scan, the rename in completionHander and the
 * next screen all read it.
 */
package com.video.tomp3.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.video.tomp3.R;
import com.video.tomp3.model.VideoPlayerState;
import com.video.tomp3.service.VideoTrimmingService;
import com.video.tomp3.util.ContentUtill;
import com.video.tomp3.util.FileUtils;
import com.video.tomp3.util.TimeUtils;
import com.video.tomp3.view.indisplayview.VideoViewActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewVideo extends Activity{
	VideoView videoView;
	Button btnBack;
	View videoControlBtn;
	ImageView ivScreen;
	VideoSliceSeekBar videoSliceSeekBar;
	/**
	 * Together with wl, keeps the screen on while the activity is in the foreground; acquired in
	 * onResume and released in onPause so each acquire has one release.
	 */
	private PowerManager pm;
	private TextView textViewLeft;
	private TextView textViewRight;
	protected final int LOADING_DIALOG = 1;
	/**
	 * Holds the thumbnail file written most recently by SaveImage.
	 */
	File mFileTemp;
	ProgressDialog pd;
	/**
	 * Always the source video; unlike path, it is not replaced by the trim output.
	 */
	String Video_PATh;
	/**
	 * Video length in whole seconds, written inside durationToprogtess and used by updateInMili as
	 * the divisor.
	 */
	private float toatalSecond;
	private AnimationDrawable Anim;
	private PowerManager.WakeLock wl; 
	private TextView detailView;
	/**
	 * Set once completionHander has finished; the alert's Ok button finishes the activity only
	 * while this is still false.
	 */
	boolean ok=false;
	int k=0;
	/**
	 * Holds the filename and the start and stop of the selection in milliseconds; returned from
	 * onRetainNonConfigurationInstance and read back in onCreate.
	 */
	private VideoPlayerState videoPlayerState = new VideoPlayerState();
	/**
	 * Last progress value from durationToprogtess, returned again when a line of output carries no
	 * time.
	 */
	int last = 0;
	@Override
	public void onBackPressed() {
		// super finishes this screen; the selection screen is then started with CLEAR_TOP so an
		// existing instance is brought to the front.
		super.onBackPressed();
		Intent i =new  Intent(ViewVideo.this, SelectVideoActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
			
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VideoView", "In on create");
		setContentView(R.layout.act_cut_view);
		textViewLeft = (TextView) findViewById(R.id.left_pointer);
		textViewRight = (TextView) findViewById(R.id.right_pointer);
		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewVideo.this.onBackPressed();
			}
		});
		videoControlBtn = findViewById(R.id.buttonply);
		ivScreen=(ImageView) findViewById(R.id.ivScreen);
		videoSliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
		 pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		 wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
		            "My Tag");

		Object savedState = getLastNonConfigurationInstance();

		videoView = (VideoView) findViewById(R.id.videoView);
		// After a configuration change the retained state is reused and the intent extras are not
		// read: the video is the state's file.
		if (savedState != null) {
			videoPlayerState = (VideoPlayerState) savedState;
			path = Video_PATh = videoPlayerState.getFilename();
		} else {
			Bundle bundle = getIntent().getExtras();
			// Expects the launching intent to carry the video path under "videofilename"; three
			// fields are filled from it.
			videoPlayerState.setFilename(bundle.getString("videofilename"));
			path=bundle.getString("videofilename");
			Video_PATh=bundle.getString("videofilename");
		}
		// The preview thumbnail is optional, so any failure in the media lookup is ignored and the
		// player still starts.
		try {
			ThumbVideo(getApplicationContext(), Video_PATh); 
		} catch (Exception ex) {

		}
		
		initVideoView();

		Button trimButton = (Button) findViewById(R.id.trimbut);

		trimButton.setOnClickListener(trimClickListener());
	}

	
	
	/**
	 * Reads the whole file into a buffer sized to its length; on an I/O error the trace is printed
	 * and the buffer is still returned, left zero-filled if the file could not be opened.
	 */
	public static byte[] fileToBytes(File file) {
	    byte[] b = new byte[(int) file.length()];
	    try {
	        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
	        bis.read(b, 0, b.length);
	        bis.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return b;
	}
	 @Override
		public Object onRetainNonConfigurationInstance() {
			Log.i("VideoView", "In on retain");
			return videoPlayerState;
		}


        private void initVideoView(){
        // Loads path, which at this point is the source video, and registers the listeners; the
        // slice bar's range is only set in onPrepared once the real duration is known.
        videoView.setVideoPath(path);
		try{
        	// Moves to 200 ms so a frame other than the very first is shown; a failure here does
        	// not stop setup.
        	videoView.seekTo(200);
        }catch(Exception ex){
        	
        }
		
		videoView.setOnErrorListener(new  MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so the completion listener is not
				// also called for it.
				Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
					videoView.pause();
					videoControlBtn.setBackgroundResource(R.drawable.play);
			}
		
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the video only pauses it, and only when the play flag says it is
				// playing; the event is always consumed.
				if(plypush==true){
				videoView.pause();
				plypush=false;
				videoControlBtn.setBackgroundResource(R.drawable.play);
				}
				return true;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// Setup slice bar listener - this will provide feedback on
				// video start and stop
				videoSliceSeekBar
						.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

							@Override
							public void SeekBarValueChanged(int leftThumb,
									int rightThumb) {
								// When left thumb is selected - video will seek
								// to it's position
								if (videoSliceSeekBar.getSelectedThumb() == 1) {
									videoView.seekTo(videoSliceSeekBar
											.getLeftProgress());
								}
								textViewLeft.setText(getTimeForTrackFormat(
										leftThumb, true));
								textViewRight.setText(getTimeForTrackFormat(
										rightThumb, true));
								// The formatted strings and the millisecond values in
								// videoPlayerState are kept in step on every move of either thumb.
								startTime=getTimeForTrackFormat(
										leftThumb, true);
								videoPlayerState.setStart(leftThumb);
								endTime=getTimeForTrackFormat(
										rightThumb, true);
								videoPlayerState.setStop(rightThumb);
							}
						});
				endTime=ViewVideo
						.getTimeForTrackFormat(mp.getDuration(), true);
				// The bar spans the whole video in milliseconds with both thumbs at the ends, so
				// an untouched selection covers everything; a minimum gap of 0 lets the thumbs
				// meet.
				videoSliceSeekBar.setMaxValue(mp.getDuration());
				videoSliceSeekBar.setLeftProgress(0);
				videoSliceSeekBar.setRightProgress(mp.getDuration());
				videoSliceSeekBar.setProgressMinDiff(0);
				videoControlBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag and the thumbnail visibility are toggled here;
						// performVideoViewClick then decides from the player itself whether to
						// start or pause.
						if(plypush==false){
							ivScreen.setVisibility(View.GONE);
							videoControlBtn.setBackgroundResource(R.drawable.pause);
							plypush=true;
						}else{
							ivScreen.setVisibility(View.VISIBLE);
							videoControlBtn.setBackgroundResource(R.drawable.play);
							plypush=false;
						}
						
						performVideoViewClick();
					}
				});
			}
		});
		// Set before the player is prepared; onPrepared sets it again from the prepared player's
		// duration.
		endTime=getTimeForTrackFormat(
				videoView.getDuration(), true);
	}
	    String endTime;
	/**
	 * Pausing frees the slice bar and hides the playhead; starting always seeks to the left thumb
	 * first, so each play begins at the selection start, and then starts the observer that stops
	 * it at the right thumb.
	 */
	private void performVideoViewClick() {
		if (videoView.isPlaying()) {
			videoView.pause();
			videoSliceSeekBar.setSliceBlocked(false);
			videoSliceSeekBar.removeVideoStatusThumb();
		} else {
			videoView.seekTo(videoSliceSeekBar.getLeftProgress());
			videoView.start();
			videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar
					.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();
		}
	}

	/**
	 * Formats the selection's start and stop through TimeUtils into a two-line label.
	 */
	private void refreshDetailView() {
		String start = TimeUtils.toFormattedTime(videoPlayerState.getStart());
		String stop = TimeUtils.toFormattedTime(videoPlayerState.getStop());
		detailView.setText("Start at " + start + "\n" + "End at " + stop);
	}

	private StateObserver videoStateObserver = new StateObserver();

    /**
     * The Class StateObserver observes video playback each 50 milliseconds.
     * Also it notifies {@link #videoSliceSeekBar} to show video playing
     * progress.
     */
    private class StateObserver extends Handler {
        /**
         * Prevents a second message being queued while one is already pending, so only one polling
         * loop runs.
         */
        private boolean alreadyStarted = false;

        /** The observer work. */
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        /**
         * Start video progress observing.
         */
        private void startVideoProgressObserving() {
            // Several calls before the message is handled still produce a single handleMessage.
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        /* @see android.os.Handler#handleMessage(android.os.Message) */
        @Override
        public void handleMessage(Message msg) {
            // Cleared first so the reposted runnable can queue the next message.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView
                    .getCurrentPosition());
            // Keeps polling every 50 ms only while playing and before the right thumb; reaching
            // the right thumb or stopping ends the loop.
            if (videoView.isPlaying()
                    && videoView.getCurrentPosition() < videoSliceSeekBar
                            .getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                // At the right edge the video is paused and the play button reset, so playback
                // never runs past the selection.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    plypush=false;
                    videoControlBtn.setBackgroundResource(R.drawable.play);
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();
            }
        }

    }

	/**
	 * Builds h:m:ss from milliseconds; display pads hours and minutes to two digits. Example:
	 * 3,725,000 ms gives hours 1, minutes 62, seconds (3,725,000 − 3,720,000)/1000 = 5, so
	 * "01:02:05", or "1:2:05" without display.
	 */
	public static String getTimeForTrackFormat(int timeInMills, boolean display) {

		int mSeconds = timeInMills;
		int hours = mSeconds / (1000 * 60 * 60);
		int minutes = mSeconds / (1000 * 60);
		int seconds = (mSeconds - (minutes * 1000 * 60)) / 1000;
		String output = "";
		output += (hours < 10 && display ? "0" : "") + hours + ":";
		output += (minutes % 60 < 10 && display ? "0" : "") + minutes
				% 60 + ":";
		output += (seconds < 10) ? "0" + seconds : seconds;

		return output;
	}

	@Override
	protected void onResume() {
		super.onResume();
		wl.acquire();
		Log.i("VideoView", "In on resume");
	}

    @Override
    protected void onPause() {
    	wl.release();
        super.onPause();
        Log.i("VideoView", "In on pause");
	}
    private View.OnClickListener trimClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Playback is paused first so the player is not running while the trim works on
            	// the same file.
            	if (videoView.isPlaying()) {
    				videoView.pause();
    				videoControlBtn.setBackgroundResource(R.drawable.play);
    				plypush=false;
    			} 
                // Check if user did something.
                if (!videoPlayerState.isValid()) {
                    return;
                }

                // Runs only when videoPlayerState reports a usable selection; otherwise the click
                // does nothing beyond the pause.
                new TrimTask().execute();
               
            }
        };
    }
    
    /**
     * Saves the frame at the selection start as cover image.
     * 
     * @return Path of the saved cover image
     */
    private String getCoverPath() {
        // Takes a frame from the source file based on the selection start and writes it as a PNG.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPlayerState.getFilename());
        android.graphics.Bitmap b = retriever
                .getFrameAtIndex(videoPlayerState.getStart() * 1000);

        File tempDirectory = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath(), getResources()
                .getString(R.string.folder_name)
                + "/"
                + getResources().getString(R.string.coverfolder));
        if (!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
        // The name is fixed, so every call overwrites the previous cover image in the same folder.
        File coverFile = new File(tempDirectory.getAbsolutePath(), "cover.png");

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(coverFile);
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The path is returned even when opening the stream failed.
        return coverFile.getAbsolutePath();
    }

    class TrimTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        	// Created here and read later by the statistics and completion callbacks; it cannot be
        	// cancelled, so only those callbacks close it.
        	pd = new ProgressDialog(ViewVideo.this);
			pd.setMessage("Processing... "+String.format("%.0f", percen)+"%");
			pd.setCancelable(false);
			pd.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Whole seconds, rounded. Example: 2,900 ms becomes "3".
            String start=(Math.round(videoPlayerState.getStart() / 1000f)+"");
            // This value follows -t, so it is the selection's length, rounded to whole seconds the
            // same way as the start, not its end time.
            String end=(Math.round(videoPlayerState.getDuration() / 1000f)+"");
            String filename =videoPlayerState.getFilename();
            String outputPath;
            
            try {
				 // Any exception from here to the thumbnail save is swallowed, and path then keeps
				 // its earlier value.
				 outputPath = FileUtils.getTargetFileName(ViewVideo.this,filename);
            // From here on path names the output; afterTransactionDone reads it for the scan and
            // the next screen.
            path=outputPath;
            // Strips folder and extension from the output name, e.g. "/a/b/clip.mp4" gives "clip",
            // which becomes the thumbnail's file name.
            String ringname=outputPath.substring(outputPath.lastIndexOf("/")+1);
            String ringName=ringname.substring(0,ringname.lastIndexOf("."));
            Log.e("Pathhhh", path);
    		Log.e("Ringgg", ringName);
    		Log.e("Inputttt", filename);
            try{
            	SearchVideo(getApplicationContext(), Video_PATh, ringName);
            }catch (Exception e) {
				e.printStackTrace();
			}
            
            }catch(Exception e){
            	
            }
           
            // -y overwrites an existing output, -ss before -i seeks the input to the start, -t
            // limits the length, and -vn drops the video stream, so only the other streams are
            // written to path.
            String[] complexCommand = {
            		"-y" ,
                    "-ss",
                    start,
                    "-t",
                    end,
                    "-i",
                    filename,
                    "-vn",
                    "-vcodec",
                    "copy",
                    path};
            
            // Clears the previous run's statistics so percentages start from zero.
            Config.resetStatistics();
    		// Returns at once and reports the return code later through the callback, not through
    		// this task's result.
    		FFmpeg.executeAsync(complexCommand,new ExecuteCallback() {
    			
    			@Override
    			public void apply(final long executionId, final int returnCode) {
    				// Only a successful run starts the scan and the next screen; a failure closes
    				// the dialog and says so.
    				if (returnCode == Config.RETURN_CODE_SUCCESS) {
    					afterTransactionDone();
    				} else {
    					pd.dismiss();
    					Toast.makeText(ViewVideo.this, "Something went wrong", Toast.LENGTH_SHORT).show();
    				}
    				// After the run, statistics go to an empty callback so later reports no longer
    				// update the closed dialog.
    				Config.enableStatisticsCallback(new StatisticsCallback() {
    					@Override
    					public void apply(Statistics newStatistics) {
    				    }
    				});
    			}
    		});
    		// Each statistics report turns FFmpeg's processed time into a percentage of the
    		// selection length and shows it on the UI thread.
    		Config.enableStatisticsCallback(new StatisticsCallback() {
    		    @Override
    		    public void apply(final Statistics statistics) {
    		        runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							pd.setMessage("Creating your video..."+getPercentage(statistics.getTime())+"%");
							
						}
					});
    		    }
    		});
            // Always true as soon as FFmpeg has been started; onPostExecute does nothing, and
            // completion is handled in the execute callback.
            return true;
        }
        private int getPercentage(int time){
       	     // Percentage of the selection already processed; e.g. 4,500 ms into a 9,000 ms
       	     // selection gives 50. Formatting with %02d and parsing back leaves the number
       	     // unchanged, and 99 or more is shown as 100.
       	     int per=(int) ((float) time / videoPlayerState.getDuration() * 100);
       	     int ret=Integer.parseInt(String.format("%02d", per));
       	     if(ret>=99){
       	    	 ret=100;
       	     }
       	     return ret;
       }
        
        private void afterTransactionDone(){
    		// Two scan broadcasts and a MediaScannerConnection scan request indexing of the new
    		// file before the viewer is opened with it.
    		pd.dismiss();
    		Intent intent = 
    	               new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    	   intent.setData(Uri.fromFile(new File(path)));
    	   sendBroadcast(intent);
    	   Intent intent1 = 
    	           new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent1.setData(Uri.fromFile(new File(path)));
			sendBroadcast(intent1);
    	   MediaScannerConnection.scanFile(
    	            ViewVideo.this, new String[] { path }, null,
    	            new MediaScannerConnection.OnScanCompletedListener() {
    	        
    	        @Override
    	        public void onScanCompleted(String path, Uri uri) {
    	            Log.i("ExternalStorage", "Scanned " + path + ":");
    	            Log.i("ExternalStorage", "-> uri=" + uri);
    	        }
    	   });
    	   // CLEAR_TOP with NEW_TASK clears activities above an existing VideoViewActivity instead
    	   // of stacking a new copy on top.
    	   Intent i=new Intent(ViewVideo.this, VideoViewActivity.class);
   		   i.putExtra("videourl", path);
   		   i.putExtra("isfrommain", true);
   		   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
   		   startActivity(i);
    }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Percentage shown in the progress dialog, set by updateInMili.
     */
    double percen=0;

	class ViewHolder {
		ImageView ivVideoThumb;

		TextView tvVideoName;
	}
	
    /**
     * Handles a message whose "text" extra is kept in videoPlayerState up to and including its
     * first "VideotoMP3", renames the file in the music folder to .mp3, scans it, opens the
     * viewer, stops the trimming service and ends the process.
     */
    protected Handler completionHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i("VideoView", "Recieved message");

			String sMsg = msg.getData().getString("text");

			String[] separated = sMsg.split("VideotoMP3");

			videoPlayerState.setMessageText(separated[0]+"VideotoMP3");
            
			  String scanPath = Environment.getExternalStorageDirectory().getPath()+"/VideotoMP3/"+"music/";
              File folder = new File(scanPath);
              
              // E.g. path "/x/song.mp4" gives fullPath "song.mp4" and ringName "song", so
              // "song.mp4" in the folder is renamed to "song.mp3".
              String fullPath = path.substring(path.lastIndexOf("/")+1);
              String ringName=fullPath.substring(0,fullPath.lastIndexOf("."));
              // When the folder exists, path points at the .mp3 name whether or not the rename
              // took place; otherwise it is left unchanged.
              if (folder.exists()) {
                   File videofile = new File(folder, fullPath);
                   File audiofile = new File(folder, ringName + ".mp3");  // cambio el nombre
                   if (videofile.exists()) {
                          videofile.renameTo(audiofile);
                   }
                   path=audiofile.getPath();
              }
			Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(new File(path)));
            sendBroadcast(scanFileIntent);
			removeDialog(LOADING_DIALOG);
			final Intent intentMain = new Intent(ViewVideo.this,
					VideoViewActivity.class);
			intentMain.putExtra("videourl", path);
			intentMain.putExtra("isfrommain", true);
			intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentMain);
			// Marked before the process exits so the alert's Ok button no longer finishes the
			// activity.
			ok=true;
			stopService(videoTrimmingServiceIntent());
			System.exit(0);
		}
	};
	/**
	 * Reads FFmpeg log text and returns percent done; the last time match in the text wins.
	 * Example: "time=00:01:30.50" gives 90.5 s, and with a 181 s video (int)(100 × 90.5 / 181) =
	 * 50.
	 */
	private int durationToprogtess(final String output) {
        String reg = timeRe;
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(output);
        int progress = 0;
        if (!TextUtils.isEmpty(output) && output.contains("time=")) {

            while (m.find()) {
                String out = m.group();
                String[] time = out.substring(out.lastIndexOf('=') + 1).split(":");
                float totalSecond = Float.valueOf(time[0]) * 3600 + Float.valueOf(time[1]) * 60 + Float.valueOf(time[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // Also stores the video length in whole seconds in toatalSecond, which
                // updateInMili divides by.
                progress = (int) (100 * totalSecond / (toatalSecond = Integer.parseInt(String.valueOf(videoView.getDuration() / 1000))));
                updateInMili(totalSecond);
            }
            last = progress;
        } else {
            Log.e("time", "not contain time " + output);
            // Lines without a time repeat the previous value so the progress does not drop back to
            // zero.
            progress = last ;
        }
        return progress;
    }
    /**
     * Matches "time=" followed by hh:mm:ss and two more digits, as in "time=00:01:30.50".
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
	private Intent videoTrimmingServiceIntent(){
		Intent videoServiceIntent = new Intent(this, VideoTrimmingService.class);
		return videoServiceIntent;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i("VideoView", "In on create dialog");

		Dialog dialog = null;

		switch (id) {
		case LOADING_DIALOG:
			dialog = ProgressDialog.show(this, "",
					"Video To MP3 Converting...", true, true);
			
			dialog.setCancelable(false);
			break;
		}

		return dialog;
	}

	/**
	 * Ok removes the loading dialog and closes this screen unless the conversion has already
	 * completed.
	 */
	private Dialog simpleAlertDialog(final String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(text).setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(LOADING_DIALOG);
						if(ok==false){
							finish();
						}
					}
				});

		AlertDialog alert = builder.create();

		return alert;
	}
	/**
	 * Source video path until a trim starts, then the output path; the completion handler may
	 * switch it to the .mp3 name.
	 */
	String path=null;
	String startTime="00";
	 /**
	  * The UI's own record of whether the video is playing, kept in step with the button image by
	  * the click, touch and observer code.
	  */
	 Boolean plypush=false;
	/**
	 * Posts to the main looper because the dialog must be updated on the UI thread. Example: 90.5
	 * s of 181 s is 50, plus 15 shows 65%; anything above 85 shows 100.
	 */
	private void updateInMili(final float totalSecond){
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				percen=((totalSecond*100)/toatalSecond);
				if(percen+15>100){
					percen=100;
				}else{
					percen=percen+15;
				}
				
				pd.setMessage("Converting Video to mp3... "+String.format("%.0f", percen)+"%");
			}
		});
	}

	/**
	 * Finds MediaStore videos whose stored path contains url and saves each one's mini thumbnail
	 * under title.jpg.
	 */
	public void SearchVideo(Context context, String url, String title) {
		Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.Media._ID };
		String selection = MediaStore.Video.VideoColumns.DATA + "  like ?";
		String[] selectionArgs = { "%" + url + "%" };

		// Rows come newest id first; each one writes to the same file, so the row with the lowest
		// id is the one that remains.
		String sortOrder = " " + MediaStore.Video.Media._ID + " DESC";
		final Cursor videoCursor = managedQuery(videosUri, projection,
				selection, selectionArgs, sortOrder);
		Bitmap bitmap = null;
		int count = videoCursor.getCount();
		Log.e("", "count" + count);
		if (count > 0) {

			videoCursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Uri videoUri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						ContentUtill.getLong(videoCursor));

				String filePath = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
				Long videoId = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
				Log.e("", "Bitmap" + bitmap);
				SaveImage(bitmap, title);

				videoCursor.moveToNext();
			}

		}
	}
	/**
	 * Writes a JPEG at quality 90, replacing an older file of the same name; a null bitmap's
	 * exception is caught and printed.
	 */
	private void SaveImage(Bitmap finalBitmap,String fileName) {
		String extr = Environment.getExternalStorageState();
		fileName+=".jpg";
		// Uses the package folder on external storage when it is mounted, otherwise the app's
		// private files directory.
		if (extr.equals(Environment.MEDIA_MOUNTED)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory()+ "/Android/data/" + getPackageName(), fileName);
 
		} else {
			mFileTemp = new File(getFilesDir(), fileName);
		}

		Random generator = new Random();
		generator.nextInt(10000);

		if (mFileTemp.exists())
			mFileTemp.delete();

		try (FileOutputStream out = new FileOutputStream(mFileTemp)) {
			Log.e("", ":::: File name ::::" + mFileTemp);

			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same MediaStore lookup as SearchVideo, but shows each thumbnail in the preview image; with
	 * ids descending, the last row set, the lowest id, is the one left showing.
	 */
	public void ThumbVideo(Context context, String url) {
		Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.Media._ID };
		String selection = MediaStore.Video.VideoColumns.DATA + "  like ?";
		String[] selectionArgs = { "%" + url + "%" };

		String sortOrder = " " + MediaStore.Video.Media._ID + " DESC";
		final Cursor videoCursor = managedQuery(videosUri, projection,
				selection, selectionArgs, sortOrder);
		Bitmap bitmap = null;
		int count = videoCursor.getCount();
		Log.e("", "count" + count);
		if (count > 0) {

			videoCursor.moveToFirst();

			for (int i = 0; i < count; i++) {

				Uri videoUri = Uri.withAppendedPath(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						ContentUtill.getLong(videoCursor));

				String filePath = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
				Long videoId = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
				Log.e("", "Bitmap" + bitmap);
				ivScreen.setImageBitmap(bitmap);

				videoCursor.moveToNext();
			}

		}
	}

}
