package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

/** Hands a rendered PdfDocument to the Android print framework. */
public class PdfPrintAdapter extends PrintDocumentAdapter {
    private final PdfDocument document;
    private final String jobName;

    /** context is the activity that prints (PrintManager prints only from one). */
    public PdfPrintAdapter(Context context, PdfDocument document, String jobName) {
        this.document = document;
        this.jobName = jobName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
            LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(jobName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(document.getPages().size())
                .build();
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    /** Writes the whole document; the framework may ask more than once, so it stays open until onFinish. */
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
            WriteResultCallback callback) {
        try {
            // the descriptor belongs to the framework, so the stream is not closed here
            document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
            callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});
        } catch (IOException | RuntimeException e) {
            callback.onWriteFailed(e.toString());
        }
    }

    @Override
    public void onFinish() {
        document.close();
    }
}
