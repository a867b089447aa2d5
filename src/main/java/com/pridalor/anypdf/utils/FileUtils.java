package com.pridalor.anypdf.utils;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging.Logger;

/**
 * File helpers of the explorer screens that app.docs.DocsUtil has no twin for.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The text of every page of the PDF, opened with the password when one is given; "" when the
     * file cannot be read as a PDF.
     */
    public static String extractTextFromPdf(File file, String password) {
        try (PDDocument document = password == null ? PDDocument.load(file) : PDDocument.load(file, password)) {
            return new PDFTextStripper().getText(document);
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("FileUtils", e);
            return "";
        }
    }

    /**
     * Writes the bytes into the file, replacing what it held; fileName is the name the caller
     * shows for it.
     */
    public static void writeBytesToFile(byte[] data, String fileName, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        Logger.d("FileUtils", "saved " + fileName);
    }
}
