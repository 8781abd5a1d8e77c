/*
 * Writes the chosen audio Uri into a tapped contact's custom ringtone column through the contacts
 * provider, confirms with a toast, then leaves the contact picker.
 */
package listeners;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.SelectContactActivity;

/**
 * A tap on a contact makes the chosen file that contact's ringtone. Opened from the ringtone list
 * it returns there; opened from the editor it goes on to the saved files.
 */
public final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectContactActivity activity;

    public ContactItemClickListener(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id is the contact's _ID.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // The adapter's item at this position is its cursor moved to that row;
        // getColumnIndexOrThrow throws if the query left out DISPLAY_NAME.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, activity.selectedUri.toString());
        // Only one contact is updated, the one whose id the adapter reported; the id is in the
        // Uri, so no selection arguments are needed.
        activity.getContentResolver().update(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)), values, null, null);
        Toast.makeText(activity, "Ringtone assigned to " + name, Toast.LENGTH_SHORT).show();
        if (!activity.isFromList) {
            Intent intent = new Intent(activity, MyCreationActivity.class);
            // CLEAR_TOP reuses a saved-files screen already in the task and removes the screens
            // above it, so back from there does not return to the editor.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        // The picker closes on both paths, after the optional start.
        activity.finish();
    }
}
