package com.galtatec.Library.File.Media;

import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * One media store row. Subclasses name the columns, check the file's content and find its
 * preview; validate runs those checks once and keeps the result.
 */
public abstract class MediaFileV2 {

    public final long ID;
    public final String BUCKET_ID;
    public final String BUCKET_DISPLAY_NAME;
    public final String FILE_PATH;
    public final long DATE_TAKEN;
    public final long DATE_MODIFIED;
    public final long DATE_ADDED;
    public final String MIME_TYPE;
    public final String DISPLAY_NAME;
    public final long FILE_SIZE;
    public final double LATITUDE;
    public final double LONGITUDE;

    public final File file;
    /**
     * The type the media store claims, from its MIME type.
     */
    public final MediaType type;
    /**
     * The type the file's content shows, set by perfomValidation.
     */
    protected MediaType actualType;
    protected File previewFile;
    protected String previewPath;
    protected long width;
    protected long height;

    private boolean checked = false;
    private boolean contentValid = false;
    private boolean inInvalidDir = false;

    public MediaFileV2(Cursor cursor) {
        // Column hooks run during construction, before subclass fields are set, so overrides must
        // return constants.
        ID = getLong(cursor, columnID());
        BUCKET_ID = getString(cursor, columnBUCKET_ID());
        BUCKET_DISPLAY_NAME = getString(cursor, columnBUCKET_DISPLAY_NAME());
        FILE_PATH = getString(cursor, columnFILE_PATH());
        DATE_TAKEN = getLong(cursor, columnDATE_TAKEN());
        DATE_MODIFIED = getLong(cursor, columnDATE_MODIFIED());
        DATE_ADDED = getLong(cursor, columnDATE_ADDED());
        MIME_TYPE = getString(cursor, columnMIME_TYPE());
        DISPLAY_NAME = getString(cursor, columnDISPLAY_NAME());
        FILE_SIZE = getLong(cursor, columnFILE_SIZE());
        // 0 when the column is absent or NULL; validate then measures the file.
        width = getLong(cursor, columnWIDTH());
        height = getLong(cursor, columnHEIGHT());
        LATITUDE = getDouble(cursor, columnLATITUDE());
        LONGITUDE = getDouble(cursor, columnLONGITUDE());

        // No path gives no file, which validate treats as missing.
        file = FILE_PATH != null ? new File(FILE_PATH) : null;
        type = MediaType.parseType(MIME_TYPE);
    }

    //region Cursor
    private static int index(Cursor cursor, String column) {
        // A null column name or one missing from the cursor gives -1, read as absent.
        return column == null ? -1 : cursor.getColumnIndex(column);
    }

    private static long getLong(Cursor cursor, String column) {
        int i = index(cursor, column);
        // Absent or NULL numeric columns read as 0.
        return i == -1 || cursor.isNull(i) ? 0 : cursor.getLong(i);
    }

    private static double getDouble(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i == -1 || cursor.isNull(i) ? 0 : cursor.getDouble(i);
    }

    private static String getString(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i == -1 ? null : cursor.getString(i);
    }
    //endregion

    //region Validation
    /**
     * Checks the file's content (once) and whether it lies in one of invalidDirs (each time, as the
     * list may change). A missing file is invalid; a file whose content fails the check is
     * corrupt.
     */
    public void validate(Context context, String[] invalidDirs) {
        // Reset on every call so a directory dropped from invalidDirs no longer counts.
        inInvalidDir = false;
        if (invalidDirs != null && FILE_PATH != null)
            for (String dir : invalidDirs)
                if (FILE_PATH.startsWith(dir))
                    inInvalidDir = true;

        // A missing file stays unchecked: invalid but not corrupt.
        if (!checked && !inInvalidDir && type != null && file != null && file.isFile()) {
            // Set before the check, so perfomValidation runs at most once per object; if it
            // throws, the file stays checked and not valid.
            checked = true;
            contentValid = perfomValidation(context);
            if (contentValid) {
                // Preview and size are found only for valid content; the file is measured only
                // when the store gave no size.
                determinePreviewPath(context);
                if (width <= 0 || height <= 0)
                    getMeasurements(context);
            }
        }
    }

    public boolean isValid() {
        // A file in an invalid directory is neither valid nor corrupt; so is one never checked.
        return checked && contentValid && !inInvalidDir;
    }

    public boolean isCorrupt() {
        return checked && !contentValid && !inInvalidDir;
    }
    //endregion

    public MediaType getActualType() {
        // Falls back to the claimed type until perfomValidation sets one.
        return actualType != null ? actualType : type;
    }

    public File getPreviewFile() {
        return previewFile;
    }

    //region Subclass hooks
    protected abstract boolean perfomValidation(Context c);

    protected abstract void determinePreviewPath(Context c);

    protected abstract void getMeasurements(Context c);

    protected abstract String columnID();

    protected abstract String columnBUCKET_ID();

    protected abstract String columnBUCKET_DISPLAY_NAME();

    protected abstract String columnFILE_PATH();

    protected abstract String columnDATE_TAKEN();

    protected abstract String columnDATE_MODIFIED();

    protected abstract String columnDATE_ADDED();

    protected abstract String columnMIME_TYPE();

    protected abstract String columnDISPLAY_NAME();

    protected abstract String columnFILE_SIZE();

    protected abstract String columnWIDTH();

    protected abstract String columnHEIGHT();

    protected abstract String columnLATITUDE();

    protected abstract String columnLONGITUDE();
    //endregion
}
