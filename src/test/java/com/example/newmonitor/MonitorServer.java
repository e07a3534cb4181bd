package com.example.newmonitor;

import com.dalvonor.healthy.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/** The monitor tests' data, made through the stub server's own calls (as the app and a monitor would). */
public final class MonitorServer {
    private static final OkHttpClient HTTP = new OkHttpClient();

    private MonitorServer() {
    }

    /** POSTs the form (name, value, ...) and gives the reply's "result". */
    public static JsonElement post(String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        StubServer server = TestSupport.server();
        try (Response r = HTTP.newCall(new Request.Builder().url(server.baseUrl() + path).post(body.build()).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().get("result");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an app user who sets gridPhone as grid phone from each address in turn; gives the userId. */
    public static String appUser(String phone, String gridPhone, String... addresses) {
        String code = post("sendMsgCtrl/getUserRegisterCode.do", "phone", phone).getAsString();
        post("userCtrl/userRegister.do", "phone", phone, "userPassword", "pw", "code", code, "userPhoneModel", "t");
        String userId = post("userCtrl/userPassLogin.do", "phone", phone, "userPassword", "pw")
                .getAsJsonObject().get("userId").getAsString();
        for (String address : addresses) {
            post("gridCtrl/addGrid.do", "userId", userId, "phone", gridPhone, "north", "39.9", "east", "116.4", "address", address);
        }
        return userId;
    }

    /** One measuring session of the user with readings "time", "temp", ...; gives the tempId. */
    public static String measure(String userId, String... readings) {
        String tempId = post("tempCtrl/addTempApp.do", "userId", userId, "devId", "1", "famId", "1",
                "tempCreateTime", readings[0]).getAsString();
        StringBuilder degrees = new StringBuilder();
        for (int i = 0; i < readings.length; i += 2) {
            degrees.append(readings[i]).append('A').append(readings[i + 1]).append('B');
        }
        post("tempCtrl/updTempTimeDegreeApp.do", "tempId", tempId, "tempTimeTodegree", degrees.toString());
        return tempId;
    }
}
