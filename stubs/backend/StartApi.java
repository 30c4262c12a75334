// Backend stand-in for tests and runs: the calls of the app's start, the update check
// (appUpdateVersion) and the download of the version it offers.
package backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StartApi {

    static void routes() {
        // vno: the app's versionName; verUrl only when data's version is newer
        Backend.route("/property/app_and/appUpdateVersion", r -> {
            JSONObject v = Backend.data.getJSONObject("version");
            if (newer(v.getString("vno"), r.p("vno"))) {
                r.ok(new JSONObject().put("verUrl", "/property/apk/" + v.getString("file")));
            } else {
                r.reply(201, "已是最新版本", null);
            }
        });
        // the offered version's package: an archive that names its version
        Backend.route("/property/apk/", r -> {
            JSONObject v = Backend.data.getJSONObject("version");
            if (!r.path.equals("/property/apk/" + v.getString("file"))) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version"));
                zip.write(v.getString("vno").getBytes(StandardCharsets.UTF_8));
            }
            r.send(200, "application/vnd.android.package-archive", bytes.toByteArray());
        });
    }

    /** Whether dotted version a is above b; a missing or non-numeric part counts as 0. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = part(x, i) - part(y, i);
            if (d != 0) return d > 0;
        }
        return false;
    }

    private static int part(String[] s, int i) {
        try {
            return Integer.parseInt(s[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
