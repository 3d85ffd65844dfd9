// Part of the stand-in for the app's own backend server (see SalesServer): JDK + Gson only.
package saleshelper.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's own backend, which cannot be had here: a small HTTP/1.1 server on
 * 127.0.0.1 (plain sockets, one request per connection, "//" in paths accepted as the app's
 * getBaseUrl()+"/iweb/..." links make them) that speaks the app's protocol (unnamed/ServerApi)
 * and does the work of each op code on an in-memory {@link Store} seeded from seed.json.
 * <p>
 * Protocol, as the app sends it:
 * <ul>
 * <li>POST form to a module path (the ones ApiConfig builds on the host setting):
 * /inforandroid.do, /android.do, /app/android.do (option encrypted with AES) and
 * /s|l|v/app/group/live/android (CIPHER), with optioncode, version, platform, signature,
 * timestamp, nonce and option. The signature (SHA-1 of the sorted salt, timestamp and nonce) is
 * checked; the option is decrypted to JSON; the handler of the optioncode answers; the reply JSON
 * ({"status":"0","msg",payload...} or a non-zero status with a msg) goes back encrypted with the
 * same cipher.</li>
 * <li>POST /wxpay/&lt;path&gt; (postToPath: orders, pay checks): no signature, option AES (or in
 * the clear for the two mall paths); the handler registered for the path answers, AES reply.</li>
 * <li>POST /snut/android (postSnut): option CIPHER, handled as code "snut".</li>
 * <li>GET /ibd/android/&lt;CIPHER text&gt; or /&lt;CIPHER text&gt; (requestUrlByType, upload
 * tokens): handled as code "ibd" with option {"keys": the decrypted text}; CIPHER reply.</li>
 * <li>GET or HEAD /files/... : a small PNG (a second of silent MP3 for .mp3 paths, a
 * three-second MP4 of a black frame and that silence for .mp4 paths; byte ranges answered with
 * 206), for every picture or file URL the server hands out
 * ("{host}" in the seed becomes this server's http://127.0.0.1:port).</li>
 * <li>Other plain HTTP paths (file uploads, the files they keep: see UploadHandlers) go to the
 * handlers given to {@link #registerPaths(PathHandler)} first.</li>
 * </ul>
 * An unknown code or path gets status "-1" and msg "unknown optioncode"; a bad signature or an
 * option that does not decrypt is refused the same way. Sign-in SDKs and payment are stand-ins
 * (see LoginHandlers). Handlers are registered per code area (see {@link Areas}).
 * <p>
 * Use: {@code SalesServer.start(0)} (0 = a free port) starts it and sets the system property
 * "saleshelper.host" to its address, which the app's ApiConfig reads; {@link #store()} gives the
 * data (e.g. {@code store().smsCode(mobile)}); {@link #stop()} ends it. main(port) runs it alone.
 */
public final class SalesServer {
    /** The app's host setting (unnamed.ApiConfig.HOST_PROPERTY). */
    public static final String HOST_PROPERTY = "saleshelper.host";

    private static final Map<String, Crypto.Kind> MODULES = new HashMap<>();
    /** postToPath paths whose option the app sends in the clear (ApiConfig.NO_ENCRYPT_CODE_A/B). */
    private static final String[] CLEAR_PATHS = {"goods/payCheck.do", "goods/orderPay.do"};

    static {
        MODULES.put("/inforandroid.do", Crypto.Kind.AES);
        MODULES.put("/android.do", Crypto.Kind.AES);
        MODULES.put("/app/android.do", Crypto.Kind.AES);
        MODULES.put("/s/app/group/live/android", Crypto.Kind.CIPHER);
        MODULES.put("/l/app/group/live/android", Crypto.Kind.CIPHER);
        MODULES.put("/v/app/group/live/android", Crypto.Kind.CIPHER);
    }

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final java.util.List<PathHandler> PATH_HANDLERS = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** A reply value sent as JSON null (Gson drops null members), for fields a backend sends as null. */
    static final String NULL = "{null}";
    /** An 8x8 PNG served for every picture and file URL. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOwqr6KFTEMLQkAVkJigcLfBdAAAAAASUVORK5CYII=");

    private static ServerSocket server;
    private static ExecutorService executor;
    private static volatile Store store;
    private static volatile int port = -1;
    /** The port of the previous start: taken again when free, as the app keeps addresses it took once. */
    private static int lastPort;

    static {
        Areas.registerAll();
    }

    private SalesServer() {
    }

    /** A plain HTTP answer. */
    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Answers plain HTTP requests outside the app's op-code protocol (uploads and the files they
     * keep); returns null for a request it does not serve. Headers are keyed in lower case.
     */
    @FunctionalInterface
    public interface PathHandler {
        Reply handle(String method, String path, String query, Map<String, String> headers, byte[] body, Store store);
    }

    /** Adds a handler of plain HTTP paths; they are asked in order before the built-in paths. */
    public static void registerPaths(PathHandler handler) {
        PATH_HANDLERS.add(handler);
    }

    /** Registers the handler of an op code or of a postToPath path (replacing an earlier one). */
    public static void register(String codeOrPath, Handler handler) {
        HANDLERS.put(codeOrPath, handler);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = a free port) with a fresh store from the seed, sets
     * the host property for the app, and returns the port. When it already runs, returns its port.
     */
    public static synchronized int start(int requestedPort) {
        if (server != null) {
            return port;
        }
        try {
            store = Store.loadDefault();
            ServerSocket socket = null;
            if (requestedPort == 0 && lastPort > 0) {
                try {
                    socket = new ServerSocket();
                    socket.setReuseAddress(true);
                    socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), lastPort), 50);
                } catch (IOException taken) {
                    socket.close();
                    socket = null;
                }
            }
            if (socket == null) {
                socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 50);
            }
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sales-server");
                t.setDaemon(true);
                return t;
            });
            server = socket;
            executor = pool;
            port = socket.getLocalPort();
            lastPort = port;
            ServerSocket accepting = socket;
            pool.execute(() -> acceptLoop(accepting, pool));
            System.setProperty(HOST_PROPERTY, baseUrl());
            return port;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server on port " + requestedPort, e);
        }
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
        if (baseUrl().equals(System.getProperty(HOST_PROPERTY))) {
            System.clearProperty(HOST_PROPERTY);
        }
        server = null;
        executor = null;
        port = -1;
    }

    /** The port it listens on, -1 when stopped. */
    public static int port() {
        return port;
    }

    /** "http://127.0.0.1:port". */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The running server's data. */
    public static Store store() {
        return store;
    }

    /** Puts the seed's data back (drops users, codes and sessions added since). */
    public static synchronized void reset() {
        store = Store.loadDefault();
    }

    public static void main(String[] args) throws InterruptedException {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SalesServer listening on http://127.0.0.1:" + p);
        Thread.currentThread().join();
    }

    /* ===== HTTP ===== */

    private static void acceptLoop(ServerSocket socket, ExecutorService pool) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return;
            }
        }
    }

    /** One HTTP request of a connection, then the connection is closed. */
    private static final class Exchange {
        final String method;
        final String path;
        final String query;
        final Map<String, String> headers;
        final byte[] body;
        final OutputStream out;

        Exchange(String method, String path, String query, Map<String, String> headers, byte[] body, OutputStream out) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.out = out;
        }
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) {
                return;
            }
            int length = 0;
            boolean chunked = false;
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                headers.put(name, value);
                if (name.equals("content-length")) {
                    length = Integer.parseInt(value);
                } else if (name.equals("transfer-encoding") && value.toLowerCase(Locale.ROOT).contains("chunked")) {
                    chunked = true;
                }
            }
            byte[] body = chunked ? readChunked(in) : readFully(in, length);
            String target = parts[1];
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            handle(new Exchange(parts[0].toUpperCase(Locale.ROOT), path, q < 0 ? "" : target.substring(q + 1),
                    headers, body, c.getOutputStream()));
        } catch (SocketException e) {
            // client went away
        } catch (IOException | RuntimeException e) {
            // a broken request gets no answer
        }
    }

    private static void handle(Exchange ex) throws IOException {
        try {
            String path = ex.path;
            for (PathHandler h : PATH_HANDLERS) {
                Reply r = h.handle(ex.method, path, ex.query, ex.headers, ex.body, store);
                if (r != null) {
                    byte[] out = r.type.startsWith("application/json")
                            ? new String(r.body, StandardCharsets.UTF_8).replace("{host}", baseUrl()).getBytes(StandardCharsets.UTF_8)
                            : r.body;
                    send(ex, r.status, r.type, out);
                    return;
                }
            }
            if (("GET".equals(ex.method) || "HEAD".equals(ex.method)) && path.startsWith("/files/")) {
                sendFile(ex, path);
            } else if ("GET".equals(ex.method) && path.matches("/(ibd/android/)?[0-9a-f]+")) {
                String keys = Crypto.decrypt(Crypto.Kind.CIPHER, path.substring(path.lastIndexOf('/') + 1));
                JsonObject option = new JsonObject();
                option.addProperty("keys", keys == null ? "" : keys);
                JsonObject reply = keys == null ? Request.fail("-1", "bad request") : dispatch("ibd", option, path);
                reply(ex, Crypto.Kind.CIPHER, reply);
            } else if ("POST".equals(ex.method)) {
                handlePost(ex, path, parseForm(new String(ex.body, StandardCharsets.UTF_8)));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A one-page PDF (300x200 pt): a coloured band and a line of Helvetica text, with its xref table. */
    private static final byte[] PDF = simplePdf();

    private static byte[] simplePdf() {
        String content = "0.35 0.32 0.69 rg 20 120 260 50 re f\nBT /F1 20 Tf 30 80 Td (Sales Helper document) Tj ET\n";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return ascii(pdf.toString());
    }

    /** One second of silent MPEG-1 Layer III audio (44.1 kHz, 128 kbit/s, mono): 38 frames of 417 bytes. */
    private static final byte[] MP3 = silentMp3(38);

    private static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            // frame sync, MPEG-1, layer III, no CRC | 128 kbit/s, 44.1 kHz, no padding | mono, original;
            // side info and main data all zero: no granule carries a sample, i.e. silence
            out[i * 417] = (byte) 0xFF;
            out[i * 417 + 1] = (byte) 0xFB;
            out[i * 417 + 2] = (byte) 0x90;
            out[i * 417 + 3] = (byte) 0xC4;
        }
        return out;
    }

    /**
     * A three-second MP4 (ISO/IEC 14496-12/14/15): ftyp, then moov with a video track (one 16x16
     * H.264 Baseline frame, black, held for the whole length) and a sound track (the silent MP3
     * frames: mp4a sample entry whose esds names MPEG-1 audio, object type 0x6B; 115 frames of 1152
     * samples at 44.1 kHz), then mdat holding the frame and the sound.
     */
    private static final byte[] MP4 = silentMp4(115);

    private static byte[] silentMp4(int frames) {
        int rate = 44100;
        long units = frames * 1152L;
        int millis = (int) (units * 1000 / rate);
        // SPS: profile 66, level 1.0, ids 0, log2_max_frame_num 4, POC type 2, one reference frame,
        // 1x1 macroblocks, frame_mbs_only, direct_8x8_inference, no cropping, no VUI
        byte[] sps = {0x67, 0x42, (byte) 0xC0, 0x0A, (byte) 0xDA, 0x79};
        // PPS: ids 0, CAVLC, one slice group, one reference each list, QP 26, no deblocking control
        byte[] pps = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
        // IDR slice: first_mb 0, slice_type 7 (I), pps 0, frame_num 0, idr_pic_id 0, no marking
        // flags, qp delta 0; its one macroblock is I_PCM (mb_type 25, aligned): 256 luma samples at
        // 16 and 2x64 chroma samples at 128 (black), then the stop bit
        byte[] pcm = new byte[384];
        java.util.Arrays.fill(pcm, 0, 256, (byte) 16);
        java.util.Arrays.fill(pcm, 256, 384, (byte) 128);
        byte[] idr = cat(new byte[] {0x65, (byte) 0x88, (byte) 0x84, (byte) 0x86, (byte) 0x80}, pcm, new byte[] {(byte) 0x80});
        byte[] frame = cat(u32(idr.length), idr);
        byte[] sound = silentMp3(frames);
        byte[] ftyp = box("ftyp", ascii("isom"), u32(0x200), ascii("isom"), ascii("iso2"), ascii("avc1"), ascii("mp41"));
        byte[] matrix = cat(u32(0x10000), u32(0), u32(0), u32(0), u32(0x10000), u32(0), u32(0), u32(0), u32(0x40000000));
        byte[] mvhd = box("mvhd", u32(0), u32(0), u32(0), u32(1000), u32(millis), u32(0x10000), u16(0x100),
                new byte[10], matrix, new byte[24], u32(3));
        byte[] dinf = box("dinf", box("dref", u32(0), u32(1), box("url ", u32(1))));
        byte[] avcC = box("avcC", new byte[] {1, 0x42, (byte) 0xC0, 0x0A, (byte) 0xFF, (byte) 0xE1}, u16(sps.length), sps,
                new byte[] {1}, u16(pps.length), pps);
        byte[] avc1 = box("avc1", new byte[6], u16(1), new byte[16], u16(16), u16(16), u32(0x480000), u32(0x480000),
                u32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF), avcC);
        // ES_Descriptor(ES_ID 2) > DecoderConfigDescriptor(0x6B, audio stream) + SLConfigDescriptor(2)
        byte[] decoderConfig = cat(new byte[] {0x04, 13, 0x6B, 0x15, 0, 0, 0}, u32(128000), u32(128000));
        byte[] es = cat(new byte[] {0x03, 21, 0, 2, 0}, decoderConfig, new byte[] {0x06, 1, 0x02});
        byte[] mp4a = box("mp4a", new byte[6], u16(1), new byte[8], u16(1), u16(16), u16(0), u16(0), u32(rate << 16),
                box("esds", u32(0), es));
        byte[] head = null;
        int offset = 0;
        for (int pass = 0; pass < 2; pass++) {
            // the chunk offsets lie in mdat, whose payload starts where moov ends
            byte[] videoTrak = box("trak",
                    box("tkhd", u32(3), u32(0), u32(0), u32(1), u32(0), u32(millis), new byte[8], u16(0), u16(0),
                            u16(0), u16(0), matrix, u32(16 << 16), u32(16 << 16)),
                    box("mdia", box("mdhd", u32(0), u32(0), u32(0), u32(1000), u32(millis), u16(0x55C4), u16(0)),
                            box("hdlr", u32(0), u32(0), ascii("vide"), new byte[12], ascii("VideoHandler\0")),
                            box("minf", box("vmhd", u32(1), new byte[8]), dinf,
                                    box("stbl", box("stsd", u32(0), u32(1), avc1),
                                            box("stts", u32(0), u32(1), u32(1), u32(millis)),
                                            box("stsc", u32(0), u32(1), u32(1), u32(1), u32(1)),
                                            box("stsz", u32(0), u32(frame.length), u32(1)),
                                            box("stco", u32(0), u32(1), u32(offset))))));
            byte[] soundTrak = box("trak",
                    box("tkhd", u32(3), u32(0), u32(0), u32(2), u32(0), u32(millis), new byte[8], u16(0), u16(1),
                            u16(0x100), u16(0), matrix, u32(0), u32(0)),
                    box("mdia", box("mdhd", u32(0), u32(0), u32(0), u32(rate), u32((int) units), u16(0x55C4), u16(0)),
                            box("hdlr", u32(0), u32(0), ascii("soun"), new byte[12], ascii("SoundHandler\0")),
                            box("minf", box("smhd", u32(0), u32(0)), dinf,
                                    box("stbl", box("stsd", u32(0), u32(1), mp4a),
                                            box("stts", u32(0), u32(1), u32(frames), u32(1152)),
                                            box("stsc", u32(0), u32(1), u32(1), u32(frames), u32(1)),
                                            box("stsz", u32(0), u32(417), u32(frames)),
                                            box("stco", u32(0), u32(1), u32(offset + frame.length))))));
            head = cat(ftyp, box("moov", mvhd, videoTrak, soundTrak));
            offset = head.length + 8;
        }
        return cat(head, box("mdat", frame, sound));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = cat(parts);
        return cat(u32(body.length + 8), ascii(type), body);
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] u32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[] {(byte) (v >>> 8), (byte) v};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * GET/HEAD /files/...: audio paths get the silent MP3, video paths the MP4, .pdf paths the PDF, everything else the PNG, answered as a
     * file server does: Accept-Ranges, a single "Range: bytes=a-b" (or a-, -n) gets 206 with
     * Content-Range, a range past the end 416; HEAD sends the headers only.
     */
    private static void sendFile(Exchange ex, String path) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        boolean audio = lower.endsWith(".mp3");
        boolean video = lower.endsWith(".mp4");
        boolean pdf = lower.endsWith(".pdf");
        byte[] file = audio ? MP3 : video ? MP4 : pdf ? PDF : PNG;
        int length = file.length;
        int from = 0;
        int to = length - 1;
        String status = "200 OK";
        String range = ex.headers.get("range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring("bytes=".length()).trim().split("-", -1);
            try {
                if (ends.length == 2 && ends[0].isEmpty()) {
                    from = (int) Math.max(0, length - Long.parseLong(ends[1].trim()));
                } else if (ends.length == 2) {
                    from = (int) Math.min(Long.parseLong(ends[0].trim()), Integer.MAX_VALUE);
                    to = ends[1].isEmpty() ? to : (int) Math.min(Long.parseLong(ends[1].trim()), to);
                }
                status = "206 Partial Content";
            } catch (NumberFormatException ignored) {
                // not a byte range: the whole file
            }
            if (from >= length || from > to) {
                String head = "HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                ex.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                ex.out.flush();
                return;
            }
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(audio ? "audio/mpeg" : video ? "video/mp4" : pdf ? "application/pdf" : "image/png").append("\r\n")
                .append("Content-Length: ").append(to - from + 1).append("\r\n")
                .append("Accept-Ranges: bytes\r\n");
        if (status.startsWith("206")) {
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        ex.out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if ("GET".equals(ex.method)) {
            ex.out.write(file, from, to - from + 1);
        }
        ex.out.flush();
    }

    private static void handlePost(Exchange ex, String path, Map<String, String> form) throws IOException {
        Crypto.Kind kind = MODULES.get(path);
        if (kind != null) {
            String code = form.get("optioncode");
            String timestamp = form.getOrDefault("timestamp", "");
            String nonce = form.getOrDefault("nonce", "");
            String signature = form.getOrDefault("signature", "");
            if (code == null || timestamp.isEmpty() || !Crypto.sign(timestamp, nonce).equalsIgnoreCase(signature)) {
                reply(ex, kind, Request.fail("-1", "签名错误"));
                return;
            }
            JsonObject option = parseOption(Crypto.decrypt(kind, form.getOrDefault("option", "")));
            reply(ex, kind, option == null ? Request.fail("-1", "参数错误") : dispatch(code, option, path));
        } else if (path.equals("/snut/android")) {
            JsonObject option = parseOption(Crypto.decrypt(Crypto.Kind.CIPHER, form.getOrDefault("option", "")));
            reply(ex, Crypto.Kind.CIPHER, option == null ? Request.fail("-1", "参数错误") : dispatch("snut", option, path));
        } else if (path.startsWith("/wxpay/")) {
            String orderPath = path.substring("/wxpay/".length());
            boolean clear = false;
            for (String p : CLEAR_PATHS) {
                clear |= p.equals(orderPath);
            }
            String raw = form.getOrDefault("option", "");
            JsonObject option = parseOption(clear ? raw : Crypto.decrypt(Crypto.Kind.AES, raw));
            reply(ex, Crypto.Kind.AES, option == null ? Request.fail("-1", "参数错误") : dispatch(orderPath, option, path));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the handler of a code or path; unknown ones are refused. */
    static JsonObject dispatch(String code, JsonObject option, String path) {
        Store s = store;
        Handler h = HANDLERS.get(code);
        JsonObject reply;
        if (h == null) {
            reply = Request.fail("-1", "unknown optioncode");
        } else {
            try {
                reply = h.handle(new Request(code, option, path, s));
            } catch (RuntimeException e) {
                reply = Request.fail("-1", "服务器错误: " + e.getMessage());
            }
        }
        s.logCall(code, option, Store.text(reply, "status"));
        return reply;
    }

    private static JsonObject parseOption(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json.isEmpty() ? "{}" : json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void reply(Exchange ex, Crypto.Kind kind, JsonObject reply) throws IOException {
        String json = GSON.toJson(reply).replace("{host}", baseUrl()).replace("\"" + NULL + "\"", "null");
        send(ex, 200, "text/plain; charset=utf-8", Crypto.encrypt(kind, json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : status == 401 ? "Unauthorized" : "Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        ex.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        ex.out.write(body);
        ex.out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(body, off, length - off);
            if (n < 0) {
                break;
            }
            off += n;
        }
        return body;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String size = readLine(in); size != null; size = readLine(in)) {
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                while (true) {
                    String trailer = readLine(in);
                    if (trailer == null || trailer.isEmpty()) {
                        break;
                    }
                }
                break;
            }
            out.write(readFully(in, n));
            readLine(in);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(k, v);
        }
        return form;
    }
}
