// Stands in for the app's conversion server (NetWorkManager's host): the three endpoints the app
// calls, doing the work with Apache POI. Loopback only. It also stands in for the app's PayPal
// subscription server (PayPalBillingProvider), as a billing stand-in: nothing is ever paid.
package conversionserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /anypdf/apps/test/          the ping: any answer means the server is up.
 * POST /anypdf/apps/getdoc/        JSON {"pdfText": Base64 of UTF-8 text} -> a .docx, one paragraph a line.
 * POST /anypdf/apps/getdocxtohtml/ multipart, part "file" named *.doc, *.docx, *.xls or *.xlsx -> HTML.
 * POST /pdf/apps/paypal/create-subscription  JSON {"deviceId", "planId", "sandbox"} -> {"success": true,
 *      "approval_url": this server's approve page, "subscription_id"}.
 * GET  /pdf/apps/paypal/approve      the approval page: it approves nothing.
 * POST /pdf/apps/paypal/verify       JSON {"deviceId", "sandbox", "subscriptionId"} -> {"active": false}, always.
 *
 * Run (port 8080 unless given): mvn -B test-compile exec:java -Dexec.mainClass=conversionserver.ConversionServer
 * -Dexec.classpathScope=test [-Dexec.arguments=PORT]. The tests start it themselves (ConversionServerSupport).
 */
public final class ConversionServer implements Closeable {

    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final AtomicInteger subscriptions = new AtomicInteger();

    private ConversionServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on host:port (port 0 takes a free one). */
    public static ConversionServer start(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        ConversionServer cs = new ConversionServer(http);
        http.createContext("/anypdf/apps/test/", ex -> cs.handle(ex, "test"));
        http.createContext("/anypdf/apps/getdoc/", ex -> cs.handle(ex, "getdoc"));
        http.createContext("/anypdf/apps/getdocxtohtml/", ex -> cs.handle(ex, "getdocxtohtml"));
        http.createContext("/pdf/apps/paypal/create-subscription", ex -> cs.handle(ex, "create-subscription"));
        http.createContext("/pdf/apps/paypal/approve", ex -> cs.handle(ex, "approve"));
        http.createContext("/pdf/apps/paypal/verify", ex -> cs.handle(ex, "verify"));
        http.setExecutor(cs.executor);
        http.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ConversionServer cs = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Conversion server on http://127.0.0.1:" + cs.port()
                + "; the app reads it from -Dconversion.server.url=http://127.0.0.1:" + cs.port());
    }

    private void handle(HttpExchange ex, String endpoint) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (endpoint.equals("approve")) {
                String query = ex.getRequestURI().getQuery();
                send(ex, 200, "text/html; charset=utf-8", ("<p>PayPal stand-in: " + escape(query == null ? "" : query)
                        + " is not approved; nothing is paid here.</p>").getBytes(StandardCharsets.UTF_8));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            } else if (endpoint.equals("create-subscription")) {
                String planId = new ObjectMapper().readTree(body).path("planId").asText("");
                String id = "I-STANDIN" + subscriptions.incrementAndGet();
                String approval = "http://" + server.getAddress().getHostString() + ":" + port() + "/pdf/apps/paypal/approve?subscription_id=" + id
                        + "&plan_id=" + URLEncoder.encode(planId, StandardCharsets.UTF_8);
                send(ex, 200, "application/json", new ObjectMapper().writeValueAsBytes(Map.of(
                        "success", true, "approval_url", approval, "subscription_id", id)));
            } else if (endpoint.equals("verify")) {
                send(ex, 200, "application/json", "{\"active\":false}".getBytes(StandardCharsets.UTF_8));
            } else if (endpoint.equals("test")) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (endpoint.equals("getdoc")) {
                String pdfText = new ObjectMapper().readTree(body).path("pdfText").asText("");
                String text = new String(Base64.getMimeDecoder().decode(pdfText), StandardCharsets.UTF_8);
                send(ex, 200, DOCX, textToDocx(text));
            } else {
                String[] fileName = new String[1];
                byte[] file = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"), fileName);
                if (file == null) {
                    send(ex, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
                } else {
                    String html = officeToHtml(fileName[0], file);
                    if (html == null) {
                        send(ex, 415, "text/plain", ("not an office file: " + fileName[0]).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] textToDocx(String text) throws IOException {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String line : text.split("\r?\n", -1)) {
                doc.createParagraph().createRun().setText(line);
            }
            doc.write(out);
            return out.toByteArray();
        }
    }

    /** HTML of the document, or null for a name that is no doc, docx, xls or xlsx. */
    static String officeToHtml(String fileName, byte[] data) throws IOException {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        StringBuilder html = new StringBuilder();
        if (name.endsWith(".docx")) {
            try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(data))) {
                for (IBodyElement element : doc.getBodyElements()) {
                    if (element instanceof XWPFParagraph) {
                        html.append("<p>").append(escape(((XWPFParagraph) element).getText())).append("</p>");
                    } else if (element instanceof XWPFTable) {
                        html.append("<table border=\"1\">");
                        for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                            html.append("<tr>");
                            for (XWPFTableCell cell : row.getTableCells()) {
                                html.append("<td>").append(escape(cell.getText())).append("</td>");
                            }
                            html.append("</tr>");
                        }
                        html.append("</table>");
                    }
                }
            }
        } else if (name.endsWith(".doc")) {
            try (HWPFDocument doc = new HWPFDocument(new ByteArrayInputStream(data));
                 WordExtractor extractor = new WordExtractor(doc)) {
                for (String paragraph : extractor.getParagraphText()) {
                    html.append("<p>").append(escape(paragraph.replaceAll("[\r\n]+$", ""))).append("</p>");
                }
            }
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(data))) {
                DataFormatter formatter = new DataFormatter();
                for (Sheet sheet : workbook) {
                    html.append("<h3>").append(escape(sheet.getSheetName())).append("</h3><table border=\"1\">");
                    for (Row row : sheet) {
                        html.append("<tr>");
                        for (int c = 0; c < row.getLastCellNum(); c++) {
                            Cell cell = row.getCell(c);
                            html.append("<td>").append(cell == null ? "" : escape(formatter.formatCellValue(cell,
                                    workbook.getCreationHelper().createFormulaEvaluator()))).append("</td>");
                        }
                        html.append("</tr>");
                    }
                    html.append("</table>");
                }
            }
        } else {
            return null;
        }
        return html.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The content of the multipart part named "file", its file name in fileName[0]; null if none. */
    static byte[] filePart(byte[] body, String contentType, String[] fileName) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                int f = headers.indexOf("filename=\"");
                fileName[0] = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                return Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            pos = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
