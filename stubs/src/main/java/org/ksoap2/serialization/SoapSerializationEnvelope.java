// Stand-in replacement of ksoap2 for this project (not served by any registry): writes the SOAP 1.1
// request envelope and parses the reply (DOM) into SoapObjects, or a SoapFault, in bodyIn.
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** When true the parameters are written in the request's namespace, else unqualified. */
    public boolean dotNet;

    private SoapObject request;
    private boolean addAdornments = true;

    /** Only SOAP 1.1 (VER11) is written, whatever the version given. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** With adornments, Integer/String/Boolean parameters carry an xsi:type attribute. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    @Override
    public String toXml() {
        boolean ns = request.namespace != null && !request.namespace.isEmpty();
        String p = ns ? "n0:" : "";
        StringBuilder sb = new StringBuilder();
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body><").append(p).append(request.name);
        if (ns) {
            sb.append(" xmlns:n0=\"").append(escape(request.namespace)).append('"');
        }
        sb.append('>');
        writeProperties(sb, request, dotNet ? p : "");
        sb.append("</").append(p).append(request.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject o, String p) {
        for (int i = 0; i < o.values.size(); i++) {
            String name = o.names.get(i);
            Object value = o.values.get(i);
            sb.append('<').append(p).append(name);
            if (value == null) {
                sb.append(" xsi:nil=\"true\"/>");
                continue;
            }
            String type = value instanceof Integer ? "int" : value instanceof Boolean ? "boolean"
                    : value instanceof String ? "string" : null;
            if (addAdornments && type != null) {
                sb.append(" xsi:type=\"xsd:").append(type).append('"');
            }
            sb.append('>');
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value, p);
            } else {
                sb.append(escape(String.valueOf(value)));
            }
            sb.append("</").append(p).append(name).append('>');
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }

    /** bodyIn becomes the first element of Body as a SoapObject, or a SoapFault for a Fault. */
    @Override
    public void parse(byte[] xml) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            doc = b.parse(new ByteArrayInputStream(xml));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Bad SOAP reply: " + e.getMessage(), e);
        }
        Element body = child(doc.getDocumentElement(), "Body");
        Element first = body == null ? null : child(body, null);
        if (first == null) {
            throw new IOException("SOAP reply without a Body element");
        }
        if ("Fault".equals(first.getLocalName())) {
            Element fs = child(first, "faultstring");
            bodyIn = new SoapFault(fs == null ? "" : fs.getTextContent());
        } else {
            bodyIn = toSoapObject(first);
        }
    }

    /** The first child element with that local name (any name if null). */
    private static Element child(Element e, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Child elements become properties in document order. Without child elements the object is
     * empty: "anyType{}", or the element's whitespace text (an empty table sent as blank text).
     */
    private static SoapObject toSoapObject(Element e) {
        SoapObject o = new SoapObject(e.getNamespaceURI(), "anyType");
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                o.addProperty(n.getLocalName(), value((Element) n));
            }
        }
        if (o.values.isEmpty() && !e.getTextContent().isEmpty()) {
            o.text = e.getTextContent();
        }
        return o;
    }

    /** null for xsi:nil, the text (a String) for a leaf with text, else a SoapObject. */
    private static Object value(Element e) {
        String nil = e.getAttributeNS(XSI, "nil");
        if ("true".equals(nil) || "1".equals(nil)) {
            return null;
        }
        if (child(e, null) == null && !e.getTextContent().trim().isEmpty()) {
            return e.getTextContent();
        }
        return toSoapObject(e);
    }
}
