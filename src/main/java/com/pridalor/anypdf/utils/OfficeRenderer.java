package com.pridalor.anypdf.utils;

import android.util.Log;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Renders the text of a DOCX file as simple HTML, one paragraph per line of text.
 */
public class OfficeRenderer {

    private static final String TAG = "OfficeRenderer";

    // ── Public API ────────────────────────────────────────────────────────

    /**
     * Converts the given DOCX file to an HTML string suitable for loading into a WebView.
     *
     * @return an HTML string; a placeholder page if no text was found or rendering failed.
     */
    public static String renderToHtml(File file) {
        try {
            String text = extractTextFromDocx(file);
            // Both a null result (no document.xml, or a read failure) and whitespace-only text
            // give the placeholder page.
            if (text == null || text.trim().isEmpty()) {
                return "<html><body><p>No content found in document</p></body></html>";
            }
            StringBuilder html = new StringBuilder();
            html.append("<!DOCTYPE html>\n");
            html.append("<html>\n");
            html.append("<head>\n");
            html.append("<meta charset=\"UTF-8\">\n");
            html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n");
            html.append("<style>\n");
            html.append("body { font-family: Arial, sans-serif; padding: 20px; line-height: 1.6; }\n");
            html.append("p { margin: 10px 0; }\n");
            html.append("</style>\n");
            html.append("</head>\n");
            html.append("<body>\n");
            // Blank and whitespace-only lines are dropped. Each other line becomes one escaped
            // paragraph, so '<' or '&' in the text shows as written.
            for (String line : text.split("\n")) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    html.append("<p>");
                    html.append(escapeHtml(trimmed));
                    html.append("</p>\n");
                }
            }
            return html.append("</body>\n").append("</html>").toString();
        } catch (Exception e) {
            Log.e(TAG, "Error rendering DOCX to HTML", e);
            // getMessage() may be null; escapeHtml turns that into an empty string.
            return "<html><body><p>Error rendering document: " + escapeHtml(e.getMessage()) + "</p></body></html>";
        }
    }

    // ── DOCX text extraction ───────────────────────────────────────────────

    /**
     * Extracts text from a DOCX file using a simple approach.
     */
    private static String extractTextFromDocx(File docxFile) {
        // Only the first entry named word/document.xml is read, and it is decoded as UTF-8. If
        // that entry is absent or anything throws, the result is null.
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
                    String xml = baos.toString(StandardCharsets.UTF_8.name());
                    baos.close();
                    Log.d(TAG, "Extracted XML length: " + xml.length());
                    String text = extractTextFromXml(xml);
                    Log.d(TAG, "Extracted text length: " + (text != null ? text.length() : 0));
                    return text;
                }
                zis.closeEntry();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error extracting text from DOCX", e);
            Logger.d(TAG, e);
        }
        Log.e(TAG, "Could not find word/document.xml in DOCX file");
        return null;
    }

    /**
     * Simple XML text extraction - extracts text between <w:t> and </w:t> tags
     */
    private static String extractTextFromXml(String xml) {
        if (xml == null || xml.isEmpty()) {
            Log.e(TAG, "XML content is null or empty");
            return "";
        }
        
        StringBuilder text = new StringBuilder();
        int index = 0;
        
        while (true) {
            // Find the next <w:t> opening tag
            int startTagIndex = xml.indexOf("<w:t", index);
            if (startTagIndex == -1) {
                break; // No more text to process
            }

            // Skip other elements starting with "<w:t", such as <w:tab/>, <w:tbl> or <w:tr>
            int nameEnd = startTagIndex + 4;
            // The character after "<w:t" must be '>' or whitespace. This skips "<w:tab/>" ('a')
            // and "<w:t/>" ('/'). Moving index to nameEnd stops the same position from matching
            // again.
            if (nameEnd < xml.length() && xml.charAt(nameEnd) != '>' && !Character.isWhitespace(xml.charAt(nameEnd))) {
                index = nameEnd;
                continue;
            }

            // Find the end of the opening tag
            int openTagEnd = xml.indexOf(">", startTagIndex);
            if (openTagEnd == -1) {
                break; // Malformed XML - unterminated opening tag
            }
            
            // Now find the </w:t> tag
            int endTextIndex = xml.indexOf("</w:t>", openTagEnd);
            if (endTextIndex == -1) {
                break; // Malformed XML - no closing </w:t> tag
            }
            
            // Extract text between <w:t> and </w:t>
            String extracted = xml.substring(openTagEnd + 1, endTextIndex);
            
            // Decode common XML entities
            extracted = extracted
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    .replace("&quot;", "\"")
                    .replace("&apos;", "'")
                    .replace("&amp;", "&");
            
            // Start a new line if a paragraph was closed after the previous text run
            int nextPIndex = xml.lastIndexOf("</w:p>", startTagIndex);
            int lastTextIndex = xml.lastIndexOf("</w:t>", startTagIndex);
            if (nextPIndex > lastTextIndex && text.length() > 0) {
                text.append("\n");
            }
            
            text.append(extracted);
            
            // Check for paragraph breaks
            int nextParaIndex = xml.indexOf("<w:p", endTextIndex);
            int nextTextIndex = xml.indexOf("<w:t", endTextIndex);
            
            if (nextParaIndex > 0 && nextTextIndex > nextParaIndex) {
                // We're at a new paragraph
                endTextIndex += 6; // Skip </w:t>
            } else {
                endTextIndex += 6; // Skip </w:t>
            }
            
            // Resumes the search just past the six characters of "</w:t>".
            index = endTextIndex;
        }
        
        // Leading and trailing whitespace is trimmed, so a document whose text is only spaces ends
        // up empty.
        String result = text.toString().trim();
        Log.d(TAG, "Final extracted text: " + (result.length() > 100 ? result.substring(0, 100) + "..." : result));
        return result;
    }

    /**
     * '&' is replaced first so the entities added by the later replacements are not escaped again.
     */
    private static String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                   .replace("<", "&lt;")
                   .replace(">", "&gt;")
                   .replace("\"", "&quot;")
                   .replace("'", "&#39;");
    }
}
