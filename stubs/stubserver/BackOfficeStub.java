/*
 * Stand-in for the back office's device registration, not the real service: it keeps the
 * devices posted to /backoffice/device by their deviceId.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackOfficeStub {

    private final Map<String, JSONObject> mDevices = new HashMap<>();

    public synchronized StubServer.Response handle(StubServer.Request r) {
        if (!"POST".equals(r.method) || !"/backoffice/device".equals(r.path)) {
            return new StubServer.Response(404, "text/plain", "not found");
        }
        try {
            JSONObject device = new JSONObject(r.body);
            String deviceId = device.optString("deviceId", "");
            if (deviceId.isEmpty()) {
                return new StubServer.Response(400, "application/json", "{\"status\":\"deviceId missing\"}");
            }
            mDevices.put(deviceId, device);
            return new StubServer.Response(200, "application/json", "{\"status\":\"ok\"}");
        } catch (JSONException e) {
            return new StubServer.Response(400, "application/json", "{\"status\":\"not json\"}");
        }
    }

    public synchronized Map<String, JSONObject> devices() {
        return new HashMap<>(mDevices);
    }
}
