package pdf;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.search.PageSearcher;
import logging.Logger;

/**
 * A PDF loaded from bytes for the PDF viewer: tells whether it needs a password, opens it with
 * one and hands back its bytes.
 */
public class Document {

    private final PDDocument document;

    private Document(PDDocument document) {
        this.document = document;
    }

    /**
     * True when the bytes are a PDF that can only be opened with a password. An open document is
     * handed to the searcher so text search works on it; null bytes are no encrypted document.
     */
    public static boolean isEncrypted(byte[] bytes, PageSearcher searcher) {
        if (bytes == null) return false;
        try {
            PDDocument document = PDDocument.load(bytes);
            if (searcher != null) searcher.open(document);
            else document.close();
            return false;
        } catch (InvalidPasswordException e) {
            return true;
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("Document", e);
            return false;
        }
    }

    /** Opens the PDF with its password; a wrong password throws InvalidPasswordException. */
    public static Document open(byte[] bytes, String password) throws IOException {
        return new Document(PDDocument.load(bytes, password));
    }

    /** When set, the bytes from toByteArray carry no encryption. */
    public void setRemoveSecurity(boolean removeSecurity) {
        document.setAllSecurityToBeRemoved(removeSecurity);
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        return out.toByteArray();
    }
}
