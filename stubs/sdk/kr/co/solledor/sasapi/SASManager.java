// Stand-in for the SAS scraping engine (a script engine that drives public web sites with the
// user's certificate). The engine is not rebuilt. A job here is the JSON the app's job strings
// hold: {"Job": name, "Site": site, "Path": page, "Input": {field: value}}. Values marked by the
// registered "Crypto" object are opened, the fields are POSTed through HttpManager (one cookie
// session per engine instance) to the scraping target at 127.0.0.1, port `onbank.scrap.port`, and
// the site's JSON answer comes back as {"Module", "Job", "Output"}, Module being the engine's module
// of the site and, where the site issued one (a pre-login), API_SEQ its sequence ("apiSeq"). Jobs
// run one at a time on the engine's own thread, and the listeners are called there.
package kr.co.solledor.sasapi;

import android.content.Context;

import java.net.Proxy;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.solledor.sasapi.common.Logger;
import kr.co.solledor.sasapi.common.SASException;
import kr.co.solledor.sasapi.crypt.AbstractCrypto;
import kr.co.solledor.sasapi.http.HttpManager;

import org.json.JSONObject;

public class SASManager {
    public static final int STATUS_RUNNING = 1, STATUS_DONE = 2;
    static final String ERR_NONE = "00000000", ERR_SCRIPT = "90000001", ERR_CONNECT = "90000002", ERR_TARGET = "90000003";
    /** The engine's module of each site. */
    private static final Map<String, String> MODULES = Map.of("nhis", "NHIS", "hometax", "HomeTax", "scourt", "SCOURT");

    private static SASManager instance;
    private static Context context;
    private static boolean cryptoMode;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final HttpManager http = new HttpManager();
    private final List<SASRunCompletedListener> completed = new CopyOnWriteArrayList<>();
    private final List<SASRunStatusChangedListener> status = new CopyOnWriteArrayList<>();
    private AbstractCrypto crypto;

    public static synchronized void initInstance() throws SASException {
        if (instance == null) instance = new SASManager();
    }

    public static synchronized SASManager getInstance() throws SASException {
        if (instance == null) throw new SASException("1001", "SASManager not initialised");
        return instance;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setDebugMode(boolean on) {
        Logger.setDebug(on);
    }

    /** true: values marked by the object registered as "Crypto" are opened with it. */
    public static void setCryptoMode(boolean on) {
        cryptoMode = on;
    }

    /** The script engine choice; this stand-in has one way of running jobs. */
    public static void setV8Mode(boolean on) {
    }

    /** No proxy: requests go direct. */
    public static Proxy getProxy() {
        return null;
    }

    /** null: the platform's default trust anchors. */
    public static KeyStore getTrustedCertificateAuthority() {
        return null;
    }

    public void setObject(Object object, String name) {
        if ("Crypto".equals(name) && object instanceof AbstractCrypto) crypto = (AbstractCrypto) object;
    }

    public void addSASRunCompletedListener(SASRunCompletedListener l) {
        completed.add(l);
    }

    public void addSASRunStatusChangedListener(SASRunStatusChangedListener l) {
        status.add(l);
    }

    public void run(int id, String job) throws SASException {
        if (job == null || job.trim().isEmpty()) throw new SASException("1002", "empty job");
        worker.execute(() -> {
            for (SASRunStatusChangedListener l : status) l.onSASRunStatusChanged(id, STATUS_RUNNING);
            String out = execute(job);
            for (SASRunStatusChangedListener l : status) l.onSASRunStatusChanged(id, STATUS_DONE);
            for (SASRunCompletedListener l : completed) l.onSASRunCompleted(id, out);
        });
    }

    public void release() throws SASException {
        synchronized (SASManager.class) {
            if (instance == this) instance = null;
        }
        http.setDisconnected(true);
        worker.shutdownNow();
        completed.clear();
        status.clear();
    }

    private String execute(String job) {
        String name = "", module = "";
        try {
            JSONObject script = new JSONObject(job);
            name = script.optString("Job");
            module = MODULES.getOrDefault(script.optString("Site"), "");
            String port = System.getProperty("onbank.scrap.port");
            if (port == null || port.isEmpty()) return output(name, module, error(ERR_TARGET, "scraping target not set"));
            StringBuilder body = new StringBuilder();
            JSONObject input = script.optJSONObject("Input");
            if (input != null) {
                for (Iterator<String> it = input.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = input.getString(key);
                    if (cryptoMode && crypto != null) value = crypto.dec(value);
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            String url = "http://127.0.0.1:" + port + "/" + script.getString("Site") + "/" + script.getString("Path");
            if (!http.post(url, body.toString())) return output(name, module, error(ERR_CONNECT, "connection failed"));
            return output(name, module, new JSONObject(http.getResult()));
        } catch (Exception e) {
            return output(name, module, error(ERR_SCRIPT, String.valueOf(e.getMessage())));
        }
    }

    private static JSONObject error(String code, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("ErrorCode", code).put("ErrorMessage", message);
        } catch (Exception ignored) {
        }
        return o;
    }

    private static String output(String job, String module, JSONObject out) {
        JSONObject o = new JSONObject();
        try {
            o.put("Module", module).put("Job", job).putOpt("API_SEQ", out.opt("apiSeq")).put("Output", out);
        } catch (Exception ignored) {
        }
        return o.toString();
    }
}
