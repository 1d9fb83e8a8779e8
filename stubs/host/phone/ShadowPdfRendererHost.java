// Stand-in for the phone's PDF renderer, android.graphics.pdf.PdfRenderer, which does not run under
// Robolectric (see README); registered in robolectric.properties. It counts the real PDF's pages
// and reads their sizes with PDFBox, and renders each page plain white.
package phone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfRenderer.class)
public class ShadowPdfRendererHost {
    @RealObject
    private PdfRenderer realRenderer;
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: closing it would close the caller's descriptor.
        PDDocument document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
        for (PDPage page : document.getPages())
            pageSizes.add(new int[]{(int) page.getMediaBox().getWidth(), (int) page.getMediaBox().getHeight()});
        document.close();
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    /**
     * Unlike the platform renderer, which throws IllegalStateException while another page is still
     * open, this stub lets several pages be open at once.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageSizes.size()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * Empty here, so a closed renderer still opens pages, where the platform's renderer throws.
     */
    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            int[] size = ((ShadowPdfRendererHost) Shadow.extract(renderer)).pageSizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /**
         * The clip, matrix and mode are ignored and the bitmap's config is not checked.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
