// Stand-in replacement of ksoap2 for this project (not served by any registry): POSTs the envelope
// to the URL (java.net.HttpURLConnection) and hands the reply to the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class HttpTransportSE {

    private static final int TIMEOUT_MS = 20000;

    private final String url;
    private String xmlVersionTag = "";
    private HttpURLConnection connection;

    /** Kept for the callers; no request/response dumps are recorded. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /**
     * Sends the request and sets envelope.bodyIn. A Fault reply is set there as a SoapFault, not
     * thrown; any other failed HTTP status or unreadable reply throws an IOException.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = (xmlVersionTag + envelope.toXml()).getBytes(StandardCharsets.UTF_8);
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream is = in) {
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
        }
        try {
            envelope.parse(reply.toByteArray());
        } catch (IOException e) {
            if (status >= 300) {
                throw new IOException("HTTP request failed, HTTP status: " + status, e);
            }
            throw e;
        }
        if (status >= 300 && !(envelope.bodyIn instanceof SoapFault)) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
    }

    /** Closes the connection of the last call. */
    public void reset() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
