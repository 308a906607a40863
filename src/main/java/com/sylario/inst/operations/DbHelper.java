/*
 * Keeps the app's local data in one SQLite database with six tables: browsing history, tabs,
 * videos, downloads, playlists, and a link table that pairs playlist ids with video ids. Each
 * method opens the database through SQLiteOpenHelper on its own call, and readers walk a cursor
 * into new model objects. Video rows use the media store id as their key, which refreshDbVideos
 * relies on to add only files it has not stored yet. A playlist's stored item count and cover
 * image are only recalculated by updatePlaylists, so it has to run after links or videos change
 * for those columns to match the link table.
 */
package com.sylario.inst.operations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.sylario.inst.R;
import com.sylario.inst.model.DownloadHistoryItem;
import com.sylario.inst.model.HistoryItem;
import com.sylario.inst.model.PlaylistItem;
import com.sylario.inst.model.TabItem;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.utils.DbUtils;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Used to decode the default playlist image in updatePlaylists and to reach the content
     * resolver in refreshDbVideos.
     */
    private Context mContext;

    public static final String DATABASE_NAME = "YoutubeDownloader.db";

    public static final String HISTORY_TABLE_NAME = "history";
    public static final String HISTORY_COLUMN_ID = "id";
    public static final String HISTORY_COLUMN_TITLE = "title";
    public static final String HISTORY_COLUMN_URL = "url";

    public static final String TABS_TABLE_NAME = "tabs";
    public static final String TABS_COLUMN_ID = "id";
    public static final String TABS_COLUMN_TITLE = "title";
    public static final String TABS_COLUMN_URL = "url";
    public static final String TABS_COLUMN_IMAGE = "image";

    public static final String VIDEO_TABLE_NAME = "videos";
    public static final String VIDEO_COLUMN_ID = "id";
    public static final String VIDEO_COLUMN_TITLE = "title";
    public static final String VIDEO_COLUMN_PATH = "path";
    public static final String VIDEO_COLUMN_IMAGE = "image";

    public static final String DOWNLOADS_TABLE_NAME = "downloads";
    public static final String DOWNLOADS_COLUMN_ID = "id";
    public static final String DOWNLOADS_COLUMN_TITLE = "title";
    public static final String DOWNLOADS_COLUMN_URL = "url";
    public static final String DOWNLOADS_COLUMN_STATUS = "status";
    public static final String DOWNLOADS_COLUMN_DATE = "date";

    public static final String PLAYLIST_TABLE_NAME = "playlist";
    public static final String PLAYLIST_COLUMN_ID = "id";
    public static final String PLAYLIST_COLUMN_TITLE = "title";
    public static final String PLAYLIST_COLUMN_IMAGE = "image";
    public static final String PLAYLIST_COLUMN_ITEMS = "items";

    /**
     * Link table for the many-to-many relation: each row pairs one playlist id with one video id,
     * and one video may appear in several playlists.
     */
    public static final String HAS_TABLE_NAME = "has";
    public static final String HAS_COLUMN_ID = "id";
    public static final String HAS_COLUMN_ID_PLAYLIST = "id_playlist";
    public static final String HAS_COLUMN_ID_VIDEO = "id_video";

    public DbHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade, which drops
        // every table.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    /**
     * Runs only when the database file does not exist yet. Every id column is "integer primary
     * key", so SQLite assigns a new rowid whenever an insert leaves it out; addVideo is the only
     * writer that supplies its own id. No foreign keys join the link table to playlists or videos,
     * so the delete methods clear link rows themselves.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "create table " + HISTORY_TABLE_NAME + " (id integer primary key, " +
                        HISTORY_COLUMN_TITLE + " text," + HISTORY_COLUMN_URL + " text)"
        );
        db.execSQL(
                "create table " + TABS_TABLE_NAME + " (" +
                        TABS_COLUMN_ID + " integer primary key, " +
                        TABS_COLUMN_TITLE + " text," +
                        TABS_COLUMN_URL + " text," +
                        TABS_COLUMN_IMAGE + " blob)"
        );
        db.execSQL(
                "create table " + VIDEO_TABLE_NAME + " (" +
                        VIDEO_COLUMN_ID + " integer primary key," +
                        VIDEO_COLUMN_TITLE + " text," +
                        VIDEO_COLUMN_PATH + " text," +
                        VIDEO_COLUMN_IMAGE + " blob)"
        );
        db.execSQL(
                "create table " + DOWNLOADS_TABLE_NAME + " (" +
                        DOWNLOADS_COLUMN_ID + " integer primary key," +
                        DOWNLOADS_COLUMN_TITLE + " text," +
                        DOWNLOADS_COLUMN_URL + " text," +
                        DOWNLOADS_COLUMN_STATUS + " text," +
                        DOWNLOADS_COLUMN_DATE + " text)"
        );
        db.execSQL(
                "create table " + PLAYLIST_TABLE_NAME + " (" +
                        PLAYLIST_COLUMN_ID + " integer primary key," +
                        PLAYLIST_COLUMN_TITLE + " text," +
                        PLAYLIST_COLUMN_IMAGE + " blob," +
                        PLAYLIST_COLUMN_ITEMS + " integer)"
        );
        db.execSQL(
                "create table " + HAS_TABLE_NAME + " (" +
                        HAS_COLUMN_ID + " integer primary key," +
                        HAS_COLUMN_ID_PLAYLIST + " integer," +
                        HAS_COLUMN_ID_VIDEO + " integer)"
        );
    }

    /**
     * Called when the stored version is lower than the one given to the constructor; it drops all
     * six tables and rebuilds them empty, so history, tabs, videos, downloads, playlists and links
     * are all lost rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PLAYLIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + HAS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Links a video to a playlist. Nothing checks that either id exists or that the pair is new,
     * so calling it twice with (3, 10) stores two link rows. The playlist's stored count changes
     * only when updatePlaylists runs.
     */
    public void insertPlaylistItem(int idPlaylist, int idVideo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.HAS_COLUMN_ID_PLAYLIST, idPlaylist);
        contentValues.put(DbHelper.HAS_COLUMN_ID_VIDEO, idVideo);
        db.insert(DbHelper.HAS_TABLE_NAME, null, contentValues);
    }

    /**
     * Inserts a playlist under a new auto-assigned id, storing the title, the bytes
     * DbUtils.getBytes returns for its image, and the count as given. Title uniqueness is not
     * enforced here; callers can test it with isPlaylistNameExists first.
     */
    public void addPlaylist(PlaylistItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.PLAYLIST_COLUMN_TITLE, item.getTitle());
        contentValues.put(DbHelper.PLAYLIST_COLUMN_IMAGE, DbUtils.getBytes(item.getImage()));
        contentValues.put(DbHelper.PLAYLIST_COLUMN_ITEMS, item.getItemsCount());
        db.insert(DbHelper.PLAYLIST_TABLE_NAME, null, contentValues);
    }

    /**
     * Appends a history entry; its auto-assigned id is what getHistory sorts on.
     */
    public void insertHistoryItem(String title, String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DbHelper.HISTORY_COLUMN_TITLE, title);
        contentValues.put(DbHelper.HISTORY_COLUMN_URL, url);
        db.insert(DbHelper.HISTORY_TABLE_NAME, null, contentValues);
    }

    /**
     * queryNumEntries counts every history row as a long, which the cast narrows to int.
     */
    public int numberOfRowsHistory() {
        return (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), DbHelper.HISTORY_TABLE_NAME);
    }

    /**
     * Recomputes the count and cover of every playlist from the link table. For each playlist it
     * loads the linked videos through getPlaylistVideos; with videos 10 and 12 linked to playlist
     * 3, the row gets items 2 and the image of the first video the query returns. A playlist whose
     * videos were all unlinked or deleted gets 0 and the bundled white image.
     */
    public void updatePlaylists() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<PlaylistItem> items = getAllPlaylists();
        for (PlaylistItem item : items) {
            ArrayList<VideoFile> videoItems = getPlaylistVideos(item.getId());
            PlaylistItem newPlaylistItem = new PlaylistItem();
            newPlaylistItem.setId(item.getId());
            newPlaylistItem.setTitle(item.getTitle());
            // Resetting the image here keeps an emptied playlist from showing the cover of a video
            // that is no longer in it.
            if (videoItems.isEmpty()) {
                newPlaylistItem.setItemsCount(0);
                newPlaylistItem.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.image_white));
            } else {
                newPlaylistItem.setItemsCount(videoItems.size());
                newPlaylistItem.setImage(videoItems.get(0).getImage());
            }
            // The update is keyed on the playlist id and writes only image and items; the stored
            // title is left as it is.
            String where = DbHelper.PLAYLIST_COLUMN_ID + "=?";
            String[] whereArgs = new String[]{
                    String.valueOf(newPlaylistItem.getId())
            };
            ContentValues contentValues = new ContentValues();
            contentValues.put(DbHelper.PLAYLIST_COLUMN_IMAGE, DbUtils.getBytes(newPlaylistItem.getImage()));
            contentValues.put(DbHelper.PLAYLIST_COLUMN_ITEMS, newPlaylistItem.getItemsCount());
            db.update(DbHelper.PLAYLIST_TABLE_NAME, contentValues, where, whereArgs);
        }
    }

    /**
     * Returns all history rows with the highest id first. Auto-assigned ids grow with each insert,
     * so this puts the most recently added entries at the top.
     */
    public ArrayList<HistoryItem> getHistory() {
        ArrayList<HistoryItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + HISTORY_TABLE_NAME + " order by " + HISTORY_COLUMN_ID + " DESC", null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list comes back; every reader below follows the same pattern.
        res.moveToFirst();
        while (!res.isAfterLast()) {
            HistoryItem item = new HistoryItem();
            item.setId(res.getInt(res.getColumnIndex(HISTORY_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(HISTORY_COLUMN_TITLE)));
            item.setUrl(res.getString(res.getColumnIndex(HISTORY_COLUMN_URL)));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * Inserts a tab under a new auto id, storing the bytes DbUtils.getBytes returns for its
     * bitmap.
     */
    public void insertTabItem(TabItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(TABS_COLUMN_TITLE, item.getTitle());
        contentValues.put(TABS_COLUMN_URL, item.getUrl());
        contentValues.put(TABS_COLUMN_IMAGE, DbUtils.getBytes(item.getBitmap()));
        db.insert(DbHelper.TABS_TABLE_NAME, null, contentValues);
    }

    /**
     * Inserts a video under the id taken from the item, which refreshDbVideos sets to the media
     * store id. Because the id is the primary key, inserting an id that is already stored fails,
     * and SQLiteDatabase.insert reports that by returning -1, which is not checked here; the
     * existing row stays unchanged.
     */
    public void addVideo(VideoFile item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIDEO_COLUMN_ID, item.getId());
        contentValues.put(VIDEO_COLUMN_TITLE, item.getTitle());
        contentValues.put(VIDEO_COLUMN_PATH, item.getFilePath());
        contentValues.put(VIDEO_COLUMN_IMAGE, DbUtils.getBytes(item.getImage()));
        db.insert(DbHelper.VIDEO_TABLE_NAME, null, contentValues);
    }

    /**
     * Loads every playlist, images included, and compares titles with equals, so the match is
     * exact and case-sensitive.
     */
    public boolean isPlaylistNameExists(String title) {
        ArrayList<PlaylistItem> items = getAllPlaylists();
        for (PlaylistItem item : items) {
            if (item.getTitle().equals(title))
                return true;
        }
        return false;
    }

    /**
     * Returns the id of the first playlist whose title matches exactly, scanning all playlists in
     * query order, or -1 when none matches; getAllPlaylists gives no ordering, so with duplicate
     * titles which id comes back is not fixed.
     */
    public int getPlaylistId(String title) {
        ArrayList<PlaylistItem> items = getAllPlaylists();
        for (PlaylistItem item : items) {
            if (item.getTitle().equals(title))
                return item.getId();
        }
        return -1;
    }

    /**
     * Inserts a download record under a new auto id; status and date are stored as text exactly as
     * the item gives them.
     */
    public void addDownload(DownloadHistoryItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DOWNLOADS_COLUMN_TITLE, item.getTitle());
        contentValues.put(DOWNLOADS_COLUMN_URL, item.getUrl());
        contentValues.put(DOWNLOADS_COLUMN_STATUS, item.getStatus());
        contentValues.put(DOWNLOADS_COLUMN_DATE, item.getDate());
        db.insert(DOWNLOADS_TABLE_NAME, null, contentValues);
    }

    /**
     * Reads every playlist in the order SQLite returns them, turning each stored image blob back
     * into a bitmap through DbUtils.getImage. The items value is whatever was last written, not a
     * live count.
     */
    public ArrayList<PlaylistItem> getAllPlaylists() {
        ArrayList<PlaylistItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PLAYLIST_TABLE_NAME, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            PlaylistItem item = new PlaylistItem();
            item.setId(res.getInt(res.getColumnIndex(PLAYLIST_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(PLAYLIST_COLUMN_TITLE)));
            item.setImage(DbUtils.getImage(res.getBlob(res.getColumnIndex(PLAYLIST_COLUMN_IMAGE))));
            item.setItemsCount(res.getInt(res.getColumnIndex(PLAYLIST_COLUMN_ITEMS)));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * Looks up one video by primary key, so the loop runs at most once. When no row matches, the
     * loop never runs and a fresh VideoFile with its default field values is returned instead of
     * null.
     */
    public VideoFile getVideo(int video_id) {
        VideoFile file = new VideoFile();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + VIDEO_TABLE_NAME + " where id=" + String.valueOf(video_id), null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            file.setId(res.getInt(res.getColumnIndex(VIDEO_COLUMN_ID)));
            file.setFilePath(res.getString(res.getColumnIndex(VIDEO_COLUMN_PATH)));
            file.setTitle(res.getString(res.getColumnIndex(VIDEO_COLUMN_TITLE)));
            file.setImage(DbUtils.getImage(res.getBlob(res.getColumnIndex(VIDEO_COLUMN_IMAGE))));
            res.moveToNext();
        }
        res.close();
        return file;
    }

    /**
     * Returns the videos linked to one playlist by selecting video rows whose id appears in that
     * playlist's link rows; without an order clause the order of the list is whatever SQLite
     * yields.
     */
    public ArrayList<VideoFile> getPlaylistVideos(int playlist_id) {
        ArrayList<VideoFile> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The IN subquery returns each video once even when the same pair was linked twice, and
        // link rows whose video was deleted match no video row, so they are silently skipped.
        String sqlRequest = "select * from " + VIDEO_TABLE_NAME + " where id in (select id_video from " + HAS_TABLE_NAME + " where id_playlist=" + String.valueOf(playlist_id) + ")";
        Cursor res = db.rawQuery(sqlRequest, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            VideoFile item = new VideoFile();
            item.setId(res.getInt(res.getColumnIndex(VIDEO_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(VIDEO_COLUMN_TITLE)));
            item.setFilePath(res.getString(res.getColumnIndex(VIDEO_COLUMN_PATH)));
            item.setImage(DbUtils.getImage(res.getBlob(res.getColumnIndex(VIDEO_COLUMN_IMAGE))));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * Reads every download record in the order SQLite returns them, with status and date left as
     * stored strings.
     */
    public ArrayList<DownloadHistoryItem> getAllDownloads() {
        ArrayList<DownloadHistoryItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + DOWNLOADS_TABLE_NAME, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            DownloadHistoryItem item = new DownloadHistoryItem();
            item.setId(res.getInt(res.getColumnIndex(DOWNLOADS_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(DOWNLOADS_COLUMN_TITLE)));
            item.setUrl(res.getString(res.getColumnIndex(DOWNLOADS_COLUMN_URL)));
            item.setStatus(res.getString(res.getColumnIndex(DOWNLOADS_COLUMN_STATUS)));
            item.setDate(res.getString(res.getColumnIndex(DOWNLOADS_COLUMN_DATE)));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * Reads every stored video with its decoded image; isIdExistsInVideos calls this for each
     * check.
     */
    public ArrayList<VideoFile> getAllVideos() {
        ArrayList<VideoFile> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + VIDEO_TABLE_NAME, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            VideoFile item = new VideoFile();
            item.setId(res.getInt(res.getColumnIndex(VIDEO_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(VIDEO_COLUMN_TITLE)));
            item.setFilePath(res.getString(res.getColumnIndex(VIDEO_COLUMN_PATH)));
            item.setImage(DbUtils.getImage(res.getBlob(res.getColumnIndex(VIDEO_COLUMN_IMAGE))));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * Reads every saved tab, decoding each stored image into the tab's bitmap.
     */
    public ArrayList<TabItem> getAllTabs() {
        ArrayList<TabItem> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABS_TABLE_NAME, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            TabItem item = new TabItem();
            item.setId(res.getInt(res.getColumnIndex(TABS_COLUMN_ID)));
            item.setTitle(res.getString(res.getColumnIndex(TABS_COLUMN_TITLE)));
            item.setUrl(res.getString(res.getColumnIndex(TABS_COLUMN_URL)));
            item.setBitmap(DbUtils.getImage(res.getBlob(res.getColumnIndex(TABS_COLUMN_IMAGE))));
            items.add(item);
            res.moveToNext();
        }
        res.close();
        return items;
    }

    /**
     * A null where clause makes delete remove every row of the table.
     */
    public void deleteAllTabs() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABS_TABLE_NAME, null, null);
    }

    /**
     * Deletes one tab by id; an id with no row deletes nothing.
     */
    public void deleteTab(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABS_TABLE_NAME + " WHERE id=" + String.valueOf(id));
    }

    /**
     * Deletes the video row and then every link row naming it, so no playlist keeps pointing at
     * it. Stored playlist counts and covers stay as they were until updatePlaylists runs.
     */
    public void deleteVideo(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + VIDEO_TABLE_NAME + " WHERE id=" + String.valueOf(id));
        db.execSQL("DELETE FROM " + HAS_TABLE_NAME + " WHERE id_video=" + String.valueOf(id));
    }

    /**
     * Deletes the playlist row and then all its link rows; the videos themselves stay in the
     * videos table.
     */
    public void deletePlaylist(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + PLAYLIST_TABLE_NAME + " WHERE id=" + String.valueOf(id));
        db.execSQL("DELETE FROM " + HAS_TABLE_NAME + " WHERE id_playlist=" + String.valueOf(id));
    }

    /**
     * Removes the link between one playlist and one video; if the pair was linked twice, both rows
     * go.
     */
    public void deleteItemFromPlaylist(int id_playlist, int id_video) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + HAS_TABLE_NAME + " WHERE id_playlist=" + String.valueOf(id_playlist) + " AND id_video=" + String.valueOf(id_video));
    }

    /**
     * Clears the videos table but leaves the link table untouched. Those links match nothing in
     * getPlaylistVideos until refreshDbVideos stores the same media ids again, and then they match
     * once more.
     */
    public void deleteAllVideos() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(VIDEO_TABLE_NAME, null, null);
    }

    /**
     * Removes every download record; the link and video tables are unaffected.
     */
    public void deleteAllDownloads() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(DOWNLOADS_TABLE_NAME, null, null);
    }

    /**
     * Deletes one download record by id; an unknown id deletes nothing.
     */
    public void deleteDownload(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + DOWNLOADS_TABLE_NAME + " WHERE id=" + String.valueOf(id));
    }

    /**
     * Deletes one history entry by id; an unknown id deletes nothing.
     */
    public void deleteHistoryItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + HISTORY_TABLE_NAME + " WHERE id=" + String.valueOf(id));
    }

    /**
     * Removes every history entry, so numberOfRowsHistory returns 0 afterwards.
     */
    public void deleteAllHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(HISTORY_TABLE_NAME, null, null);
    }

    /**
     * Checks an id by loading every stored video, images included, and comparing ids one by one; a
     * refresh over n media rows therefore reads the whole table n times.
     */
    private boolean isIdExistsInVideos(int id) {
        ArrayList<VideoFile> items = getAllVideos();
        for (VideoFile item : items) {
            if (item.getId() == id)
                return true;
        }
        return false;
    }

    /**
     * Scans the device's external video media for files whose path matches the fixed pattern, and
     * stores each one not yet in the videos table, under its media store id, with its path, title
     * and a thumbnail. Files already stored are skipped, so repeated calls add only new files, and
     * rows for files that no longer match are not removed here.
     */
    public void refreshDbVideos() {
        String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE};
        // The % wildcards let the pattern match anywhere in the file path; the value is bound to
        // the ? in the selection.
        String[] selectionArguments = {"%YoutubeDownloadFiles%"};
        String selection = MediaStore.Video.Media.DATA + " like?";
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection, selectionArguments, null);
        // moveToFirst is false when no media row matches, and then nothing is added.
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // Reusing the media store _ID as the table key is what lets this check recognise a
                // file stored by an earlier refresh.
                if (!isIdExistsInVideos(id)) {
                    VideoFile item = new VideoFile();
                    item.setId(id);
                    item.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
                    // ThumbnailUtils.createVideoThumbnail returns null when it cannot produce a
                    // frame, and that null is passed on to addVideo as the image.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(item.getFilePath(),
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    item.setImage(thumb);
                    addVideo(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
