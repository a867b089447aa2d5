package app.docs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Text written as a PDF, the way the text-to-PDF path builds it. */
@RunWith(RobolectricTestRunner.class)
public class DocsUtilTest {

    @Test
    public void longTextIsWrittenOnceOverPagesOfFifteenLinesAndAFailedSaveIsReported() throws Exception {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        StringBuilder text = new StringBuilder();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            words.add("word" + i);
            text.append(i == 0 ? "" : " ").append("word").append(i);
        }
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.pdf");
        final boolean[] result = new boolean[1];
        DocsUtil.createPdfFromText(pdf, text.toString(), done -> result[0] = done);
        assertTrue(result[0]);

        List<String> written = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(document.getNumberOfPages() > 1);
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                String[] lines = stripper.getText(document).trim().split("\\r?\\n");
                assertTrue("page " + page + " holds " + lines.length + " lines", lines.length <= 15);
                for (String line : lines) {
                    for (String word : line.trim().split(" ")) {
                        written.add(word);
                    }
                }
            }
        }
        assertArrayEquals(words.toArray(), written.toArray());

        // a PDF that can't be saved is reported as not written
        result[0] = true;
        DocsUtil.createPdfFromText(new File(pdf, "no/such/dir.pdf"), "some text", done -> result[0] = done);
        assertEquals(false, result[0]);
    }
}
