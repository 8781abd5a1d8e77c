/*
 * A SimpleCursorAdapter subclass that adds no behavior of its own: its constructor passes the
 * context, layout, cursor, column-to-view mapping and flags straight to the parent.
 */
package com.video.tomp3.activity;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public final class ContactCursorAdapter extends SimpleCursorAdapter {
    public ContactCursorAdapter(Context context,
                                int layout,
                                Cursor cursor,
                                String[] from,
                                int[] to,
                                int flags){

        super(context, layout, cursor, from, to, flags);
    }
}
