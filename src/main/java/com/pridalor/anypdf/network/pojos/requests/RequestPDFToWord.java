/*
 * Carries one text string under the JSON key pdfText. The no-argument constructor leaves the text
 * null and gives Jackson a constructor to use when reading JSON.
 */
package com.pridalor.anypdf.network.pojos.requests;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestPDFToWord {
    @JsonProperty("pdfText")
    private String mPdfText;


    public RequestPDFToWord(String mPdfText) {
        this.mPdfText = mPdfText;
    }

    public String getmPdfText() {
        return mPdfText;
    }

    public void setmPdfText(String mPdfText) {
        this.mPdfText = mPdfText;
    }

    public RequestPDFToWord() {
    }
}
