package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (test side): the maker's firmware update service, as routes of a {@link MakerServer}.
 * It holds the firmware the maker published (the file, its version, module and transfer type)
 * and answers from it:
 * <ul>
 * <li>/software/update?code=V: the newest toilet firmware of V's family (its first 10
 * characters) newer than V, code 3000 with download_link, new_version, description, fileHash,
 * ota_type and parts; else code 3001;</li>
 * <li>/software/byCode?code=V: code 200 with data.software listing the firmware published as V
 * (empty if none);</li>
 * <li>/software/urial/update?code=N: the same as /software/update for urinal firmware, whose
 * version is N in its last three digits;</li>
 * <li>/firmware/NAME: the file itself (the app adds its own query);</li>
 * <li>/operation/ota and /ur/create: the app's update reports, kept in the server's request
 * list, answered with code 200.</li>
 * </ul>
 * fileHash is the file's SHA-1 as upper-case hex without leading zeros, computed when the
 * firmware is published.
 */
public final class UpdateServer {
    private static final class Published {
        final String version, parts, fileName, hash;
        final int otaType;
        final boolean urinal;
        volatile byte[] file;

        Published(String version, String parts, int otaType, String fileName, byte[] file, boolean urinal) {
            this.version = version;
            this.parts = parts;
            this.otaType = otaType;
            this.fileName = fileName;
            this.file = file;
            this.urinal = urinal;
            this.hash = sha1(file);
        }
    }

    private final MakerServer server;
    private final List<Published> published = new CopyOnWriteArrayList<>();

    public UpdateServer(MakerServer server) {
        this.server = server;
        server.route("/software/update", request -> update(request, false));
        server.route("/software/urial/update", request -> update(request, true));
        server.route("/software/byCode", this::byCode);
        server.route("/operation/ota", request -> MakerServer.json(new JSONObject().put("code", 200)));
        server.route("/ur/create", request -> MakerServer.json(new JSONObject().put("code", 200)));
    }

    /** The maker publishes toilet firmware: version (12 characters), module (MAIN, MWAVE, BLE), ota_type. */
    public void publish(String version, String parts, int otaType, String fileName, byte[] file) {
        add(new Published(version, parts, otaType, fileName, file, false));
    }

    /** The maker publishes urinal firmware, version "000000000" and three digits. */
    public void publishUrinal(String version, int otaType, String fileName, byte[] file) {
        add(new Published(version, "MAIN", otaType, fileName, file, true));
    }

    /** The file on the server is damaged after it was published: one byte changes. */
    public void damage(String fileName) {
        for (Published firmware : published) {
            if (firmware.fileName.equals(fileName)) {
                byte[] file = firmware.file.clone();
                file[file.length / 2] ^= 0x55;
                firmware.file = file;
            }
        }
    }

    private void add(Published firmware) {
        published.add(firmware);
        server.route("/firmware/" + firmware.fileName, request -> firmware.file);
    }

    private byte[] update(MakerServer.Request request, boolean urinal) throws Exception {
        String code = request.query.get("code");
        Published newest = null;
        for (Published firmware : published) {
            boolean newer = urinal ? Integer.parseInt(firmware.version) > Integer.parseInt(code)
                    : firmware.version.startsWith(code.substring(0, 10)) && firmware.version.compareTo(code) > 0;
            if (firmware.urinal == urinal && newer
                    && (newest == null || firmware.version.compareTo(newest.version) > 0)) {
                newest = firmware;
            }
        }
        if (newest == null) {
            return MakerServer.json(new JSONObject().put("code", 3001).put("msg", "latest"));
        }
        return MakerServer.json(new JSONObject().put("code", 3000).put("data", describe(newest).put("new_version", newest.version)));
    }

    private byte[] byCode(MakerServer.Request request) throws Exception {
        JSONArray software = new JSONArray();
        for (Published firmware : published) {
            if (firmware.version.equals(request.query.get("code"))) {
                software.put(describe(firmware).put("code", firmware.version));
            }
        }
        return MakerServer.json(new JSONObject().put("code", 200).put("data", new JSONObject().put("software", software)));
    }

    private JSONObject describe(Published firmware) throws Exception {
        return new JSONObject()
                .put("download_link", server.base() + "/firmware/" + firmware.fileName)
                .put("description", "Firmware " + firmware.version)
                .put("fileHash", firmware.hash)
                .put("ota_type", firmware.otaType)
                .put("parts", firmware.parts);
    }

    private static String sha1(byte[] file) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(file)).toString(16).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
