package com.milerel.kclientlibv40;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** An SQL session on one of the application's SQLite databases; its query result goes to an ElementDef. */
public class PrinterSession {
    String lastError = "";
    /** True while the session holds a result that has to be closed. */
    boolean closeRequired;
    Cursor dataCursor;

    private SQLiteDatabase database;
    private int rowCount;
    private int columnCount;

    /**
     * Opens database "&lt;prefix&gt;&lt;appIndex&gt;.db" (prefix is the PI name with its trailing '.') in
     * folder, or in the application's database folder when folder is "".
     */
    public boolean open(String prefix, String appIndex, String folder, boolean readOnly) {
        close();
        String name = prefix + appIndex + ".db";
        try {
            File file;
            if (folder != null && !folder.isEmpty())
                file = new File(folder, name);
            else if (CDadosCarregados.currentForm != null)
                file = CDadosCarregados.currentForm.getDatabasePath(name);
            else {
                lastError = "No application context to locate database " + name;
                return false;
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null,
                    readOnly ? SQLiteDatabase.OPEN_READONLY : SQLiteDatabase.OPEN_READWRITE);
            return true;
        } catch (RuntimeException e) {
            lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
    }

    /**
     * Runs the query. The rows are copied into a cursor of their own, so the result stays readable
     * after the session and its database are closed.
     */
    public boolean execute(String sql) {
        if (database == null) {
            lastError = "Database not open";
            return false;
        }
        try (Cursor cursor = database.rawQuery(sql, null)) {
            columnCount = cursor.getColumnCount();
            MatrixCursor rows = new MatrixCursor(cursor.getColumnNames(), Math.max(cursor.getCount(), 1));
            while (cursor.moveToNext()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++)
                    row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i);
                rows.addRow(row);
            }
            rowCount = rows.getCount();
            dataCursor = rows;
            closeRequired = true;
            return true;
        } catch (RuntimeException e) {
            lastError = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public Cursor getDataCursor() {
        return dataCursor;
    }

    /** Closes the result still held (one handed on is cleared by its new owner first) and the database. */
    public void close() {
        if (dataCursor != null) dataCursor.close();
        dataCursor = null;
        closeRequired = false;
        if (database != null) database.close();
        database = null;
    }
}
