/*
 * Converts a DOCX file into a plain-text PDF on a background thread. The DOCX is read as a zip
 * archive, and the text runs of its main document part are pulled out by string searching rather
 * than an XML parser. Paragraph ends become newlines, and the text is word-wrapped and drawn onto
 * A4-sized pages with Android's PdfDocument. Progress, success and errors go to the caller's
 * callback, which may be null.
 */
package com.pridalor.anypdf.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocxToPdfConverter {

    private static final String TAG = "DocxToPdfConverter";

    /**
     * Returns at once. All the work and every callback call happen on the new thread, so callers
     * must move to the main thread before touching views. On success, onProgress is called three
     * times and then onSuccess.
     */
    public static void convert(File docxFile, File outputPdfFile, ConversionCallback callback) {
        new Thread(() -> {
            try {
                if (callback != null) {
                    callback.onProgress("Reading DOCX file...");
                }

                String textContent = extractTextFromDocx(docxFile);

                // Null here covers an unreadable file, a file that is not a zip, and an archive
                // without word/document.xml. All of these give the same "No text found" error.
                if (textContent == null || textContent.trim().isEmpty()) {
                    String error = "No text found in DOCX file";
                    Log.e(TAG, error);
                    if (callback != null) callback.onError(error);
                    return;
                }

                if (callback != null) {
                    callback.onProgress("Creating PDF file...");
                }

                createPdfFromText(textContent, outputPdfFile);

                if (callback != null) {
                    callback.onProgress("Conversion completed successfully");
                    callback.onSuccess(outputPdfFile);
                }

                Log.d(TAG, "DOCX to PDF conversion completed: " + outputPdfFile.getAbsolutePath());

            } catch (Exception e) {
                String error = "Error converting DOCX to PDF: " + e.getMessage();
                Log.e(TAG, error, e);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }).start();
    }

    /**
     * Pages are 595 by 842 points with a 50-point margin, leaving 495 points for text. Each drawn
     * line moves the baseline down 20, starting at 50. A new page starts before a line when the
     * baseline plus 20 would pass 792, so a page holds 37 lines, with baselines from 50 to 770.
     * Blank lines only move the baseline and never start a page themselves.
     */
    private static void createPdfFromText(String text, File outputPdf) throws IOException {
        File parentDir = outputPdf.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        PdfDocument pdfDocument = new PdfDocument();
        int pageWidth = 595;
        int pageHeight = 842;
        int margin = 50;
        int lineHeight = 20;
        int maxWidth = pageWidth - (2 * margin);

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1)
                .create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);
        paint.setAntiAlias(true);

        String[] lines = text.split("\n");
        float currentY = margin;

        for (String line : lines) {
            if (line == null || line.trim().isEmpty()) {
                currentY += lineHeight;
                continue;
            }

            String[] wrappedLines = wrapText(line.trim(), paint, maxWidth);

            for (String wrappedLine : wrappedLines) {
                if (currentY + lineHeight > pageHeight - margin) {
                    pdfDocument.finishPage(page);
                    pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight,
                            pdfDocument.getPages().size() + 1).create();
                    page = pdfDocument.startPage(pageInfo);
                    canvas = page.getCanvas();
                    currentY = margin;
                }

                canvas.drawText(wrappedLine, margin, currentY, paint);
                currentY += lineHeight;
            }
        }

        pdfDocument.finishPage(page);

        // The document is closed even when writing fails. The parent directory was created above
        // so that the stream can open.
        try (FileOutputStream fos = new FileOutputStream(outputPdf)) {
            pdfDocument.writeTo(fos);
        } finally {
            pdfDocument.close();
        }
    }

    /**
     * Only the word/document.xml entry is read, decoded as UTF-8, and every other entry is
     * skipped.
     */
    private static String extractTextFromDocx(File docxFile) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(docxFile))) {
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equals("word/document.xml")) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    String xmlContent = baos.toString(StandardCharsets.UTF_8.name());
                    baos.close();
                    return extractTextFromXml(xmlContent);
                }
                zis.closeEntry();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error extracting text from DOCX", e);
        }
        return null;
    }

    private static String extractTextFromXml(String xmlContent) {
        if (xmlContent == null || xmlContent.isEmpty()) return "";

        StringBuilder text = new StringBuilder();
        int index = 0;

        while (true) {
            int startIdx = xmlContent.indexOf("<w:t", index);
            if (startIdx == -1) break;

            // Skip other elements whose names start with "w:t" (w:tab, w:tbl, w:tc, w:tr ...)
            int nameEnd = startIdx + 4;
            // A run tag must be "<w:t>" or "<w:t " followed by attributes. "<w:tab/>" has 'a' at
            // this position, so it is skipped by moving past the name.
            if (nameEnd < xmlContent.length()
                    && xmlContent.charAt(nameEnd) != '>' && xmlContent.charAt(nameEnd) != ' ') {
                index = nameEnd;
                continue;
            }

            int tagEnd = xmlContent.indexOf(">", startIdx);
            if (tagEnd == -1) break;

            int endIdx = xmlContent.indexOf("</w:t>", tagEnd);
            if (endIdx == -1) break;

            String content = xmlContent.substring(tagEnd + 1, endIdx);
            // "&amp;" is decoded last, so "&amp;lt;" yields the literal "&lt;" rather than "<".
            content = content.replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&quot;", "\"")
                    .replace("&apos;", "'")
                    .replace("&amp;", "&");

            // Both searches look backward from this run. A newline is added when a "</w:p>" lies
            // after the previous "</w:t>", meaning a paragraph closed since the last text. For
            // example, "<w:t>A</w:t></w:p><w:p><w:t>B</w:t>" gives "A\nB", while two runs in one
            // paragraph are joined with nothing between them.
            int paragraphStart = xmlContent.lastIndexOf("</w:p>", startIdx);
            int paragraphEnd = xmlContent.lastIndexOf("</w:t>", startIdx);

            if (paragraphStart > paragraphEnd && text.length() > 0) {
                text.append("\n");
            }

            text.append(content);
            // Six is the length of "</w:t>", so the search resumes just after this run's closing
            // tag.
            index = endIdx + 6;
        }

        return text.toString().trim();
    }

    /**
     * Greedy wrap on single spaces. A word starts a new line only when adding it would exceed
     * maxWidth and the current line already has text, so a word wider than maxWidth stays whole on
     * its own line.
     */
    private static String[] wrapText(String text, Paint paint, float maxWidth) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();

        for (String word : words) {
            String testLine = currentLine.length() > 0 ? currentLine + " " + word : word;
            float width = paint.measureText(testLine);

            if (width > maxWidth && currentLine.length() > 0) {
                lines.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            }
        }

        if (currentLine.length() > 0) {
            lines.add(currentLine.toString());
        }

        return lines.toArray(new String[0]);
    }

    public interface ConversionCallback {
        void onSuccess(File outputFile);
        void onError(String error);
        void onProgress(String message);
    }
}
