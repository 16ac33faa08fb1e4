/*
 * Stand-in for the Cellforce server, not the real service: it keeps the devices registered at
 * /cellforce/register, records the events posted to /cellforce/location and answers
 * /cellforce/targets with the ids it was given. Requests are urlencoded or multipart forms with
 * "apikey" and "deviceid"; answers are JSON with "status" ("success" or "error").
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellforceStub {

    private final Map<String, Map<String, String>> mDevices = new HashMap<>();
    private final List<Map<String, String>> mEvents = new ArrayList<>();
    private List<String> mTargets = Collections.emptyList();
    private String mApiKey;

    /**
     * The only key accepted from now on; until set, any non-empty key is.
     */
    public synchronized void setApiKey(String apiKey) {
        mApiKey = apiKey;
    }

    /**
     * The ids the target lists answer from now on.
     */
    public synchronized void setTargets(String... ids) {
        mTargets = new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * The params a registered device was last added or updated with, null when not registered.
     */
    public synchronized Map<String, String> device(String deviceId) {
        return mDevices.get(deviceId);
    }

    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(mEvents);
    }

    public synchronized StubServer.Response handle(StubServer.Request r) {
        Map<String, String> form = r.form();
        String apiKey = form.remove("apikey");
        if (apiKey == null || apiKey.isEmpty() || (mApiKey != null && !mApiKey.equals(apiKey))) {
            return answer(401, "error", "invalid api key", null);
        }
        String deviceId = form.get("deviceid");
        if (deviceId == null || deviceId.isEmpty()) {
            return answer(400, "error", "deviceid missing", null);
        }
        boolean known = mDevices.containsKey(deviceId);
        switch (r.path) {
            case "/cellforce/register":
                String action = form.remove("action");
                if (("add".equals(action) && !known) || ("update".equals(action) && known)) {
                    mDevices.put(deviceId, form);
                } else if ("remove".equals(action) && known) {
                    mDevices.remove(deviceId);
                } else {
                    return answer(200, "error", "cannot " + action + (known ? " a registered" : " an unknown") + " device", null);
                }
                return answer(200, "success", action, null);
            case "/cellforce/location":
                if (!known) {
                    return answer(200, "error", "unknown device", null);
                }
                mEvents.add(form);
                return answer(200, "success", form.get("event"), null);
            case "/cellforce/targets":
                return answer(200, "success", null, mTargets);
            default:
                return new StubServer.Response(404, "text/plain", "not found");
        }
    }

    private static StubServer.Response answer(int code, String status, String message, List<String> targets) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("status", status);
            jo.put("message", message);
            if (targets != null) {
                jo.put("targets", new JSONArray(targets));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Response(code, "application/json", jo.toString());
    }
}
