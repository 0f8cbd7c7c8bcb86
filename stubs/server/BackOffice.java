/*
 * Stand-in for the back-office SOAP server (an OpenEdge-style web-services adapter reached at
 * http://<externa>:<puertoWS><nombreWS>, default path /wsa/wsa1) that the app's WS classes call and
 * that can't be had. JDK only: com.sun.net.httpserver and javax.xml (DOM).
 *   java stubs/server/BackOffice.java [port=8080] [dataDir=<tmp>/backoffice-data] [dataFile]
 * It answers SOAP 1.1 POSTs on any path, dispatching on the body element (not the SOAPAction).
 * What the app sends (files, documents, clients, classes, e-mails, survey answers) is kept as plain
 * files under dataDir; back-office data (plans, KPIs, notifications, stock, pending collections...)
 * is read on each call from backoffice-datos.txt (stubs/server, or the third argument).
 * Tests start it in-process with BackOffice.start(port, dataDir) and stop it with stop(server).
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackOffice {
    static final String NS = "urn:welrozo:wsa1";
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final Path DATOS = Paths.get("stubs", "server", "backoffice-datos.txt");
    static final String[] TABLAS_DOC = {"tmpDOC", "tmpTRZ", "tmpIVA", "tmpLEV"};
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    private final Path dir;
    private final Path datos;

    private BackOffice(Path dir, Path datos) {
        this.dir = dir;
        this.datos = datos;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) keeping its data in dataDir. */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        return start(port, dataDir, DATOS);
    }

    public static HttpServer start(int port, Path dataDir, Path dataFile) throws IOException {
        Files.createDirectories(dataDir);
        BackOffice bo = new BackOffice(dataDir, dataFile);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", bo::atiende);
        s.start();
        return s;
    }

    public static void stop(HttpServer s) {
        s.stop(0);
    }

    public static void main(String[] a) throws IOException {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        Path d = a.length > 1 ? Paths.get(a[1]) : Paths.get(System.getProperty("java.io.tmpdir"), "backoffice-data");
        Path f = a.length > 2 ? Paths.get(a[2]) : DATOS;
        HttpServer s = start(port, d, f);
        System.out.println("BackOffice en http://127.0.0.1:" + s.getAddress().getPort() + "/wsa/wsa1"
                + "  datos: " + d.toAbsolutePath() + "  fichero: " + f.toAbsolutePath()
                + (Files.exists(f) ? "" : " (NO EXISTE)"));
    }

    // ---------------------------------------------------------------- HTTP and SOAP

    private void atiende(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                return;
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            int code = HttpURLConnection.HTTP_OK;
            byte[] out;
            try {
                out = responde(in);
            } catch (Fallo f) {
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                out = fault(f.codigo, f.getMessage());
            } catch (Exception e) {
                code = HttpURLConnection.HTTP_INTERNAL_ERROR;
                out = fault("Server", String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private byte[] responde(byte[] in) throws Exception {
        Element raiz;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
            raiz = b.parse(new ByteArrayInputStream(in)).getDocumentElement();
        } catch (org.xml.sax.SAXException e) {
            throw new Fallo("Client", "XML no valido: " + e.getMessage());
        }
        Element cuerpo = null;
        for (Element e : hijos(raiz)) if (nombre(e).equals("Body")) cuerpo = e;
        if (cuerpo == null || hijos(cuerpo).isEmpty()) throw new Fallo("Client", "Falta soap:Body o la operacion");
        Req r = new Req(hijos(cuerpo).get(0));
        Resp o = new Resp(r.op);
        switch (r.op) {
            case "pWSAltaCliente": altaCliente(r, o); break;
            case "pWSEnvioCliente": envioCliente(r, o); break;
            case "pWSCifExiTera": cifExiTera(r, o); break;
            case "pWSExisteCIF": o.add("pcMensaje", "No se recibió respuesta de la AEAT").add("pcCif", "").add("pcNombre", ""); break;
            case "pWSClase": clase(r, o); break;
            case "pWSGrabaMail": grabaMail(r, o); break;
            case "pWSAcuseReciboDivilo": acuseDivilo(r, o); break;
            case "pWSRecibeTokenDIVILO": tokenDivilo(r, o); break;
            case "pWSExisteEncuestaPep": existeEncuesta(r, o); break;
            case "pWSGrabaEncuestaPep": grabaEncuesta(r, o); break;
            case "pWSLeeRespuestasEncuestaPep": leeRespuestas(r, o); break;
            case "pWSRecibirFichero": recibeFichero(r, o); break;
            case "pWSComprobarHora": comprobarHora(r, o); break;
            case "pWSRecibeDocu": recibeDocu(r, o); break;
            case "pWSLeeDocu": leeDoc(r, o); break;
            case "pWSMarcaMod": marcaMod(r, o); break;
            case "pWSBorraDocVenta": o.add("piBorrados", Files.deleteIfExists(rutaDoc(r, "pdDoc")) ? 1 : 0); break;
            case "pWSComprobarExiPed": comprobarExiPed(r, o); break;
            case "pleeexiwebserviceplus": leeExistencias(r, o); break;
            case "pWSHistConsumos": histConsumos(r, o); break;
            case "pWSHistFacturas": histFacturas(r, o); break;
            case "pWSVentasRegalos": ventasRegalos(r, o); break;
            case "pWSGestionTBAI": tbai(r, o); break;
            case "pWSEnvioPCobro": pendCobro(r, o); break;
            case "pWSImagenesCliente": imagenes(r, o); break;
            case "pWSLeePlan": leePlan(r, o); break;
            case "pWSLeePlanCliente": leePlanCliente(r, o); break;
            case "pWSRecibeKPI": kpi(r, o); break;
            case "pWSNotificaciones": notificaciones(r, o); break;
            case "pLeeCRE": o.add("pcCRE", datos().valor("cre", "")); break;
            default: throw new Fallo("Client", "Operacion desconocida: " + r.op);
        }
        return xml(o.doc);
    }

    /** A SOAP fault to send back (HTTP 500). */
    static final class Fallo extends RuntimeException {
        final String codigo;

        Fallo(String codigo, String msg) {
            super(msg);
            this.codigo = codigo;
        }
    }

    static byte[] fault(String codigo, String msg) {
        Document d = nuevo();
        Element f = d.createElementNS(SOAP, "soap:Fault");
        sobre(d).appendChild(f);
        f.appendChild(d.createElement("faultcode")).setTextContent("soap:" + codigo);
        f.appendChild(d.createElement("faultstring")).setTextContent(msg);
        return xml(d);
    }

    /** Creates soap:Envelope/soap:Body in d and returns the Body. */
    static Element sobre(Document d) {
        Element env = d.createElementNS(SOAP, "soap:Envelope");
        env.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:soap", SOAP);
        d.appendChild(env);
        return (Element) env.appendChild(d.createElementNS(SOAP, "soap:Body"));
    }

    /** The request element: children read by local name, namespaces and attributes ignored. */
    static final class Req {
        final String op;
        final Map<String, Element> campos = new LinkedHashMap<>();

        Req(Element e) {
            op = nombre(e);
            for (Element h : hijos(e)) campos.put(nombre(h), h);
        }

        String texto(String n) {
            Element e = campos.get(n);
            if (e == null) throw new Fallo("Client", "Falta el parametro " + n + " en " + op);
            return e.getTextContent();
        }

        String campo(String n) {
            return texto(n).trim();
        }

        long largo(String n) {
            try {
                return (long) Double.parseDouble(campo(n));
            } catch (NumberFormatException e) {
                throw new Fallo("Client", "Valor no numerico en " + n + ": " + campo(n));
            }
        }

        int entero(String n) {
            return (int) largo(n);
        }

        /** Rows of a nested table: each row a map of field name to text. */
        List<Map<String, String>> tabla(String n) {
            List<Map<String, String>> l = new ArrayList<>();
            if (campos.containsKey(n)) for (Element f : hijos(campos.get(n))) l.add(fila(f));
            return l;
        }
    }

    /** The reply: <opResponse><result/>outputs…</opResponse>, outputs from index 1. */
    static final class Resp {
        final Document doc = nuevo();
        final Element respuesta;

        Resp(String op) {
            respuesta = doc.createElementNS(NS, "ns:" + op + "Response");
            respuesta.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns", NS);
            sobre(doc).appendChild(respuesta);
            add("result", "");
        }

        Resp add(String n, Object v) {
            Element e = doc.createElement(n);
            if (v != null && !v.toString().isEmpty()) e.setTextContent(v.toString());
            respuesta.appendChild(e);
            return this;
        }

        Resp tabla(String n, List<Map<String, String>> filas) {
            respuesta.appendChild(BackOffice.tabla(doc, n, filas));
            return this;
        }
    }

    // ---------------------------------------------------------------- clients

    private void altaCliente(Req r, Resp o) throws IOException {
        int emp = r.entero("piEmpre"), del = r.entero("piDeleg");
        Datos d = datos();
        String cif = r.campo("tmpcNWCif");
        long ultimo = Long.parseLong(d.valor("alta.ultimoCodigo", "0"));
        for (Map<String, String> c : clientes(emp, del, d)) {
            if (!cif.isEmpty() && cif.equalsIgnoreCase(c.getOrDefault("tmpcNWCif", "").trim())) {
                o.add("piResultado", 1).add("pcMensaje", "CIF " + cif + " YA EXISTE: CLIENTE " + c.get("tmpcCli")).add("pcCodigo", "");
                return;
            }
            try {
                ultimo = Math.max(ultimo, Long.parseLong(norm(c.get("tmpcCli"))));
            } catch (NumberFormatException e) {
                // non-numeric codes do not take part in the numbering
            }
        }
        String cod = Long.toString(ultimo + 1);
        Properties p = new Properties();
        r.campos.forEach((k, e) -> p.setProperty(k, e.getTextContent()));
        p.setProperty("tmpcCli", cod);
        p.setProperty("tmpiDE", Long.toString(r.largo("tmpiNWDE")));
        p.setProperty("recibido", LocalDateTime.now().toString());
        guarda(p, zona("clientes", emp, del).resolve(cod + ".properties"));
        o.add("piResultado", 0).add("pcMensaje", "").add("pcCodigo", cod);
    }

    /** Clients created through pWSAltaCliente plus the [clientes] rows of the data file. */
    private List<Map<String, String>> clientes(int emp, int del, Datos d) throws IOException {
        List<Map<String, String>> l = new ArrayList<>();
        for (Path p : ficheros(zona("clientes", emp, del), "*.properties")) {
            Properties pr = carga(p);
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : pr.stringPropertyNames()) m.put(k, pr.getProperty(k));
            l.add(m);
        }
        l.addAll(d.filas("clientes", "tmpiEmp", "" + emp, "tmpiDel", "" + del));
        return l;
    }

    private void envioCliente(Req r, Resp o) throws IOException {
        String cli = r.campo("pcCliente"), de = r.campo("pcDE");
        for (Map<String, String> c : clientes(r.entero("piEmp"), r.entero("piDel"), datos()))
            if (igual(c.get("tmpcCli"), cli) && igual(c.getOrDefault("tmpiDE", "0"), de)) {
                o.tabla("tmpCli", List.of(filaCliente(c))).add("pcTexto", "");
                return;
            }
        o.tabla("tmpCli", List.of()).add("pcTexto", "CLIENTE NO EXISTE");
    }

    // Row of pWSEnvioCliente, read by position 0-196: where each client field goes, and which
    // columns the app parses as numbers or as logicals.
    static final String[] COLUMNAS = {"11 tmpcNWCif", "14 tmpcCli", "18 tmpcNWCodPos", "28 tmpcNWDom",
        "34 tmpcNWMCier", "35 tmpcNWMAper", "36 tmpcNWNomCom", "37 tmpcNWNomFis", "38 tmpcNWNum",
        "45 tmpcNWTacto", "46 tmpcNWPob", "50 tmpcNWProv", "53 tmpcNWSig", "56 tmpcNWTCier",
        "57 tmpcNWTAper", "58 tmpcNWTlf1", "95 tmpiDE", "97 tmpiNWEstab", "99 tmpiNWForPago",
        "108 tmpiNWRegFis", "111 tmpiNWTar", "113 tmpiNWTipFac"};
    static final Set<Integer> NUMERICAS = new HashSet<>(List.of(64, 67, 68, 70, 76, 78, 91, 92, 93, 95, 97, 98,
        99, 104, 105, 108, 110, 111, 112, 113, 146, 157, 158, 159, 160, 161, 162, 177, 182, 183, 184, 185,
        189, 190, 191, 192, 193, 194, 195, 196));
    static final Set<Integer> LOGICAS = new HashSet<>(List.of(120, 121, 124, 125, 127, 129, 130, 131, 132, 133,
        134, 135, 136, 137, 138, 139, 164, 165, 178));

    static Map<String, String> filaCliente(Map<String, String> c) {
        Map<Integer, String> origen = new HashMap<>();
        for (String s : COLUMNAS) origen.put(Integer.parseInt(s.split(" ")[0]), s.split(" ")[1]);
        Map<String, String> f = new LinkedHashMap<>();
        for (int i = 0; i <= 196; i++) {
            String v = origen.containsKey(i) ? c.getOrDefault(origen.get(i), "") : "";
            if (NUMERICAS.contains(i)) v = Long.toString((long) dbl(v));
            else if (LOGICAS.contains(i)) v = "false";
            f.put("tmpCli" + i, v);
        }
        return f;
    }

    private void cifExiTera(Req r, Resp o) throws IOException {
        String cif = r.campo("pcCIF");
        for (Map<String, String> c : clientes(r.entero("piEmp"), r.entero("piDel"), datos()))
            if (!cif.isEmpty() && cif.equalsIgnoreCase(c.getOrDefault("tmpcNWCif", "").trim())) {
                o.add("pcCodigo", c.get("tmpcCli")).add("pcCif", cif).add("pcNombre", c.getOrDefault("tmpcNWNomFis", ""));
                return;
            }
        o.add("pcCodigo", "no existe").add("pcCif", cif).add("pcNombre", "");
    }

    private void clase(Req r, Resp o) throws IOException {
        Path f = zona("clases", r.entero("piEmp"), r.entero("piDel")).resolve("clases.properties");
        Properties p = carga(f);
        String k = r.campo("pcTipo") + "|" + norm(r.campo("pcCodigo")) + "|" + r.entero("piDE") + "|" + r.campo("pcClase");
        if (p.containsKey(k)) {
            o.add("piResultado", 0);
            return;
        }
        p.setProperty(k, LocalDateTime.now().toString());
        guarda(p, f);
        o.add("piResultado", 1);
    }

    /** The class linked last to a client through pWSClase, or null. */
    private String ultimaClase(int emp, int del, String cli, int de) throws IOException {
        Properties p = carga(zona("clases", emp, del).resolve("clases.properties"));
        String pre = "CLI|" + norm(cli) + "|" + de + "|", clase = null, cuando = "";
        for (String k : p.stringPropertyNames())
            if (k.startsWith(pre) && p.getProperty(k).compareTo(cuando) >= 0) {
                clase = k.substring(pre.length());
                cuando = p.getProperty(k);
            }
        return clase;
    }

    private void grabaMail(Req r, Resp o) throws IOException {
        String mail = r.campo("pcAltaEmail");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fallo("Client", "Correo no valido: " + mail);
        Path f = zona("correos", r.entero("piEmp"), r.entero("piDel")).resolve("correos.properties");
        Properties p = carga(f);
        p.setProperty(norm(r.campo("pcCli")) + "|" + r.entero("piDE"), mail);
        guarda(p, f);
        o.add("pcResultado", "OK");
    }

    /** The acknowledgement is queued as a text file in dataDir/buzon (this stand-in sends no mail). */
    private void acuseDivilo(Req r, Resp o) throws IOException {
        int emp = r.entero("piEmp"), del = r.entero("piDel"), de = r.entero("piDE");
        String cli = r.campo("pcCli"), oper = r.campo("pcOperID"), mail = r.campo("pcCorreo");
        if (mail.isEmpty()) mail = carga(zona("correos", emp, del).resolve("correos.properties"))
                .getProperty(norm(cli) + "|" + de, "");
        if (mail.isEmpty()) {
            o.add("pcResultado", "ERROR: el cliente " + cli.trim() + " no tiene correo electronico");
            return;
        }
        Path b = dir.resolve("buzon");
        Files.createDirectories(b);
        String ahora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
        Files.writeString(b.resolve(ahora + "_" + oper.replaceAll("[^A-Za-z0-9]", "_") + ".txt"),
                "Para: " + mail + "\nAsunto: Acuse de recibo de la operacion " + oper + "\nComercio: "
                + r.campo("pcCommerceNumber") + "\nEmpresa: " + emp + " Delegacion: " + del
                + "\nCliente: " + cli.trim() + " DE: " + de + "\n", UTF_8);
        o.add("pcResultado", "Acuse de recibo de la operacion " + oper + " enviado a " + mail);
    }

    private void tokenDivilo(Req r, Resp o) throws IOException {
        String comercio = r.campo("pcCommerceNumber");
        if (!Arrays.asList(datos().valor("divilo.comercios", "").split("\\s*,\\s*")).contains(comercio))
            throw new Fallo("Client", "Comercio Divilo no registrado: " + comercio);
        Path f = dir.resolve("tokens.properties");
        Properties p = carga(f);
        String token = UUID.randomUUID().toString().replace("-", "");
        p.setProperty(comercio + "|" + r.campo("pcDeviceID") + "|" + r.campo("pcUserID"), token + "|" + LocalDateTime.now());
        guarda(p, f);
        o.add("pcToken", token);
    }

    // ---------------------------------------------------------------- surveys

    private String claveEncuesta(Req r) {
        return r.entero("piEnlace") + "|" + r.campo("pcCanal") + "|" + r.campo("pcSegmento") + "|" + norm(r.campo("pcCliente")) + "|" + r.entero("piDE") + "|";
    }

    private Path ficheroEncuestas(Req r) {
        return zona("encuestas", r.entero("piEmp"), r.entero("piDel")).resolve("respuestas.properties");
    }

    private void existeEncuesta(Req r, Resp o) throws IOException {
        String k = claveEncuesta(r);
        boolean hay = carga(ficheroEncuestas(r)).stringPropertyNames().stream().anyMatch(s -> s.startsWith(k));
        o.add("pcRespuesta", hay ? "EXISTE" : "NO EXISTE");
    }

    private void grabaEncuesta(Req r, Resp o) throws IOException {
        if (r.campo("pcCodigo").isEmpty()) throw new Fallo("Client", "Falta el codigo de la pregunta");
        Properties p = carga(ficheroEncuestas(r));
        p.setProperty(claveEncuesta(r) + r.campo("pcCodigo"), r.campo("pcTipo") + "|" + r.campo("pcRespu"));
        guarda(p, ficheroEncuestas(r));
        o.add("pcResultado", "OK");
    }

    private void leeRespuestas(Req r, Resp o) throws IOException {
        Properties p = carga(ficheroEncuestas(r));
        String k = claveEncuesta(r);
        StringJoiner j = new StringJoiner("#");
        new TreeSet<>(p.stringPropertyNames()).stream().filter(s -> s.startsWith(k)).forEach(s -> {
            String v = p.getProperty(s);
            j.add(s.substring(k.length()) + "|" + v.substring(v.indexOf('|') + 1));
        });
        o.add("pcRespuestas", j.length() == 0 ? "VACIO" : j.toString());
    }

    /** A client's stored answer to one question (any channel/segment), or null. */
    private String respuesta(int emp, int del, String cli, int de, String codigo) throws IOException {
        Properties p = carga(zona("encuestas", emp, del).resolve("respuestas.properties"));
        for (String k : p.stringPropertyNames()) {
            String[] c = k.split("\\|", -1);
            if (c.length == 6 && c[3].equals(norm(cli)) && c[4].equals("" + de) && c[5].equals(codigo)) {
                String v = p.getProperty(k);
                return v.substring(v.indexOf('|') + 1).trim();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- files and clock

    private void recibeFichero(Req r, Resp o) throws IOException {
        Path base = dir.resolve("ficheros").toAbsolutePath().normalize();
        String ruta = r.campo("pcRutaFichero").replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceFirst("^/+", "");
        Path p = base.resolve(ruta).resolve(r.campo("pcNombreFichero")).normalize();
        if (!p.startsWith(base) || p.equals(base) || r.campo("pcNombreFichero").isEmpty())
            throw new Fallo("Client", "Ruta de fichero no permitida: " + ruta + r.campo("pcNombreFichero"));
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(r.campo("pcFichero"));
        } catch (IllegalArgumentException e) {
            throw new Fallo("Client", "pcFichero no es Base64: " + e.getMessage());
        }
        if (b.length == 0) throw new Fallo("Client", "Fichero vacio: " + p.getFileName());
        Files.createDirectories(p.getParent());
        Files.write(p, b);
        o.add("pcResultado", "OK");
    }

    private void comprobarHora(Req r, Resp o) throws IOException {
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(r.campo("pcHoraT"), HORA);
        } catch (DateTimeException e) {
            throw new Fallo("Client", "pcHoraT no valida: " + r.campo("pcHoraT"));
        }
        LocalDateTime ahora = LocalDateTime.now();
        long dif = Math.abs(Duration.between(t, ahora).getSeconds());
        long tol = 60 * Long.parseLong(datos().valor("hora.toleranciaMinutos", "5"));
        o.add("pcRes", dif <= tol ? "OK" : "HORA INCORRECTA. Hora del servidor: " + ahora.format(HORA));
    }

    // ---------------------------------------------------------------- documents

    /** A document kept in dataDir/docs/<emp>_<del>/<eje>_<ser>_<cen>_<ter>_<num>.xml. */
    static final class Documento {
        final Map<String, String> cab = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> tablas = new LinkedHashMap<>();

        Documento() {
            for (String t : TABLAS_DOC) tablas.put(t, new ArrayList<>());
        }

        static Documento lee(Path p) throws Exception {
            Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(p.toFile()).getDocumentElement();
            Documento d = new Documento();
            NamedNodeMap at = raiz.getAttributes();
            for (int i = 0; i < at.getLength(); i++) d.cab.put(at.item(i).getNodeName(), at.item(i).getNodeValue());
            for (Element t : hijos(raiz)) {
                List<Map<String, String>> l = d.tablas.computeIfAbsent(nombre(t), k -> new ArrayList<>());
                for (Element f : hijos(t)) l.add(fila(f));
            }
            return d;
        }

        void guarda(Path p) throws Exception {
            Document x = nuevo();
            Element raiz = x.createElement("documento");
            x.appendChild(raiz);
            cab.forEach(raiz::setAttribute);
            tablas.forEach((n, filas) -> raiz.appendChild(tabla(x, n, filas)));
            Files.createDirectories(p.getParent());
            Files.write(p, xml(x));
        }

        String id() {
            return cab.get("ser") + "/" + cab.get("cen") + "/" + cab.get("ter") + "/" + cab.get("num") + " (" + cab.get("eje") + ")";
        }

        /** Sales lines (tmpDOC rows with line > 0). */
        List<Map<String, String>> lineasVta() {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> f : tablas.get("tmpDOC")) if (dbl(f.get("tmpiDOCLinea")) > 0) l.add(f);
            return l;
        }
    }

    private Path rutaDoc(int emp, int del, long eje, String ser, long cen, long ter, long num) {
        return zona("docs", emp, del).resolve(eje + "_" + URLEncoder.encode(ser.trim(), UTF_8) + "_" + cen + "_" + ter + "_" + num + ".xml");
    }

    private Path rutaDoc(Req r, String campoNum) {
        return rutaDoc(r.entero("piEmp"), r.entero("piDel"), r.largo("piEje"), r.texto("pcSer"), r.largo("piCen"), r.largo("piTer"), r.largo(campoNum));
    }

    /** Stored documents of one company (del null = every delegation). */
    private List<Documento> documentos(int emp, Integer del) throws Exception {
        List<Documento> l = new ArrayList<>();
        for (Path z : ficheros(dir.resolve("docs"), del == null ? emp + "_*" : emp + "_" + del))
            for (Path p : ficheros(z, "*.xml")) l.add(Documento.lee(p));
        return l;
    }

    private void recibeDocu(Req r, Resp o) throws Exception {
        int emp = r.entero("piEmp"), del = r.entero("piDel");
        boolean modifica = r.largo("pdDoc") != 0;
        Datos d = datos();
        Map<Path, Documento> docs = new LinkedHashMap<>();
        for (String t : TABLAS_DOC) {
            String x = t.substring(3);
            for (Map<String, String> f : r.tabla(t)) {
                long eje = (long) dbl(f.get("tmpi" + x + "Eje")), cen = (long) dbl(f.get("tmpi" + x + "Cen"));
                long ter = (long) dbl(f.get("tmpi" + x + "Ter")), num = (long) dbl(f.get("tmpd" + x + "Doc"));
                String ser = f.getOrDefault("tmpc" + x + "Ser", "").trim();
                Documento doc = docs.computeIfAbsent(rutaDoc(emp, del, eje, ser, cen, ter, num), k -> {
                    Documento n = new Documento();
                    n.cab.putAll(Map.of("emp", "" + emp, "del", "" + del, "eje", "" + eje, "ser", ser,
                            "cen", "" + cen, "ter", "" + ter, "num", "" + num));
                    return n;
                });
                doc.tablas.get(t).add(f);
            }
        }
        List<Map<String, String>> errores = new ArrayList<>();
        if (docs.isEmpty()) errores.add(error(1, "DOCUMENTO SIN REGISTROS"));
        for (Map.Entry<Path, Documento> e : docs.entrySet()) {
            Documento doc = e.getValue();
            Map<String, String> cab = doc.tablas.get("tmpDOC").stream()
                    .filter(f -> dbl(f.get("tmpiDOCLinea")) == 0).findFirst().orElse(null);
            boolean existe = Files.exists(e.getKey());
            if (cab == null) errores.add(error(1, "DOCUMENTO " + doc.id() + " SIN CABECERA"));
            else if (!modifica && existe) errores.add(error(2, "DOCUMENTO " + doc.id() + " YA RECIBIDO"));
            else if (modifica && !existe) errores.add(error(3, "DOCUMENTO " + doc.id() + " NO EXISTE PARA MODIFICAR"));
            else {
                String reg = cab.getOrDefault("tmpcDOCRegistro", "");
                doc.cab.put("cliente", cab.getOrDefault("tmpcDOCCodigo", "").trim());
                doc.cab.put("de", campo(d, reg, "registro.cab.de"));
                doc.cab.put("total", campo(d, reg, "registro.cab.total"));
                doc.cab.put("fecha", existe ? Documento.lee(e.getKey()).cab.get("fecha") : LocalDate.now().toString());
                doc.cab.put("regGen", r.texto("pcRegGen"));
            }
        }
        if (!errores.isEmpty()) {
            o.add("plResultado", false).tabla("tmpERR", errores);
            return;
        }
        for (Map.Entry<Path, Documento> e : docs.entrySet()) e.getValue().guarda(e.getKey());
        o.add("plResultado", true).tabla("tmpERR", List.of());
    }

    static Map<String, String> error(int cod, String msg) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("tmpiCodErr", "" + cod);
        m.put("tmpcMensaje", msg);
        return m;
    }

    private Documento docPedido(Req r, String campoNum) throws Exception {
        Path p = rutaDoc(r, campoNum);
        return Files.exists(p) ? Documento.lee(p) : null;
    }

    private void leeDoc(Req r, Resp o) throws Exception {
        Documento doc = docPedido(r, "pdDoc");
        if (doc == null) throw new Fallo("Server", "Documento no encontrado: " + r.campo("pcSer") + "/" + r.campo("piCen") + "/" + r.campo("piTer") + "/" + r.campo("pdDoc"));
        Datos d = datos();
        List<Map<String, String>> lineas = new ArrayList<>();
        for (Map<String, String> f : doc.lineasVta()) {
            String reg = f.getOrDefault("tmpcDOCRegistro", "");
            Map<String, String> l = new LinkedHashMap<>();
            for (String n : LIN_VTA) l.put(n, n.startsWith("tmpc") ? "" : n.startsWith("tmpl") ? "false" : "0");
            l.putAll(fila("tmpiLin", f.get("tmpiDOCLinea"), "tmpiSubL", f.get("tmpiDOCSubLinea"), "tmpcArt", f.get("tmpcDOCCodigo"),
                    "tmpiPrs", campo(d, reg, "registro.lin.prs"), "tmpdCan", campo(d, reg, "registro.lin.cantidad"),
                    "tmpdPre", campo(d, reg, "registro.lin.precio"), "tmpdDto", campo(d, reg, "registro.lin.dto"),
                    "tmpcTipDto", campo(d, reg, "registro.lin.tipdto"), "tmpcDes", campo(d, reg, "registro.lin.des")));
            lineas.add(l);
        }
        o.tabla("tmpLinVta", lineas).tabla("tmpLVTRZ", doc.tablas.get("tmpTRZ")).tabla("tmpLinEnv", doc.tablas.get("tmpLEV"));
    }

    /** The fields of a tmpLinVta row (the app's WSLineaVta); those the stored record lacks go blank. */
    static final String[] LIN_VTA = {"tmpiLin", "tmpiSubL", "tmpiPrs", "tmpiUni", "tmpiProm", "tmpiOfeTip", "tmpiPrETip",
            "tmpiCoeTip", "tmpcArt", "tmpcDes", "tmpcDes1", "tmpcTip", "tmpcRecu", "tmpcTipDto", "tmpcClaveLP", "tmpcOfeCla",
            "tmpcPrECla", "tmpcClasesArt", "tmpcClaveAP", "tmpcPrERefeEsta", "tmpcProvision", "tmpcDepoExc", "tmpdLog", "tmpdCan",
            "tmpdPre", "tmpdDto", "tmpdMulT", "tmpdUCom", "tmpdULog", "tmpdULoB", "tmpdCAlB", "tmpdUAlm", "tmpdPrEEXterna",
            "tmpdPrEVal", "tmplTrz", "tmplReserva"};

    /** 0 marked for modification, 1 not on the server, 3 already being modified. */
    private void marcaMod(Req r, Resp o) throws Exception {
        Path p = rutaDoc(r, "pdDoc");
        if (!Files.exists(p)) {
            o.add("piResultado", 1);
            return;
        }
        Documento doc = Documento.lee(p);
        if (doc.cab.containsKey("marca")) {
            o.add("piResultado", 3);
            return;
        }
        doc.cab.put("marca", LocalDateTime.now().toString());
        doc.guarda(p);
        o.add("piResultado", 0);
    }

    /** Quantity and amount per article|presentation over the documents' sales lines. */
    static Map<String, double[]> sumaLineas(List<Documento> docs, Datos d) {
        Map<String, double[]> m = new TreeMap<>();
        for (Documento doc : docs)
            for (Map<String, String> f : doc.lineasVta()) {
                String reg = f.getOrDefault("tmpcDOCRegistro", "");
                double[] v = m.computeIfAbsent(f.getOrDefault("tmpcDOCCodigo", "").trim() + "|" + campo(d, reg, "registro.lin.prs"), k -> new double[2]);
                v[0] += dbl(campo(d, reg, "registro.lin.cantidad"));
                v[1] += dbl(campo(d, reg, "registro.lin.importe"));
            }
        return m;
    }

    /** Ordered quantity of the order (pdDoc 0: of every stored document) against warehouse stock. */
    private void comprobarExiPed(Req r, Resp o) throws Exception {
        Datos d = datos();
        List<Documento> docs;
        if (r.largo("pdDoc") == 0) docs = documentos(r.entero("piEmp"), r.entero("piDel"));
        else docs = Optional.ofNullable(docPedido(r, "pdDoc")).map(List::of).orElse(List.of());
        List<Map<String, String>> filas = new ArrayList<>();
        for (Map.Entry<String, double[]> e : sumaLineas(docs, d).entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            double exi = 0;
            for (Map<String, String> s : d.filas("stock", "tmpiAlma", r.campo("piAlma"), "tmpcArt", k[0], "tmpiPrs", k[1]))
                exi += dbl(s.get("tmpdExi")) - dbl(s.get("tmpdRes"));
            filas.add(fila("tmpcArt", k[0], "tmpcPrs", k[1], "tmpdCanPed", num(e.getValue()[0]), "tmpdExi", num(exi)));
        }
        o.tabla("tmpExi", filas);
    }

    /** Stock of one article in a warehouse range; pending sales (EPDV) from the stored documents. */
    private void leeExistencias(Req r, Resp o) throws Exception {
        Datos d = datos();
        String art = r.campo("lcArticulo"), prs = r.campo("liPre");
        long de = r.largo("liDeAlma"), ha = r.largo("liHaAlma");
        double exi = 0, res = 0, epdc = 0, tras = 0, dep = 0, uds = 1;
        for (Map<String, String> s : d.filas("stock", "tmpcArt", art, "tmpiPrs", prs)) {
            long a = (long) dbl(s.get("tmpiAlma"));
            if (a < de || a > ha) continue;
            exi += dbl(s.get("tmpdExi"));
            res += dbl(s.get("tmpdRes"));
            epdc += dbl(s.get("tmpdEPDC"));
            tras += dbl(s.get("tmpdTras"));
            dep += dbl(s.get("tmpdDep"));
            uds = Math.max(1, dbl(s.get("tmpiUds")));
        }
        double[] v = sumaLineas(documentos(r.entero("liEmpre"), null), d).getOrDefault(art + "|" + prs, new double[2]);
        double epdv = v[0];
        double[][] pares = {{exi}, {exi - res}, {exi - res + epdc - epdv}, {epdc}, {epdv}, {tras}};
        String[] nombres = {"Exi", "ExiD", "ExiF", "EPDC", "EPDV", "Tras"};
        for (int i = 0; i < pares.length; i++)
            o.add("lc" + nombres[i], cajas(pares[i][0])).add("lc" + nombres[i] + "Und", Math.round(pares[i][0] * uds));
        o.add("lcEDep", cajas(dep)).add("lcExiRes", cajas(res)).add("lcExiResUnd", Math.round(res * uds));
    }

    /** Stored documents of a client between two dates (either may be blank). */
    private List<Documento> docsCliente(Req r, String campoCli) throws Exception {
        return docsCliente(r, campoCli, fecha(r.campo("pcDeFea")), fecha(r.campo("pcHaFea")));
    }

    private List<Documento> docsCliente(Req r, String campoCli, LocalDate desde, LocalDate hasta) throws Exception {
        String de = r.campo("piDE");
        List<Documento> l = new ArrayList<>();
        for (Documento doc : documentos(r.entero("piEmp"), r.entero("piDel"))) {
            LocalDate f = LocalDate.parse(doc.cab.get("fecha"));
            if (igual(doc.cab.get("cliente"), r.campo(campoCli)) && (doc.cab.get("de").isEmpty() || igual(doc.cab.get("de"), de))
                    && (desde == null || !f.isBefore(desde)) && (hasta == null || !f.isAfter(hasta))) l.add(doc);
        }
        return l;
    }

    private void histConsumos(Req r, Resp o) throws Exception {
        Datos d = datos();
        List<Map<String, String>> filas = new ArrayList<>();
        for (Map.Entry<String, double[]> e : sumaLineas(docsCliente(r, "pcCli"), d).entrySet()) {
            String[] k = e.getKey().split("\\|", -1);
            Map<String, String> s = d.fila("stock", "tmpcArt", k[0], "tmpiPrs", k[1]);
            double uds = s == null ? 1 : Math.max(1, dbl(s.get("tmpiUds")));
            filas.add(fila("tmpcFeCad", "", "tmpcFeFab", "", "tmpcNextV", "", "tmpcGenAv", "", "tmpcGruAv", "",
                    "tmplCadu", "false", "tmpcVida", "", "tmpcArt", k[0], "tmpcPrs", k[1],
                    "tmpcNom", s == null ? "" : s.get("tmpcNom"), "tmpcNom1", "", "tmpcNom2", "",
                    "tmpcUnd", num(Math.round(e.getValue()[0] * uds)), "tmpcCanti", num(e.getValue()[0]),
                    "tmpcImpor", num(e.getValue()[1]), "tmpcLot", "", "tmpcCon", "", "tmpcCom", "", "tmpcLog", "", "tmpcAlm", ""));
        }
        o.tabla("tmpEstCli", filas);
    }

    private void histFacturas(Req r, Resp o) throws Exception {
        List<Map<String, String>> filas = new ArrayList<>();
        for (Documento doc : docsCliente(r, "pcCli")) {
            Map<String, String> c = doc.cab;
            filas.add(fila("tmpcNum", c.get("ser") + "/" + c.get("num"), "tmpcFea", LocalDate.parse(c.get("fecha")).format(DMY),
                    "tmpcSer", c.get("ser"), "tmpdImp", num(dbl(c.get("total"))), "tmpdNum", c.get("num"),
                    "tmpiEje", c.get("eje"), "tmpiTer", c.get("ter"), "tmpiCen", c.get("cen")));
        }
        o.tabla("tmpFac", filas);
    }

    static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto",
        "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * A client's sales (document totals) per month of this year and last, MM being last year's current
     * month up to today's day; gifts are the free lines (quantity without amount) in units. The stored
     * records carry no promotion kind or key, so gifts count as internal promotions in the totals row.
     */
    private void ventasRegalos(Req r, Resp o) throws Exception {
        Datos d = datos();
        LocalDate hoy = LocalDate.now();
        double[][] v = new double[4][13];
        List<Documento> docs = docsCliente(r, "pcCli", LocalDate.of(hoy.getYear() - 1, 1, 1), LocalDate.of(hoy.getYear(), 12, 31));
        for (Documento doc : docs) {
            LocalDate f = LocalDate.parse(doc.cab.get("fecha"));
            int ant = hoy.getYear() - f.getYear(), m = f.getMonthValue() - 1;
            double regalo = 0;
            for (Map<String, String> l : doc.lineasVta()) {
                String reg = l.getOrDefault("tmpcDOCRegistro", "");
                if (dbl(campo(d, reg, "registro.lin.importe")) == 0) regalo += dbl(campo(d, reg, "registro.lin.cantidad"));
            }
            boolean mm = ant == 1 && m == hoy.getMonthValue() - 1 && f.getDayOfMonth() <= hoy.getDayOfMonth();
            for (int i = 0; i < 2; i++) {
                double x = i == 0 ? dbl(doc.cab.get("total")) : regalo;
                v[2 * i + ant][m] += x;
                if (mm) v[2 * i + 1][12] += x;
            }
        }
        Map<String, String> ven = new LinkedHashMap<>(), reg = fila("tmpcKey", "", "tmpcNom", "");
        meses(ven, "V", v[0], v[1]);
        meses(reg, "PI", v[2], v[3]);
        meses(reg, "PE", new double[13], new double[13]);
        o.tabla("tmpVentas", docs.isEmpty() ? List.of() : List.of(ven)).tabla("tmpRegalos", docs.isEmpty() ? List.of() : List.of(reg));
    }

    /** tmpd<p><month> of this year and tmpdAnt<p><month> of last year, and tmpdAnt<p>MM. */
    static void meses(Map<String, String> f, String p, double[] act, double[] ant) {
        for (int m = 0; m < 12; m++) f.put("tmpd" + p + MESES[m], num(act[m]));
        for (int m = 0; m < 13; m++) f.put("tmpdAnt" + p + (m < 12 ? MESES[m] : "MM"), num(ant[m]));
    }

    /** TicketBAI identifier and QR for a stored invoice; kept in the document once made. */
    private void tbai(Req r, Resp o) throws Exception {
        Path p = rutaDoc(r, "pdNum");
        if (!Files.exists(p)) throw new Fallo("Server", "Factura no recibida: " + r.campo("pcSer") + "/" + r.campo("pdNum"));
        Documento doc = Documento.lee(p);
        if (!doc.cab.containsKey("tbai")) {
            Datos d = datos();
            String firma = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(p)));
            String id = "TBAI-" + d.valor("tbai.nif", "") + "-" + LocalDate.parse(doc.cab.get("fecha")).format(DateTimeFormatter.ofPattern("ddMMyy"))
                    + "-" + firma.substring(0, 13) + "-";
            id += String.format("%03d", crc8(id));
            doc.cab.put("tbai", id);
            doc.cab.put("tbaiQR", d.valor("tbai.url", "") + "?id=" + URLEncoder.encode(id, UTF_8) + "&s=" + URLEncoder.encode(doc.cab.get("ser"), UTF_8) + "&nf=" + doc.cab.get("num")
                    + "&i=" + num(dbl(doc.cab.get("total"))) + "&cr=" + id.substring(id.length() - 3));
            doc.guarda(p);
        }
        o.add("pcRes", doc.cab.get("tbai")).add("pcQR", doc.cab.get("tbaiQR"));
    }

    static int crc8(String s) {
        int c = 0;
        for (byte b : s.getBytes(UTF_8)) {
            c ^= b & 0xff;
            for (int i = 0; i < 8; i++) c = ((c & 0x80) != 0 ? (c << 1) ^ 0x07 : c << 1) & 0xff;
        }
        return c;
    }

    // ---------------------------------------------------------------- data-file answers

    private void pendCobro(Req r, Resp o) throws IOException {
        String doc = r.campo("pcDoc");
        List<Map<String, String>> l = datos().filas("tmpCob", "tmpiEmp", r.campo("piEmp"), "tmpiDel", r.campo("piDel"),
                "tmpcCli", r.campo("pcCli"), "tmpcDocum", doc.isEmpty() ? null : doc);
        o.tabla("tmpCob", l).add("pcResultado", l.isEmpty() ? "SIN PENDIENTES" : "OK");
    }

    /** Files in dataDir/imagenes/<emp>_<del>/<client>/, as "BASE64|NAME@…". */
    private void imagenes(Req r, Resp o) throws IOException {
        StringJoiner j = new StringJoiner("@");
        for (Path p : ficheros(zona("imagenes", r.entero("piEmpre"), r.entero("piDeleg")).resolve(norm(r.campo("pcCodCli"))), "*")) {
            String n = p.getFileName().toString();
            if (Files.isRegularFile(p) && !n.contains("|") && !n.contains("@"))
                j.add(Base64.getEncoder().encodeToString(Files.readAllBytes(p)) + "|" + n);
        }
        o.add("piResultado", 0).add("pcMensaje", "").add("pcImagenes", j.toString());
    }

    private void leePlan(Req r, Resp o) throws IOException {
        Datos d = datos();
        String rut = r.campo("piRut");
        for (String t : new String[] {"tmpMES", "tmpMESP", "tmpSEM", "tmpSEMP", "tmpObjRut", "tmpRES"})
            o.tabla(t, d.filas(t, "tmpiEmp", r.campo("piEmp"), "tmpiDel", r.campo("piDel"),
                    "tmpcRuta", rut, "tmpcSRuta", rut, "tmpcRut", rut, "tmpiRut", rut));
    }

    private void leePlanCliente(Req r, Resp o) throws Exception {
        Datos d = datos();
        int emp = r.entero("piEmp"), del = r.entero("piDel"), de = r.entero("piDE");
        String cli = r.campo("pcCli");
        Map<String, String> pc = Optional.ofNullable(d.fila("plancli", "tmpcCli", cli, "tmpiDE", "" + de)).orElse(Map.of());
        String clusterB = pc.getOrDefault("pcClusterB", "NO ASIGNADO"), clusterF = pc.getOrDefault("pcClusterF", "NO ASIGNADO");
        String segmento = pc.getOrDefault("pcSegmento", "");
        String[] resp = new String[3];
        for (int i = 0; i < 3; i++) resp[i] = respuesta(emp, del, cli, de, d.valor("encuesta.resp" + (i + 1), "-"));
        boolean ninguna = resp[0] == null && resp[1] == null && resp[2] == null;
        LocalDate ultimo = null;
        for (Documento doc : documentos(emp, del))
            if (igual(doc.cab.get("cliente"), cli) && (ultimo == null || LocalDate.parse(doc.cab.get("fecha")).isAfter(ultimo)))
                ultimo = LocalDate.parse(doc.cab.get("fecha"));
        String clase = ultimaClase(emp, del, cli, de);
        o.tabla("tmpCli", d.filas("tmpCli", "tmpcCli", cli, "tmpiDE", "" + de))
                .tabla("tmpSku", d.filas("tmpSku", "tmpcSegmento", segmento))
                .add("pcPepsiconnect", pc.getOrDefault("pcPepsiconnect", "SIN CONECTAR"))
                .add("pcFechaPedPep", pc.getOrDefault("pcFechaPedPep", "SIN FECHA"))
                .add("pcFechaPed", ultimo == null ? "SIN FECHA" : ultimo.format(DMY))
                .add("pcClusterB", clusterB).add("pcClusterF", clusterF).add("pcSegmento", segmento)
                .add("pcResp1", ninguna ? "SIN RESPUESTA" : resp[0] == null ? "NO" : resp[0])
                .add("pcResp2", ninguna ? "SIN RESPUESTA" : Long.toString((long) dbl(resp[1])))
                .add("pcResp3", ninguna ? "SIN RESPUESTA" : Long.toString((long) dbl(resp[2])))
                .add("pcClase", clase != null ? clase : pc.getOrDefault("pcClase", ""))
                .add("plContado", Boolean.parseBoolean(pc.getOrDefault("plContado", "false")))
                .tabla("tmpClusterB", d.filas("tmpClusterB", "tmpcCluster", clusterB))
                .tabla("tmpClusterF", d.filas("tmpClusterF", "tmpcCluster", clusterF));
    }

    private void kpi(Req r, Resp o) throws IOException {
        o.tabla("tmpMsj", datos().filas("tmpMsj", "tmpiEmp", r.campo("piEmp"), "tmpiDel", r.campo("piDel"), "tmpcCli", r.campo("pcCli"), "tmpiDE", r.campo("piDE")));
    }

    /** Option 1: the client's notifications in force today (rows read by position 2-15). */
    private void notificaciones(Req r, Resp o) throws IOException {
        List<Map<String, String>> l = new ArrayList<>();
        if (r.entero("piOpcion") == 1) {
            LocalDate hoy = LocalDate.now();
            for (Map<String, String> f : datos().filas("notificaciones", "tmpiEmp", r.campo("piEmp"), "tmpiDel", r.campo("piDel"),
                    "tmpcCliente", r.campo("pcCliente"), "tmpiDE", r.campo("pcDE"))) {
                LocalDate desde = fecha(f.getOrDefault("tmpcDesde", "")), hasta = fecha(f.getOrDefault("tmpcHasta", ""));
                if ((desde == null || !hoy.isBefore(desde)) && (hasta == null || !hoy.isAfter(hasta))) l.add(f);
            }
        }
        o.add("pcMensaje", "").tabla("tmpNot", l);
    }

    // ---------------------------------------------------------------- data file

    /** backoffice-datos.txt: [param] key=value lines, and [table] sections: a '|' header, then rows. */
    static final class Datos {
        final Map<String, String> param = new HashMap<>();
        final Map<String, List<Map<String, String>>> tablas = new HashMap<>();

        String valor(String k, String def) {
            return param.getOrDefault(k, def);
        }

        /** Rows matching the column/value pairs; a pair applies only where the row has that column. */
        List<Map<String, String>> filas(String tabla, String... filtro) {
            List<Map<String, String>> l = new ArrayList<>();
            siguiente:
            for (Map<String, String> f : tablas.getOrDefault(tabla, List.of())) {
                for (int i = 0; i < filtro.length; i += 2)
                    if (filtro[i + 1] != null && f.containsKey(filtro[i]) && !igual(f.get(filtro[i]), filtro[i + 1])) continue siguiente;
                l.add(f);
            }
            return l;
        }

        Map<String, String> fila(String tabla, String... filtro) {
            List<Map<String, String>> l = filas(tabla, filtro);
            return l.isEmpty() ? null : l.get(0);
        }
    }

    private Datos datos() throws IOException {
        Datos d = new Datos();
        if (!Files.exists(datos)) return d;
        String sec = null;
        String[] cols = null;
        for (String linea : Files.readAllLines(datos, UTF_8)) {
            String t = linea.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                sec = t.substring(1, t.length() - 1).trim();
                cols = null;
            } else if ("param".equals(sec)) {
                int i = t.indexOf('=');
                if (i > 0) d.param.put(t.substring(0, i).trim(), t.substring(i + 1).trim());
            } else if (sec != null) {
                String[] v = t.split("\\|", -1);
                if (cols == null) {
                    cols = v;
                    d.tablas.put(sec, new ArrayList<>());
                    continue;
                }
                Map<String, String> f = new LinkedHashMap<>();
                for (int i = 0; i < cols.length; i++) f.put(cols[i].trim(), i < v.length ? v[i].trim() : "");
                d.tablas.get(sec).add(f);
            }
        }
        return d;
    }

    /** Field of the app's record string (tmpc…Registro) at the position the data file declares. */
    static String campo(Datos d, String reg, String clave) {
        String pos = d.param.get(clave);
        if (pos == null || reg == null) return "";
        String[] v = reg.split(Pattern.quote(d.valor("registro.separador", "|")), -1);
        int i = Integer.parseInt(pos);
        return i < v.length ? v[i].trim() : "";
    }

    // ---------------------------------------------------------------- helpers

    private Path zona(String tipo, int emp, int del) {
        return dir.resolve(tipo).resolve(emp + "_" + del);
    }

    static List<Path> ficheros(Path d, String glob) throws IOException {
        List<Path> l = new ArrayList<>();
        if (Files.isDirectory(d)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(d, glob)) {
            ds.forEach(l::add);
        }
        Collections.sort(l);
        return l;
    }

    static Properties carga(Path p) throws IOException {
        Properties pr = new Properties();
        if (Files.exists(p)) try (Reader rd = Files.newBufferedReader(p, UTF_8)) {
            pr.load(rd);
        }
        return pr;
    }

    static void guarda(Properties pr, Path p) throws IOException {
        Files.createDirectories(p.getParent());
        try (Writer w = Files.newBufferedWriter(p, UTF_8)) {
            pr.store(w, null);
        }
    }

    static Document nuevo() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            return f.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] xml(Document d) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            t.transform(new DOMSource(d), new StreamResult(b));
        } catch (javax.xml.transform.TransformerException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    /** <n><nRow><field>value</field>…</nRow>…</n>; empty values as empty elements. */
    static Element tabla(Document d, String n, List<Map<String, String>> filas) {
        Element t = d.createElement(n);
        for (Map<String, String> f : filas) {
            Element row = (Element) t.appendChild(d.createElement(n + "Row"));
            f.forEach((k, v) -> row.appendChild(d.createElement(k)).setTextContent(v == null ? "" : v));
        }
        return t;
    }

    static List<Element> hijos(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static String nombre(Node n) {
        String s = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
        return s.substring(s.indexOf(':') + 1);
    }

    static Map<String, String> fila(Element row) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Element c : hijos(row)) m.put(nombre(c), c.getTextContent());
        return m;
    }

    static Map<String, String> fila(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Codes and numbers compared trimmed, without leading zeros, ignoring case. */
    static boolean igual(String a, String b) {
        return norm(a).equalsIgnoreCase(norm(b));
    }

    static String norm(String s) {
        return s == null ? "" : s.trim().replaceFirst("^0+(?=.)", "");
    }

    static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Plain number text (no exponent), parseable by Float.parseFloat. */
    static String num(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** Quantity as the stock screen shows it: two decimals with a comma ("0,00" is hidden there). */
    static String cajas(double v) {
        return String.format(Locale.ROOT, "%.2f", v).replace('.', ',');
    }

    static LocalDate fecha(String s) {
        for (String f : new String[] {"d/M/yyyy", "d-M-yyyy", "yyyy/M/d", "yyyy-M-d"})
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f));
            } catch (DateTimeException e) {
                // try the next pattern
            }
        return null;
    }
}
