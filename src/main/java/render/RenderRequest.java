package render;

import java.io.File;

/**
 * Which page of which PDF file to render; pages are 1-based.
 */
public class RenderRequest {

    private int page;
    private final File file;

    public RenderRequest(int page, File file) {
        this.page = page;
        this.file = file;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public File getFile() {
        return file;
    }
}
