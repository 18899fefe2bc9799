/*
 * Replacement server: stands in for the app's servers, which can't be had here. One program, three listeners
 * on this machine:
 * - 127.0.0.1:18081 TCP, the speed-test server (latency probe, register with a queue, download stream,
 *   result report, upload measurement, radio report);
 * - 127.0.0.1:18080 HTTP, the XML feeds (parameter, result tree, history, version, banners and their images,
 *   provider lists), the ranking feeds computed from the result reports kept by the TCP server, and the
 *   logging module's log API under /module/;
 * - 127.0.0.1:18082 UDP, an echo for the logging module's round-trip measurement.
 * Its data is in stubs/server/data/ (system property replacement.dataDir).
 * Run: java stubs/server/replacement/ReplacementServer.java (from the project root); tests: start() / stop().
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ReplacementServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080, SPEED_TEST_PORT = 18081, UDP_ECHO_PORT = 18082;
    /** The line this server sits behind; it also keeps speeds inside the int bps the app computes with. */
    static final long DOWN_BPS = 80_000_000L, UP_BPS = 40_000_000L;
    /** Measurements served at once; later registrations wait in the queue. */
    static final int MAX_ACTIVE = 4;
    /** Ms until the module's next log send, answered by the log API. */
    static final long SEND_LOG_TIME = 3_600_000L;
    /** Ranking feed type → mobile line kinds of the result report (1: 5G and 5G(LTE), 2: LTE, 3: Wi-Fi). */
    static final Map<String, Set<String>> TYPES = Map.of("1", Set.of("8", "9"), "2", Set.of("2"), "3", Set.of("6"));

    private static HttpServer http;
    private static ServerSocket speedTest;
    private static DatagramSocket echo;
    private static final List<Thread> listeners = new ArrayList<>();
    private static volatile String latestVersion = System.getProperty("replacement.latestVersion", "2.2.13");
    private static volatile boolean logApiFailing;
    private static final List<File> logs = new CopyOnWriteArrayList<>();
    private static final List<Report> reports = new CopyOnWriteArrayList<>();
    private static final List<Object> queue = new ArrayList<>();

    /** One measurement as the TCP server kept it: the result report, then its upload speed and radio report. */
    static final class Report {
        final long time = System.currentTimeMillis();
        final String xml, type, model, carrier;
        final long down;
        volatile long up;
        volatile String radio = "", ssid = "";

        Report(String xml) {
            this.xml = xml;
            type = tag(xml, "mobile_linekind", "id");
            model = tag(xml, "client", "model_name");
            carrier = tag(xml, "client", "carrier");
            down = number(tag(xml, "measure", "down"));
        }
    }

    private ReplacementServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server: HTTP " + HOST + ":" + HTTP_PORT + ", speed test TCP " + SPEED_TEST_PORT
                + ", UDP echo " + UDP_ECHO_PORT);
        Thread.currentThread().join();
    }

    /** Starts the three listeners; does nothing when they already run. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            InetAddress host = InetAddress.getByName(HOST);
            speedTest = new ServerSocket();
            speedTest.setReuseAddress(true);
            speedTest.setReceiveBufferSize(256 * 1024);
            speedTest.bind(new InetSocketAddress(host, SPEED_TEST_PORT));
            echo = new DatagramSocket(new InetSocketAddress(host, UDP_ECHO_PORT));
            http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
        http.createContext("/", ReplacementServer::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, false)));
        http.start();
        ServerSocket server = speedTest;
        listeners.add(daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> serveSpeedTest(socket), true);
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, true));
        DatagramSocket udp = echo;
        listeners.add(daemon(() -> {
            byte[] buffer = new byte[65535];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }, true));
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (speedTest != null) {
                speedTest.close();
            }
        } catch (IOException e) {
            // already closed
        }
        if (echo != null) {
            echo.close();
        }
        for (Thread listener : listeners) {
            try {
                listener.join(); // the ports are free once the blocked accept/receive has ended
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        listeners.clear();
        http = null;
        speedTest = null;
        echo = null;
    }

    public static void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Makes the log API answer HTTP 500 (true) or work again (false). */
    public static void setLogApiFailing(boolean failing) {
        logApiFailing = failing;
    }

    /** The log files received by send_log, oldest first. */
    public static List<File> receivedLogs() {
        return List.copyOf(logs);
    }

    /** The result report XMLs the speed-test server kept, oldest first. */
    public static List<String> resultReports() {
        return reports.stream().map(r -> r.xml).collect(Collectors.toList());
    }

    /** The radio report XMLs that followed them, oldest first. */
    public static List<String> radioReports() {
        return reports.stream().map(r -> r.radio).collect(Collectors.toList());
    }

    private static Thread daemon(Runnable runnable, boolean start) {
        Thread thread = new Thread(runnable, "replacement-server");
        thread.setDaemon(true);
        if (start) {
            thread.start();
        }
        return thread;
    }

    // ---- Speed-test TCP server: messages are int command, int length, payload; replies carry command | 0x80000000.

    private static void serveSpeedTest(Socket socket) {
        Object ticket = null;
        Report report = null;
        try (socket) {
            socket.setSoTimeout(30_000);
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                int command;
                try {
                    command = in.readInt();
                } catch (EOFException e) {
                    return;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                ByteBuffer args = ByteBuffer.wrap(body);
                switch (command) {
                    case 0x08: // latency probe
                        reply(out, command);
                        break;
                    case 0x01: // register: queue position, then status packets until it is 0
                        ticket = new Object();
                        register(out, ticket);
                        break;
                    case 0x05: // download: sz_recv, time_down, through_time, through_range
                        reply(out, command);
                        download(out, args.getInt(0), args.getInt(4));
                        break;
                    case 0x07: // result report
                        report = new Report(new String(body, UTF_8));
                        reports.add(report);
                        reply(out, command);
                        break;
                    case 0x03: // upload: sz_send, time_up, through_time, through_range, up_range, down_range
                        reply(out, command);
                        long bps = upload(in, out, args.getInt(8), args.getInt(16), args.getInt(20));
                        if (report != null) {
                            report.up = bps;
                        }
                        break;
                    case 0x10: // radio report
                        if (report != null) {
                            report.radio = new String(body, UTF_8);
                            report.ssid = tag(report.radio, "wifi_info", "ssid");
                        }
                        reply(out, command);
                        break;
                    default:
                        return;
                }
            }
        } catch (IOException | InterruptedException e) {
            // client gone or silent too long
        } finally {
            if (ticket != null) {
                synchronized (queue) {
                    queue.remove(ticket);
                    queue.notifyAll();
                }
            }
        }
    }

    private static void reply(DataOutputStream out, int command) throws IOException {
        out.writeInt(command | 0x80000000);
        out.writeInt(0);
        out.flush();
    }

    private static void register(DataOutputStream out, Object ticket) throws IOException, InterruptedException {
        int position;
        synchronized (queue) {
            queue.add(ticket);
            position = position(ticket);
        }
        byte[] key = new byte[16];
        ThreadLocalRandom.current().nextBytes(key);
        // One write: the header, the queue position, an unused int and the 16 key bytes.
        out.write(ByteBuffer.allocate(32).putInt(0x80000001).putInt(24).putInt(position).putInt(0).put(key).array());
        out.flush();
        while (true) {
            out.writeInt(0x80000002);
            out.writeInt(4);
            out.writeInt(position);
            out.flush();
            if (position <= 0) {
                return;
            }
            synchronized (queue) {
                queue.wait(1000);
                position = position(ticket);
            }
        }
    }

    private static int position(Object ticket) {
        return Math.max(0, queue.indexOf(ticket) - MAX_ACTIVE + 1);
    }

    /** Streams bytes without 0xFF for the given seconds, then one 0xFF that tells the client the end. */
    private static void download(DataOutputStream out, int chunkSize, int seconds) throws IOException, InterruptedException {
        byte[] chunk = new byte[Math.max(1024, Math.min(chunkSize, 1 << 20))];
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = (byte) (i % 255);
        }
        long start = System.nanoTime(), sent = 0;
        do {
            out.write(chunk);
            sent += chunk.length;
            pace(start, sent, DOWN_BPS);
        } while (System.nanoTime() - start < seconds * 1_000_000_000L);
        out.write(0xFF);
        out.flush();
    }

    /**
     * Reads the upload up to its 0xFF, sampling the bytes per second every through_time ms (progress packets
     * at most 5 a second), then sends the final speed: the samples without the top up_range % and the
     * bottom down_range %, averaged.
     */
    private static long upload(DataInputStream in, DataOutputStream out, int throughTime, int upRange, int downRange)
            throws IOException, InterruptedException {
        long period = Math.max(200, throughTime) * 1_000_000L;
        List<Long> samples = new ArrayList<>();
        byte[] buffer = new byte[64 * 1024];
        long start = System.nanoTime(), mark = start, total = 0, atMark = 0;
        boolean end = false;
        while (!end) {
            int n = in.read(buffer);
            if (n < 0) {
                throw new EOFException();
            }
            for (int i = 0; i < n; i++) {
                if (buffer[i] == (byte) 0xFF) {
                    n = i;
                    end = true;
                }
            }
            total += n;
            pace(start, total, UP_BPS);
            long now = System.nanoTime();
            if (!end && now - mark >= period) {
                long bps = (total - atMark) * 8_000_000_000L / (now - mark);
                samples.add(bps);
                mark = now;
                atMark = total;
                out.writeInt(0x80000009);
                out.writeInt(8);
                out.writeInt((int) Math.min(bps, Integer.MAX_VALUE));
                out.writeInt(0);
                out.flush();
            }
        }
        samples.sort(Collections.reverseOrder());
        int top = samples.size() * upRange / 100, bottom = samples.size() * downRange / 100;
        List<Long> kept = top + bottom < samples.size() ? samples.subList(top, samples.size() - bottom) : samples;
        long bps = kept.isEmpty() ? total * 8_000_000_000L / Math.max(1, System.nanoTime() - start)
                : kept.stream().mapToLong(Long::longValue).sum() / kept.size();
        out.writeInt(0x80000004);
        out.writeInt(28);
        out.writeInt((int) Math.min(bps, Integer.MAX_VALUE));
        out.write(new byte[24]);
        out.flush();
        return bps;
    }

    /** Sleeps while the bytes moved since start run ahead of the line rate. */
    private static void pace(long start, long bytes, long bps) throws InterruptedException {
        long ahead = bytes * 8 * 1_000_000_000L / bps - (System.nanoTime() - start);
        if (ahead > 1_000_000L) {
            Thread.sleep(ahead / 1_000_000L);
        }
    }

    // ---- HTTP server

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body;
            int status = 200;
            String type = "text/xml; charset=UTF-8";
            switch (path) {
                case "/xml/parameter.xml":
                case "/xml/result.xml":
                case "/xml/history.xml":
                case "/xml/banner.xml":
                    body = Files.readAllBytes(data(path.substring("/xml/".length())));
                    break;
                case "/xml/version.xml":
                    body = version(first(query, "version"));
                    break;
                case "/xml/provider_list.xml":
                    body = carriers(query.getOrDefault("cid[]", List.of()), null);
                    break;
                case "/xml/provider_form.xml":
                    body = carriers(query.getOrDefault("cid", List.of()), first(query, "line_type"));
                    break;
                case "/xml/provider_search.xml":
                    body = search(first(query, "word"));
                    break;
                case "/cgi-bin/MeasureMobileAverage.php":
                    body = average(first(query, "type"));
                    break;
                case "/cgi-bin/MeasureMobileRanking.php":
                    body = modelRanking(first(query, "type"), (int) number(first(query, "day")));
                    break;
                case "/cgi-bin/MeasureMobile_CarrierAverage.php":
                    body = carrierAverage(first(query, "type"));
                    break;
                case "/cgi-bin/MeasureMobile_WiFiSpotRanking.php":
                    body = wifiSpots();
                    break;
                case "/module/send_log":
                case "/module/get_send_log_time":
                    type = "application/json; charset=UTF-8";
                    if (logApiFailing) {
                        status = 500;
                        body = json(1, "E99999", false);
                    } else if (path.endsWith("send_log") && saveLog(exchange) == null) {
                        body = json(1, "E01001", false);
                    } else {
                        body = json(0, "OK", true);
                    }
                    break;
                default:
                    Path image = path.matches("/img/[\\w.-]+") ? data("img/" + path.substring(5)) : null;
                    if (image != null && Files.isRegularFile(image)) {
                        type = "image/png";
                        body = Files.readAllBytes(image);
                    } else {
                        status = 404;
                        type = "text/plain";
                        body = "not found".getBytes(UTF_8);
                    }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            exchange.close();
        }
    }

    private static Path data(String name) {
        return Path.of(System.getProperty("replacement.dataDir", "stubs/server/data"), name);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? "" : values.get(0);
    }

    /** VersionParser's data/version: flag "1" only when the requested version is older than the latest. */
    private static byte[] version(String requested) throws IOException {
        Properties notice = new Properties();
        try (Reader reader = Files.newBufferedReader(data("version.txt"), UTF_8)) {
            notice.load(reader);
        }
        String flag = !requested.isEmpty() && compareVersions(requested, latestVersion) < 0 ? "1" : "0";
        return xml("<version>\n" + el("flag", flag) + el("title", notice.getProperty("title", ""))
                + el("message", notice.getProperty("message", "")) + el("url", notice.getProperty("url", "")) + "</version>");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    /** carriers.txt rows: carrier id, carrier name, line type id, line kind id, line kind name. */
    private static List<String[]> carrierRows() throws IOException {
        return Files.readAllLines(data("carriers.txt"), UTF_8).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\\|", 5)).collect(Collectors.toList());
    }

    /** The carriers with the given ids and their line kinds (only those of the line type, when given). */
    private static byte[] carriers(List<String> ids, String lineType) throws IOException {
        Map<String, StringBuilder> carriers = new LinkedHashMap<>();
        for (String[] row : carrierRows()) {
            if (!ids.contains(row[0])) {
                continue;
            }
            StringBuilder carrier = carriers.computeIfAbsent(row[0],
                    id -> new StringBuilder("<carrier>" + el("id", id).trim() + el("name", row[1]).trim() + "<line_kinds>\n"));
            if (lineType == null || lineType.equals(row[2])) {
                carrier.append("<line_kind>").append(el("id", row[3]).trim()).append(el("name", row[4]).trim()).append("</line_kind>\n");
            }
        }
        return xml("<carriers>\n" + carriers.values().stream().map(c -> c + "</line_kinds></carrier>\n")
                .collect(Collectors.joining()) + "</carriers>");
    }

    /** The ids of the carriers whose name holds the word. */
    private static byte[] search(String word) throws IOException {
        String lower = word.trim().toLowerCase();
        return xml("<carriers>\n" + carrierRows().stream().filter(r -> r[1].toLowerCase().contains(lower))
                .map(r -> r[0]).distinct().map(id -> el("id", id)).collect(Collectors.joining()) + "</carriers>");
    }

    // ---- Ranking feeds (speeds in bps), computed from the kept result reports

    private static List<Report> ofType(String type) {
        Set<String> kinds = TYPES.getOrDefault(type, Set.of());
        return reports.stream().filter(r -> kinds.contains(r.type)).collect(Collectors.toList());
    }

    private static byte[] average(String type) {
        List<Report> list = ofType(type);
        return xml("<average>\n" + el("count", String.valueOf(list.size())) + speeds(list) + "</average>");
    }

    /** Models (with their carrier) measured in the last days, fastest average download first. */
    private static byte[] modelRanking(String type, int days) throws IOException {
        long since = System.currentTimeMillis() - days * 86_400_000L;
        Map<String, String> operators = operators();
        Map<List<String>, List<Report>> groups = ofType(type).stream().filter(r -> days <= 0 || r.time >= since)
                .collect(Collectors.groupingBy(r -> List.of(orUnknown(r.model), orUnknown(operators.getOrDefault(r.carrier, r.carrier))),
                        LinkedHashMap::new, Collectors.toList()));
        return xml("<items>\n" + groups.entrySet().stream()
                .sorted((a, b) -> Long.compare(avg(b.getValue(), r -> r.down), avg(a.getValue(), r -> r.down)))
                .map(g -> "<item>\n" + el("model_name", g.getKey().get(0)) + el("carrier", g.getKey().get(1))
                        + el("count", String.valueOf(g.getValue().size())) + speeds(g.getValue()) + "</item>\n")
                .collect(Collectors.joining()) + "</items>");
    }

    /** The averages of each carrier of operators.txt, in its order, inside whole_country. */
    private static byte[] carrierAverage(String type) throws IOException {
        Map<String, String> operators = operators();
        List<Report> list = ofType(type);
        StringBuilder out = new StringBuilder("<whole_country>\n");
        for (String name : new LinkedHashSet<>(operators.values())) {
            List<Report> mine = list.stream().filter(r -> name.equals(operators.get(r.carrier))).collect(Collectors.toList());
            out.append("<carrier>\n").append(el("name", name)).append(el("count", String.valueOf(mine.size())))
                    .append(speeds(mine)).append("</carrier>\n");
        }
        return xml(out + "</whole_country>");
    }

    /** Wi-Fi spots (by the SSID of the radio report) with their measurement counts, fastest first. */
    private static byte[] wifiSpots() {
        Map<String, List<Report>> spots = ofType("3").stream().filter(r -> !r.ssid.isEmpty())
                .collect(Collectors.groupingBy(r -> r.ssid, LinkedHashMap::new, Collectors.toList()));
        return xml("<items>\n" + spots.entrySet().stream()
                .sorted((a, b) -> Long.compare(avg(b.getValue(), r -> r.down), avg(a.getValue(), r -> r.down)))
                .map(s -> "<item>\n" + el("ssid", s.getKey()) + el("count", String.valueOf(s.getValue().size()))
                        + speeds(s.getValue()) + "</item>\n")
                .collect(Collectors.joining()) + "</items>");
    }

    private static String speeds(List<Report> list) {
        return el("measure_down", String.valueOf(avg(list, r -> r.down))) + el("measure_up", String.valueOf(avg(list, r -> r.up)));
    }

    /** Average of the measured (positive) values, 0 when none. */
    private static long avg(List<Report> list, ToLongFunction<Report> value) {
        return (long) list.stream().mapToLong(value).filter(v -> v > 0).average().orElse(0);
    }

    /** SIM operator code → carrier name, from operators.txt. */
    private static Map<String, String> operators() throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(data("operators.txt"), UTF_8)) {
            String[] words = line.trim().split("\\s+");
            for (int i = 1; !line.startsWith("#") && i < words.length; i++) {
                map.put(words[i], words[0]);
            }
        }
        return map;
    }

    private static String orUnknown(String text) {
        return text.isEmpty() ? "不明" : text;
    }

    // ---- Log API of the logging module (JSON: BaseResponse fields, plus sendLogTime on success)

    /** Keeps the file part of a multipart/form-data upload under replacement.logDir. */
    private static File saveLog(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        String text = new String(body, ISO_8859_1), delimiter = "--" + boundary.group(1);
        for (int at = text.indexOf(delimiter); at >= 0; ) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0) {
                break;
            }
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(at, Math.min(head, next)));
            if (head < next && name.find()) {
                File dir = new File(System.getProperty("replacement.logDir", "target/replacement-logs"));
                Files.createDirectories(dir.toPath());
                File file = new File(dir, System.currentTimeMillis() + "-" + logs.size() + "-"
                        + new File(name.group(1)).getName().replaceAll("[^\\w.-]", "_"));
                Files.write(file.toPath(), Arrays.copyOfRange(body, head + 4, next));
                logs.add(file);
                return file;
            }
            at = next + 2;
        }
        return null;
    }

    private static byte[] json(int returnCode, String message, boolean withTime) {
        return ("{\"returnCode\":" + returnCode + ",\"message\":\"" + message + "\""
                + (withTime ? ",\"sendLogTime\":" + SEND_LOG_TIME : "") + "}").getBytes(UTF_8);
    }

    // ---- XML helpers (no indentation: the ranking parsers read any text after a known tag as its value)

    private static byte[] xml(String inner) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n" + inner + "\n</data>\n").getBytes(UTF_8);
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">\n";
    }

    /** Text of the first inner element inside the outer one, unescaped; "" when absent. */
    private static String tag(String xml, String outer, String inner) {
        Matcher m = Pattern.compile("<" + outer + ">.*?<" + inner + ">(.*?)</" + inner + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&") : "";
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
