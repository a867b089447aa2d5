package com.tom_roush.pdfbox.util;

/**
 * The text of one page as extracted for search, with its 1-based page number.
 */
public class RowObj {

    private final int page;
    private String row;

    public RowObj(int page, String row) {
        this.page = page;
        this.row = row;
    }

    public int getPage() {
        return page;
    }

    public String getRow() {
        return row;
    }

    public void setRow(String row) {
        this.row = row;
    }
}
