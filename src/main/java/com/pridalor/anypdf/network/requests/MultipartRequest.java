/*
 * Builds a multipart/form-data body from a map of text fields and a map of file parts, and
 * delivers the raw NetworkResponse to the listener without parsing it. getBody writes every text
 * part, then every file part, then the closing boundary, and one boundary per instance separates
 * all of them. The headers sent are those from Headers.headers(), with any caller headers laid
 * over them. A failure in a text part is logged and skipped, while a failure in a file part aborts
 * the body with a RuntimeException.
 */
package com.pridalor.anypdf.network.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pridalor.firebase.reporting.PridaLorReporting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

import http.Headers;
import logging.Logger;

public class MultipartRequest extends Request {
    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Fixed when the request is constructed, for example "apiclient-123". getBodyContentType and
     * getBody both read it, so the declared boundary always matches the one written in the body.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener mListener;
    private Response.ErrorListener mErrorListener;
    /**
     * Caller headers; may be null, and then only Headers.headers() is sent.
     */
    private Map<String, String> mHeaders;
    /**
     * Text fields keyed by form field name. The six-argument constructor can replace this map with
     * null, which getBody tolerates.
     */
    private Map<String, String> mText = new HashMap<>();
    /**
     * File parts keyed by form field name. Each is written as its own part carrying a filename.
     */
    private Map<String, DataPart> mFile = new HashMap<>();

    /**
     * Creates a new multipart request.
     *
     * @param url           URL of the request to make
     * @param headers       Map of request headers
     * @param listener      Listener to receive the response
     * @param errorListener Error listener
     */
    public MultipartRequest(String url, Map<String, String> headers,
                            Response.Listener listener, Response.ErrorListener errorListener) {
        // Always uses POST and leaves both part maps empty.
        super(Method.POST, url, errorListener);

        mListener = listener;
        mErrorListener = errorListener;
        mHeaders = headers;
    }


    /**
     * Adding text form part.
     *
     * @param dataOutputStream It is gonna write directly to output stream which is already created.
     * @param paramName        Name for this part.
     * @param paramValue       Text for this name.
     */

    private void buildTextPart(DataOutputStream dataOutputStream, String paramName, String paramValue) {
        try {
            // For example, field "a" with value "b" produces "--<boundary>\r\n", the
            // Content-Disposition line, a blank line, then "b\r\n".
            dataOutputStream.writeBytes(twoHyphens + boundary + "\r\n");
            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"" + "\r\n");
            dataOutputStream.writeBytes("\r\n");
            // writeBytes keeps only the low byte of each char, so characters above U+00FF in names
            // are sent altered. Values are written in the params encoding.
            dataOutputStream.write((paramValue + "\r\n").getBytes(getParamsEncoding()));
        } catch (Exception | OutOfMemoryError e) {
            // The failure is logged and reported but not rethrown, so getBody goes on with the
            // next part.
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }
    }

    /**
     * Adding file data to request
     *
     * @param dataOutputStream It is gonna write directly to output stream which is already created.
     * @param dataFile         File attachment for this part.
     * @param inputName        It is the name for this part.
     */

    private void buildDataPart(DataOutputStream dataOutputStream, DataPart dataFile, String inputName) {
        try {
            dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // Unlike text part names, the field name and the filename here go through the params
            // encoding, which is UTF-8 by Volley's default.
            dataOutputStream.write(("Content-Disposition: form-data; name=\"" +
                    inputName + "\"; filename=\"" + dataFile.getFileName() + "\"" + lineEnd).getBytes(getParamsEncoding()));
            // A Content-Type line is added only when the type is non-blank; otherwise the part has
            // none.
            if (dataFile.getType() != null && !dataFile.getType().trim().isEmpty()) {
                dataOutputStream.writeBytes("Content-Type: " + dataFile.getType() + lineEnd);
            }
            dataOutputStream.writeBytes(lineEnd);

            // A null content array throws here, and the whole body is aborted.
            ByteArrayInputStream vfileInputStream = new ByteArrayInputStream(dataFile.getContent());
            // Copies in chunks of at most 1 MiB. For 2.5 MiB of content the chunks are 1 MiB, 1
            // MiB and 0.5 MiB; then available() is 0, the read returns no bytes and the loop ends.
            // Empty content skips the loop entirely.
            int bufferSize = Math.min(vfileInputStream.available(), 1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = vfileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                // bufferSize equals bytesRead here, because a ByteArrayInputStream fills the whole
                // requested length when available() covers it.
                dataOutputStream.write(buffer, 0, bufferSize);
                bufferSize = Math.min(vfileInputStream.available(), 1024 * 1024);
                bytesRead = vfileInputStream.read(buffer, 0, bufferSize);
            }

            dataOutputStream.writeBytes(lineEnd);

        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            throw new RuntimeException(e);
        }
    }


    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }


    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            final DataOutputStream dos = new DataOutputStream(bos);

            // Text parts always come before file parts. An empty or null map writes nothing for
            // its kind.
            if (mText != null && mText.size() > 0) {
                textParse(dos, mText, getParamsEncoding());
            }

            if (mFile != null && mFile.size() > 0) {
                dataParse(dos, mFile);
            }

            // The closing delimiter "--<boundary>--\r\n" ends the body and is written even when
            // there are no parts.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            return bos.toByteArray();
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            // A failure while building the body reaches Volley, the caller of getBody, as a
            // RuntimeException.
            throw new RuntimeException(e);
        }

    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }

    @Override
    public Map<String, String> getHeaders() {
        try {
            Map<String, String> headers = Headers.headers();
            if (mHeaders == null) {
                return headers;
            }
            // A new map is built, so the map returned by Headers.headers() is left unchanged.
            // Caller headers go in last, so on a duplicate key the caller's value wins.
            Map<String, String> merged = new HashMap<>();
            if (headers != null) {
                merged.putAll(headers);
            }
            merged.putAll(mHeaders);
            return merged;
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            return null;
        }


    }

    @Override
    protected void deliverResponse(Object response) {
        // Volley passes in the result of parseNetworkResponse, which here is always a
        // NetworkResponse, so the cast holds.
        deliverResponse((NetworkResponse) response);
    }

    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The result is the NetworkResponse itself, so the listener gets the status, headers
            // and body bytes unparsed.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            return Response.error(new ParseError(e));
        }
    }

    /**
     * Representation for one part in multi-part form
     *
     * For Example
     * Content-Disposition: form-data; name="Filedata"; filename="pie copy.jpg"
     *Content-Type: image/jpeg
     */
    public static class DataPart {

        /**
         * File name to be replaced in  Content-Disposition in header as name of file
         **/
        private String fileName;

        /**
         * File content to be added as a body in this part
         */
        private byte[] content;

        /**
         * File type to be used in Content-Type in header for this part
         */
        private String type;


        public DataPart() {

        }

        public byte[] getContent() {
            return content;
        }

        public String getFileName() {
            return fileName;
        }

        public String getType() {
            return type;
        }

        public void setContent(byte[] content) {
            this.content = content;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setType(String type) {
            this.type = type;
        }


        /**
         * Leaves the type null, so this part gets no Content-Type line.
         */
        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        /**
         * This name becomes the filename in Content-Disposition. The form field name is the map
         * key, not this name.
         */
        public DataPart(String name, byte[] content, String type) {
            this.fileName = name;
            this.content = content;
            this.type = type;
        }


    }

    /**
     * Writes the file parts in the map's iteration order, which the default HashMap does not fix.
     * Any failure is rethrown as a RuntimeException, and the body is abandoned.
     */
    private void dataParse(DataOutputStream dataOutputStream, Map<String, DataPart> data) {
        try {
            for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                buildDataPart(dataOutputStream, entry.getValue(), entry.getKey());
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            throw new RuntimeException(e);
        }

    }

    /**
     * Writes the text parts in the map's iteration order. Failures are logged and reported but not
     * rethrown, so getBody still writes the file parts and the closing boundary.
     */
    private void textParse(DataOutputStream dataOutputStream, Map<String, String> data, String encode) {
        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                buildTextPart(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.d("MultipartRequest", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }

    }



    /**
     * Accepts any method and keeps the empty part maps and no caller headers.
     */
    public MultipartRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;

    }

    /**
     * The given maps are stored directly, not copied, so changes made to them before getBody runs
     * appear in the body.
     */
    public MultipartRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map<String, String> mText, Map<String, DataPart> mFile) {
        super(method, url, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
        this.mText = mText;
        this.mFile = mFile;
    }

    private Map<String, MultipartRequest.DataPart> getByteData() {
        return null;
    }
}
