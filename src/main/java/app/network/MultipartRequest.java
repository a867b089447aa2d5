/*
 * Builds a multipart/form-data body from a map of text fields and a map of in-memory files, and
 * hands the raw network response to the success listener unparsed. getBody writes all text parts,
 * then all file parts, then the closing delimiter, each part opened by the boundary that
 * getBodyContentType advertises, so both must come from the same instance. Failures while writing
 * file parts or the body are printed, recorded with Crashlytics and rethrown as RuntimeException.
 */
package app.network;

import network.NetworkResponse;
import network.ParseError;
import network.Request;
import network.Response;
import network.VolleyError;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import headers.HeaderHelper;

import networktoolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed per instance from the construction time in milliseconds; every part opener, the
     * closing line and the content type reuse this one value.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private Response.Listener<NetworkResponse> successListener;
    private Response.ErrorListener errorListener;
    private Map<String, String> textParams = new HashMap<String, String>();
    private Map<String, FilePart> fileParams = new HashMap<String, FilePart>();
    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener, Map<String, String> textMap,
                            Map<String, FilePart> fileMap) {
        super(method, url, errorListener);
        this.successListener = listener;
        this.errorListener = errorListener;
        // The maps are kept by reference, so entries changed before getBody runs show up in the
        // body; either may be null, which getBody checks.
        this.textParams = textMap;
        this.fileParams = fileMap;

    }
    private void writeFilePart(DataOutputStream dos, FilePart value, String key) {
        try {
            dos.writeBytes("--" + boundary + "\r\n");
            // This header line is encoded with getParamsEncoding so non-ASCII field and file names
            // keep their bytes, while writeBytes, used for the fixed ASCII lines, keeps only the
            // low byte of each char.
            dos.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + value.getFilename() + "\"" + "\r\n").getBytes(getParamsEncoding()));
            // The Content-Type line is left out when the type is null or blank.
            if ((value.getContentType() != null) && (!value.getContentType().trim().isEmpty()))
                dos.writeBytes("Content-Type: " + value.getContentType() + "\r\n");
            // The empty line ends the part headers; the file bytes follow directly.
            dos.writeBytes("\r\n");

            ByteArrayInputStream fileInputStream = new ByteArrayInputStream(value.getContent());
            // Copies in chunks of at most 1 MiB (1048576 bytes). For 2.5 MiB of content the loop
            // writes 1 MiB, 1 MiB and 0.5 MiB, then available() is 0, the read yields no bytes and
            // the loop stops; empty content writes only the headers and the trailing CRLF.
            int bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
            byte[] buffer = new byte[bufferSize];
            int length = fileInputStream.read(buffer, 0, bufferSize);
            while (length > 0) {
                dos.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fileInputStream.available(), 1024 * 1024);
                length = fileInputStream.read(buffer, 0, bufferSize);
            }
            // This CRLF ends the file data before the next delimiter.
            dos.writeBytes("\r\n");
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            // Rethrowing passes the failure up through writeFileParts and getBody, which wrap and
            // rethrow again, so no partly written body is returned.
            throw new RuntimeException(e);
        }
    }
    private void writeTextPart(DataOutputStream dos, String key, String value) {
        try {
            dos.writeBytes("--" + boundary + "\r\n");
            dos.write(("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n").getBytes(getParamsEncoding()));
            dos.writeBytes("\r\n");
            // The value follows the blank line and ends with CRLF, encoded with the same charset
            // as its header.
            dos.write((value + "\r\n").getBytes(getParamsEncoding()));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);        }
    }
    private void writeFileParts(DataOutputStream dos, Map<String, FilePart> mapFiles) {
        try {
            // Parts are written in the supplied map's iteration order, so a HashMap gives no fixed
            // order.
            for (Map.Entry<String, FilePart> entry : mapFiles.entrySet())
                writeFilePart(dos, entry.getValue(), entry.getKey());
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            throw new RuntimeException(e);
        }
    }
    private void writeTextParts(DataOutputStream dos, Map<String, String> mapStrings, String paramsEncoding) {
        try {
            for (Map.Entry<String, String> entry : mapStrings.entrySet())
                writeTextPart(dos, entry.getKey(), entry.getValue());
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
        }
    }
    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The whole NetworkResponse is the result, so the listener gets status, headers and
            // raw bytes; the cache entry is derived from the response headers.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Errors go straight to the listener stored by the constructor.
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Successful responses go straight to the listener stored by the constructor.
        successListener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            DataOutputStream dos = new DataOutputStream(bos);
            // A null or empty map writes no parts; with both empty the body is only the closing
            // delimiter.
            if (textParams != null && textParams.size() > 0){
                String textParamEncoding = getParamsEncoding();
                writeTextParts(dos, textParams, textParamEncoding);
            }
            if (fileParams != null && fileParams.size() > 0){
                writeFileParts(dos, fileParams);
            }
            // send multipart form data necessary after file data...
            dos.writeBytes("--" + boundary + "--\r\n");
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            throw new RuntimeException(e);
        }
        // Holds the text parts, the file parts and the closing line, the boundary followed by two
        // hyphens, in that order.
        return bos.toByteArray();
    }
    @Override
    public String getBodyContentType() {
        // The same boundary as in every part opener, which getBody prefixes with two hyphens.
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public Map<String, String> getHeaders() {
        try {
            // Uses the same HeaderHelper headers as the other request classes.
            return HeaderHelper.getHeaders();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
        }
        return null;
    }
    /**
     * Class to hold a file in MultipartRequest.
     *
     */
    public static class FilePart {
        /**
         * Written as the part's Content-Type line only when not blank.
         */
        private String contentType;
        /**
         * Written to the body as is, in chunks, by writeFilePart.
         */
        private byte[] content;
        private String filename;
        /**
         * Leaves every field null.
         */
        public FilePart() {
        }
        public byte[] getContent() {
            return content;
        }
        /**
         * @return The filename
         */
        public String getFilename() {
            return filename;
        }
        /**
         * @return The content type
         */
        public String getContentType() {
            return contentType;
        }
        /**
         * Create a new file holder
         * @param filename name of the file
         * @param content content of the file
         * @param contentType determined content type
         */
        public FilePart(String filename, byte[] content, String contentType) {
            super();
            this.filename = filename;
            this.content = content;
            this.contentType = contentType;
        }
    }
}
