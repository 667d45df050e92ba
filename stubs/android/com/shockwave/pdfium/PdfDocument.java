// Stand-in for pdfium-android's PdfDocument (stubs/): holds the page sizes that the plain
// PdfiumCore stand-in reads, in place of the native renderer's document handle.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {

    final List<Size> pageSizes;
    final ParcelFileDescriptor fileDescriptor;

    PdfDocument(List<Size> pageSizes, ParcelFileDescriptor fileDescriptor) {
        this.pageSizes = pageSizes;
        this.fileDescriptor = fileDescriptor;
    }

    /** Document information; the stand-in reads none. */
    public static class Meta {
    }

    /** An outline entry; the stand-in reads none. */
    public static class Bookmark {
    }

    /** A link on a page; the stand-in reads none. */
    public static class Link {

        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
