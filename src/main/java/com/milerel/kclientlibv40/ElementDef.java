package com.milerel.kclientlibv40;

import android.database.Cursor;

/**
 * The query result of a report section (SQ): the rows of dataCursor, stepped by CUtil.MoveNext and
 * read by CUtil.GetRecordField.
 */
public class ElementDef {
    /** Rows of the result; null when there is none. */
    Cursor dataCursor;
    /** True when the cursor belongs to someone else, so the element must not close it. */
    boolean shared;
    int rowCount;
    int columnCount;
    /** 0-based current row; -1 before the first one. */
    int currentRow;
    boolean eof;
    int kind, start, length, flags, extra;
}
