/*
 * Stand-in for pdfium's native library behind com.shockwave.pdfium.PdfiumCore (its .so can't load
 * on this host), as a Robolectric shadow named in robolectric.properties. The renderer is not
 * rebuilt: Apache PDFBox opens the document from memory and gives its page count, page sizes
 * (points at the viewer's dpi), document info and outline, and draws each page plainly (PDFBox's
 * renderer, white page) into the viewer's bitmap at the asked size and offset. The handles that
 * pdfium gives out as pointers are keys of this shadow's table.
 */
package stubs.server;

import android.graphics.Bitmap;

import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(PdfiumCore.class)
public class ShadowPdfiumCore {
    private final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private final AtomicLong lastHandle = new AtomicLong();

    /** A page opened by nativeLoadPage. */
    private static final class Page {
        final PDDocument document;
        final int index;

        Page(PDDocument document, int index) {
            this.document = document;
            this.index = index;
        }
    }

    private long handle(Object object) {
        long handle = lastHandle.incrementAndGet();
        handles.put(handle, object);
        return handle;
    }

    private Long handleOrNull(Object object) {
        return object == null ? null : handle(object);
    }

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        try {
            return handle(Loader.loadPDF(data, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) throws IOException {
        ((PDDocument) handles.remove(docPtr)).close();
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        return ((PDDocument) handles.get(docPtr)).getNumberOfPages();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        // Any page index gets a handle here without a check, so an index outside the document
        // fails only later, when the page is drawn, whereas pdfium's library throws
        // IllegalStateException while loading such a page.
        return handle(new Page((PDDocument) handles.get(docPtr), pageIndex));
    }

    @Implementation
    protected void nativeClosePage(long pagePtr) {
        handles.remove(pagePtr);
    }

    /** The page's shown size in points (its crop box, turned with the page's rotation). */
    private static float[] points(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0 ? new float[] {box.getWidth(), box.getHeight()}
                : new float[] {box.getHeight(), box.getWidth()};
    }

    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        // A page index outside the document makes PDFBox throw here, whereas pdfium's library
        // answers a page size it cannot read with a 0 by 0 size.
        float[] points = points(((PDDocument) handles.get(docPtr)).getPage(pageIndex));
        return new Size((int) (points[0] * dpi / 72), (int) (points[1] * dpi / 72));
    }

    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                          int drawSizeHor, int drawSizeVer, boolean renderAnnot) throws IOException {
        Page page = (Page) handles.get(pagePtr);
        float[] points = points(page.document.getPage(page.index));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.translate(startX, startY);
        graphics.setBackground(Color.WHITE);
        PDFRenderer renderer = new PDFRenderer(page.document);
        renderer.setAnnotationsFilter(annotation -> renderAnnot);
        renderer.renderPageToGraphics(page.index, graphics, drawSizeHor / points[0], drawSizeVer / points[1]);
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    @Implementation
    protected String nativeGetDocumentMetaText(long docPtr, String tag) {
        // A tag missing from the document info gives null in this stub, unlike pdfium's library,
        // which gives an empty string.
        return ((PDDocument) handles.get(docPtr)).getDocumentInformation().getCustomMetadataValue(tag);
    }

    @Implementation
    protected Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) {
        PDOutlineNode node = bookmarkPtr == null
                ? ((PDDocument) handles.get(docPtr)).getDocumentCatalog().getDocumentOutline()
                : (PDOutlineNode) handles.get(bookmarkPtr);
        return node == null ? null : handleOrNull(node.getFirstChild());
    }

    @Implementation
    protected Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr) {
        return handleOrNull(((PDOutlineItem) handles.get(bookmarkPtr)).getNextSibling());
    }

    @Implementation
    protected String nativeGetBookmarkTitle(long bookmarkPtr) {
        return ((PDOutlineItem) handles.get(bookmarkPtr)).getTitle();
    }

    @Implementation
    protected long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr) throws IOException {
        PDDocument document = (PDDocument) handles.get(docPtr);
        PDPage page = ((PDOutlineItem) handles.get(bookmarkPtr)).findDestinationPage(document);
        return page == null ? -1 : document.getPages().indexOf(page);
    }
}
