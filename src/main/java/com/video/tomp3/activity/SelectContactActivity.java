/*
 * Lists the device's contacts for the audio URI passed in the "mp3Uri" extra, with a search box
 * that filters them by name. onCreate binds ContactCursorAdapter to the list, using the custom
 * ringtone, starred and display name columns, and starts a contacts loader with this activity as
 * its callbacks. Each change to the search text restarts that loader with a "filter" argument.
 * onCreateLoader turns the filter into a CursorLoader query, onLoadFinished puts the resulting
 * cursor into the adapter, and onLoaderReset takes it out. Taps on a row go to
 * ContactItemClickListener, which receives this activity.
 */
package com.video.tomp3.activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.video.tomp3.R;

import androidx.activity.EdgeToEdge;

import listeners.ContactItemClickListener;
import listeners.ContactViewBinder;

import utils.ActivityThemeHelper;

public class SelectContactActivity extends AppCompatActivity implements TextWatcher, LoaderManager.LoaderCallbacks {
    /**
     * initLoader and restartLoader share this id, so each search replaces the previous query
     * instead of adding another loader.
     */
    public static final int CONTACTS_LOADER_ID = 0;
    public ListView contactList;
    public ContactCursorAdapter contactAdapter;
    public TextView searchBox;
    public Uri selectedUri;
    public boolean isFromList;

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle bundle) {
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_select_contact);
        // Requires the "mp3Uri" extra; Uri.parse throws NullPointerException when it is missing.
        selectedUri = Uri.parse(getIntent().getStringExtra("mp3Uri"));
        isFromList = getIntent().getBooleanExtra("islist", false);
        contactList = this.findViewById(R.id.listview);
        searchBox = this.findViewById(R.id.search_filter);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityThemeHelper.apply(this);

        try {
            // The adapter starts with no cursor; rows appear once onLoadFinished supplies one.
            // Flags 0 means the adapter does not watch the cursor itself.
            contactAdapter = new ContactCursorAdapter(this, R.layout.row_contact, null,
                    new String[] {ContactsContract.Contacts.CUSTOM_RINGTONE,
                            ContactsContract.Contacts.STARRED,
                            ContactsContract.Contacts.DISPLAY_NAME },
                    new int[] { R.id.row_ringtone,
                            R.id.row_starred,
                            R.id.row_display_name },
                    0);
            contactAdapter.setViewBinder(new ContactViewBinder());
            contactList.setAdapter(contactAdapter);
            contactList.setOnItemClickListener(new ContactItemClickListener(this));
            // Null arguments mean no filter, so the first load lists every contact.
            getLoaderManager().initLoader(CONTACTS_LOADER_ID, null, this);
        } catch (SecurityException e) {}
        if (searchBox != null) {
            searchBox.addTextChangedListener(this);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Every edit reloads. Clearing the box sends an empty filter, which onCreateLoader treats
        // as no filter.
        Bundle bundle = new Bundle();
        String filter = searchBox.getText().toString();
        bundle.putString("filter", filter);
        getLoaderManager().restartLoader(CONTACTS_LOADER_ID, bundle, this);
    }

    @Override
    public final Loader onCreateLoader(int i, Bundle bundle) {
        String filter = null;
        if (bundle != null) {
            filter = bundle.getString("filter");
        }

        // The filter text is passed as a selection argument, not spliced into the query
        String whereClause = null;
        String[] whereArgs = null;
        // A null or empty filter leaves the selection null, so every contact matches. "ann"
        // becomes "%ann%", which matches "Joanna".
        if (filter != null && !filter.isEmpty()) {
            whereClause = "(DISPLAY_NAME LIKE ?)";
            whereArgs = new String[] {"%" + filter + "%"};
        }

        // The sort order puts starred contacts first, then the most and most recently contacted,
        // then names alphabetically.
        return new CursorLoader(this,
                ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.CUSTOM_RINGTONE,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LAST_TIME_CONTACTED,
                        ContactsContract.Contacts.STARRED,
                        ContactsContract.Contacts.TIMES_CONTACTED
                },
                whereClause, whereArgs,
                "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC"
        );
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        Cursor cursor = (Cursor) o;
        // Replaces the rows shown with the newly loaded result.
        contactAdapter.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Removes the cursor from the adapter so it no longer reads one the loader is releasing.
        contactAdapter.swapCursor(null);
    }
}
