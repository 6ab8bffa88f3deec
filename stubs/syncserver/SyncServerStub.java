// Stand-in for WeekPlan's sync server, which can't be had here: a small HTTP server on loopback
// that does its work for the JSON that com.cyvalix.sync.SyncClient sends and parses.
// rtype 1 signs a user up, 3 logs in and hands back the user's rows, 2 stores uploaded rows and
// answers the rows changed since lastsync, 4 records a purchase. Everything is kept in memory.
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServerStub implements HttpHandler {

    private static class User {
        int id;
        String password;
        int firstDay;
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Rows per user id, keyed by their created stamp as the app matches them. */
    private final Map<Integer, Map<Long, JSONObject>> rows = new LinkedHashMap<Integer, Map<Long, JSONObject>>();
    private final List<JSONObject> purchases = new ArrayList<JSONObject>();
    private int nextRowId = 1;

    public SyncServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobileAjax", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobileAjax";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JSONObject> rowsOf(int userId) {
        Map<Long, JSONObject> own = rows.get(userId);
        return own == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(own.values());
    }

    public synchronized List<JSONObject> purchases() {
        return new ArrayList<JSONObject>(purchases);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            answer = answer(new JSONObject(read(exchange.getRequestBody()))).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        return buffer.toString("UTF-8");
    }

    synchronized JSONObject answer(JSONObject request) throws JSONException {
        long now = System.currentTimeMillis() / 1000L;
        JSONObject reply = new JSONObject();
        reply.put("rtime", now);
        reply.put("rvalue", 0);
        reply.put("lastmodified", now);
        switch (request.getInt("rtype")) {
            case 1:
                signUp(request, reply);
                break;
            case 2:
                if (isUser(request.optInt("uid"))) {
                    store(request.optInt("uid"), request.optJSONArray("data"), now);
                    putRows(reply, request.optInt("uid"), request.optLong("lastsync"));
                }
                break;
            case 3:
                User user = users.get(request.optString("uname"));
                if (user != null && user.password.equals(request.optString("pname"))) {
                    reply.put("uId", user.id);
                    reply.put("weekFirstDay", user.firstDay);
                    putRows(reply, user.id, 0);
                }
                break;
            case 4:
                if (isUser(request.optInt("uid"))) {
                    purchases.add(request);
                    reply.put("rvalue", 1);
                }
                break;
        }
        return reply;
    }

    private boolean isUser(int id) {
        for (User user : users.values()) {
            if (user.id == id) return true;
        }
        return false;
    }

    private void signUp(JSONObject request, JSONObject reply) throws JSONException {
        String name = request.optString("uname");
        String password = request.optString("pname");
        if (name.isEmpty() || password.isEmpty() || users.containsKey(name)) return;
        User user = new User();
        user.id = users.size() + 1;
        user.password = password;
        user.firstDay = request.optInt("fday", 1);
        users.put(name, user);
        reply.put("rvalue", 1);
        reply.put("uId", user.id);
    }

    private void store(int userId, JSONArray data, long now) throws JSONException {
        if (data == null) return;
        Map<Long, JSONObject> own = rows.get(userId);
        if (own == null) rows.put(userId, own = new LinkedHashMap<Long, JSONObject>());
        for (int i = 0; i < data.length(); i++) {
            JSONObject in = data.getJSONObject(i);
            long created = in.optLong("created");
            JSONObject row = own.get(created);
            if (row == null) {
                row = new JSONObject();
                row.put("id", nextRowId++);
                row.put("created", created);
                own.put(created, row);
            }
            row.put("local_id", in.optInt("localId"));
            row.put("date", in.getString("date"));
            row.put("description", in.getString("desc"));
            row.put("time_set", in.optInt("timeset"));
            row.put("time", timeOfDay(in.optString("time", "23:59")));
            row.put("active", in.optInt("active", 1));
            row.put("deleted", in.optInt("deleted", 0));
            row.put("modified", now);
        }
    }

    /** Kept as a time column would keep it: "9:30" is stored and sent back as "09:30:00". */
    private static String timeOfDay(String time) {
        String[] parts = time.split(":");
        try {
            return String.format("%02d:%02d:00", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            return "23:59:00";
        }
    }

    private void putRows(JSONObject reply, int userId, long since) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject row : rowsOf(userId)) {
            if (row.getLong("modified") > since) data.put(row);
        }
        reply.put("rvalue", 1);
        reply.put("hasdata", data.length() > 0 ? 1 : 0);
        reply.put("data", data);
    }
}
