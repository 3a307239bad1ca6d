/*
 * Answers media queries in Robolectric tests with the alarm sounds in TITLES. install registers
 * the provider under the "media" authority and gives ShadowMediaPlayer an entry for each sound, so
 * code under test can both list and open them. Sound ids are 1-based positions in TITLES, and uri
 * builds each sound's address from its id.
 */
package com.melrenix.g3normalmode;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's media store, as far as alarm sounds go: the internal volume's sounds, each playable.
 */
public class DeviceMedia extends ContentProvider {
    public static final String ALARMS = "content://media/internal/audio/media";
    public static final String[] TITLES = {"Bell", "Cuckoo"};

    /** Installs the provider and lets the media player open each sound. */
    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        for (int id = 1; id <= TITLES.length; id++) {
            // MediaInfo gives each sound a 3000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri(id)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    public static Uri uri(int id) {
        return Uri.parse(ALARMS + "/" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any address outside ALARMS yields an empty cursor with the requested columns.
        if (!uri.toString().startsWith(ALARMS)) {
            return cursor;
        }
        for (int id = 1; id <= TITLES.length; id++) {
            // The collection address matches every id, and an item address matches only its own:
            // ALARMS gives rows 1 and 2, and ALARMS + "/2" gives only id 2. ALARMS + "/3" passes
            // the prefix check yet yields no row.
            if (uri.toString().equals(ALARMS) || uri.equals(uri(id))) {
                // The projection must not be null, since its length sizes each row.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every column other than _id gets the title, so projection {_id, title} for
                    // id 2 yields {2, Cuckoo}.
                    row[i] = projection[i].equals("_id") ? (Object) id : TITLES[id - 1];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
