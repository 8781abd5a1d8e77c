/*
 * Custom binding for the contact rows, where two columns set the visibility of an icon instead of
 * filling in text.
 */
package listeners;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the ringtone mark only for contacts with a ringtone of their own and the star only for
 * starred ones; the name is bound as plain text.
 */
public final class ContactViewBinder implements SimpleCursorAdapter.ViewBinder {
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String column = cursor.getColumnName(columnIndex);
        String value = cursor.getString(columnIndex);
        if (column.equals(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the mark
            // shows.
            view.setVisibility(value != null && !value.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        if (column.equals(ContactsContract.Contacts.STARRED)) {
            // The starred column holds "1" for starred contacts; any other value, null included,
            // hides the star.
            view.setVisibility("1".equals(value) ? View.VISIBLE : View.INVISIBLE);
            return true;
        }
        // Returning false lets the adapter bind every other column in its default way.
        return false;
    }
}
