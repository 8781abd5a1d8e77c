/*
 * Device setup and screen helpers for the older screens' tests. storage mounts the shared storage
 * and makes its Android/data folder, and video writes a media file there and registers it with the
 * metadata retriever and the player. The menu helpers open the more button's popup and click an
 * entry by its title. FdImageDecoder sends the descriptor-based native decoder entry through the
 * stream-based one, so thumbnails can be decoded.
 */
package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.TestDevice.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ImageDecoder;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.video.tomp3.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The device's part for the older screens (storage, videos the players know) and using the screen. */
class OldFlowFixture {

    /** The device's shared storage, mounted, with its Android/data folder. */
    static File storage() {
        // Set on every call, so any helper that calls storage() first sees mounted storage; mkdirs
        // does no harm when the folder already exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        return Environment.getExternalStorageDirectory();
    }

    /** A video (an MP3 for a .mp3 path) under the storage root that the players know, with or without sound. */
    static File video(String path, int seconds, boolean sound) throws Exception {
        File out = media(new File(storage(), path), seconds, sound, true);
        // Only files with sound are registered with the shadow retriever as having an audio track.
        if (sound) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(out.getPath()), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        // The player length is in ms, e.g. 3 s becomes 3000.
        playable(out.getPath(), seconds * 1000);
        return out;
    }

    /** Opens the more button's popup menu: the list of its entries. */
    static ListView moreMenu(Activity activity) {
        activity.findViewById(R.id.btn_more).performClick();
        // Idles so any work the click posted runs before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Descends through first children down to the ListView; each level on the way must be a
        // ViewGroup, or the cast fails.
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    /** Opens the more button's popup menu and clicks an entry. */
    static void clickMenuItem(Activity activity, String title) {
        ListView list = moreMenu(activity);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view with the title, which throws if there is none, then climbs to the
        // list's direct child, because the list can only give a position for its own rows.
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Idles so the item's posted click handling has run before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's legacy ImageDecoder reads streams, not the descriptors of SDK 35's loadThumbnail. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }
}
