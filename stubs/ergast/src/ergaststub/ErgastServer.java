/*
 * A stand-in for the Ergast F1 web API (https://ergast.com/api/f1/). It serves the five calls the
 * app makes (season schedule, round results, round qualifying, driver and constructor standings),
 * all computed at request time from a data folder holding one file per season, <year>.json: a JSON
 * array of that season's races in Ergast's Race form. Files are re-read on every request.
 *
 * A season with no file gives empty tables. A file that cannot be read or parsed, or that lacks a
 * field an answer needs, gives status 500. Any other path gives 404.
 */
package ergaststub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErgastServer {

    /**
     * Only a four-digit year followed by .json matches. Ergast also accepted current in place of
     * the year, and answered in XML when .json was left off; both forms give 404 here.
     */
    private static final Pattern SEASON = Pattern.compile("/api/f1/(\\d{4})\\.json");
    private static final Pattern ROUND =
            Pattern.compile("/api/f1/(\\d{4})/(\\d{1,9})/(results|qualifying)\\.json");
    private static final Pattern STANDINGS =
            Pattern.compile("/api/f1/(\\d{4})/(driverStandings|constructorStandings)\\.json");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();

    private ErgastServer(File dataDir, HttpServer server, ExecutorService executor) {
        this.dataDir = dataDir;
        this.server = server;
        this.executor = executor;
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and starts serving. */
    public static ErgastServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        ErgastServer stub = new ErgastServer(dataDir, server, executor);
        server.createContext("/", stub::handle);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/f1/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: ErgastServer dataDir [port]");
            System.exit(2);
        }
        File dataDir = new File(args[0]);
        if (!dataDir.isDirectory()) {
            System.err.println("not a directory: " + dataDir);
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
        ErgastServer stub = start(dataDir, port);
        System.out.println(stub.getBaseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int status = 200;
            String type = "application/json";
            String body;
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
                type = "text/plain";
                body = "method not allowed\n";
            } else {
                try {
                    JsonObject answer = answer(exchange.getRequestURI().getPath());
                    if (answer == null) {
                        status = 404;
                        type = "text/plain";
                        body = "not found\n";
                    } else {
                        body = gson.toJson(answer);
                    }
                } catch (IOException | RuntimeException e) {
                    // Unreadable, unparsable or incomplete season file.
                    status = 500;
                    type = "text/plain";
                    body = "bad season data: " + e + "\n";
                }
            }
            send(exchange, status, type, body);
        } finally {
            exchange.close();
        }
    }

    /** The answer for a path, or null when the path is not one of the five calls. */
    private JsonObject answer(String path) throws IOException {
        Matcher m = SEASON.matcher(path);
        if (m.matches()) {
            JsonArray races = new JsonArray();
            for (JsonObject race : loadSeason(m.group(1))) {
                races.add(strip(race, null));
            }
            return raceTable(m.group(1), null, races);
        }
        m = ROUND.matcher(path);
        if (m.matches()) {
            String key = m.group(3).equals("results") ? "Results" : "QualifyingResults";
            int round = Integer.parseInt(m.group(2));
            JsonArray races = new JsonArray();
            for (JsonObject race : loadSeason(m.group(1))) {
                if (roundOf(race) == round) {
                    if (listOf(race, key).size() > 0) {
                        races.add(strip(race, key));
                    }
                    break;
                }
            }
            return raceTable(m.group(1), String.valueOf(round), races);
        }
        m = STANDINGS.matcher(path);
        if (m.matches()) {
            boolean drivers = m.group(2).equals("driverStandings");
            return standings(m.group(1), loadSeason(m.group(1)), drivers);
        }
        return null;
    }

    /** The season's races sorted by round; empty when there is no file for that year. */
    private List<JsonObject> loadSeason(String year) throws IOException {
        List<JsonObject> races = new ArrayList<>();
        File file = new File(dataDir, year + ".json");
        if (!file.exists()) {
            return races;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        for (JsonElement race : JsonParser.parseString(text).getAsJsonArray()) {
            races.add(race.getAsJsonObject());
        }
        Collections.sort(races, (a, b) -> Integer.compare(roundOf(a), roundOf(b)));
        return races;
    }

    private static int roundOf(JsonObject race) {
        return Integer.parseInt(race.get("round").getAsString().trim());
    }

    /** The race's Results or QualifyingResults; empty when absent. */
    private static JsonArray listOf(JsonObject race, String key) {
        JsonElement list = race.get(key);
        return list == null || list.isJsonNull() ? new JsonArray() : list.getAsJsonArray();
    }

    /** A copy of the race without Results and QualifyingResults, except the one kept. */
    private static JsonObject strip(JsonObject race, String keep) {
        JsonObject copy = race.deepCopy();
        for (String key : new String[] {"Results", "QualifyingResults"}) {
            if (!key.equals(keep)) {
                copy.remove(key);
            }
        }
        return copy;
    }

    private static JsonObject raceTable(String year, String round, JsonArray races) {
        JsonObject table = new JsonObject();
        table.addProperty("season", year);
        if (round != null) {
            table.addProperty("round", round);
        }
        table.add("Races", races);
        return mrData("RaceTable", table);
    }

    /**
     * MRData here holds only the table. Ergast's also carried xmlns, series, url, limit, offset
     * and total, and split long answers into pages by limit and offset, where this stub returns
     * every row in one answer.
     */
    private static JsonObject mrData(String name, JsonObject table) {
        JsonObject mr = new JsonObject();
        mr.add(name, table);
        JsonObject root = new JsonObject();
        root.add("MRData", mr);
        return root;
    }

    /** One row of a standings table while it is being summed. */
    private static class Entry {
        JsonObject driver;
        JsonObject constructor;
        BigDecimal points = BigDecimal.ZERO;
        int wins;
    }

    private static JsonObject standings(String year, List<JsonObject> races, boolean drivers) {
        // Insertion order is first appearance, which the stable sort below keeps for ties.
        Map<String, Entry> entries = new LinkedHashMap<>();
        String lastRound = null;
        for (JsonObject race : races) {
            JsonArray results = listOf(race, "Results");
            if (results.size() == 0) {
                continue;
            }
            lastRound = race.get("round").getAsString();
            for (JsonElement element : results) {
                JsonObject result = element.getAsJsonObject();
                JsonObject driver = result.getAsJsonObject("Driver");
                JsonObject constructor = result.getAsJsonObject("Constructor");
                String id = drivers
                        ? driver.get("driverId").getAsString()
                        : constructor.get("constructorId").getAsString();
                Entry entry = entries.get(id);
                if (entry == null) {
                    entry = new Entry();
                    entries.put(id, entry);
                }
                entry.driver = driver;
                entry.constructor = constructor;
                entry.points = entry.points.add(new BigDecimal(result.get("points").getAsString().trim()));
                JsonElement position = result.get("position");
                if (position != null && "1".equals(position.getAsString())) {
                    entry.wins++;
                }
            }
        }

        JsonArray lists = new JsonArray();
        if (lastRound != null) {
            List<Entry> sorted = new ArrayList<>(entries.values());
            // Points desc, then wins desc; the sort is stable.
            Collections.sort(sorted, (a, b) -> {
                int byPoints = b.points.compareTo(a.points);
                return byPoints != 0 ? byPoints : Integer.compare(b.wins, a.wins);
            });
            JsonArray rows = new JsonArray();
            for (int i = 0; i < sorted.size(); i++) {
                Entry entry = sorted.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("position", String.valueOf(i + 1));
                row.addProperty("positionText", String.valueOf(i + 1));
                row.addProperty("points", entry.points.stripTrailingZeros().toPlainString());
                row.addProperty("wins", String.valueOf(entry.wins));
                if (drivers) {
                    row.add("Driver", entry.driver);
                    JsonArray constructors = new JsonArray();
                    // Constructors holds only the constructor from the driver's last counted race,
                    // because entry.constructor is overwritten race by race. Ergast lists every
                    // team the driver drove for that season.
                    constructors.add(entry.constructor);
                    row.add("Constructors", constructors);
                } else {
                    row.add("Constructor", entry.constructor);
                }
                rows.add(row);
            }
            JsonObject list = new JsonObject();
            list.addProperty("season", year);
            list.addProperty("round", lastRound);
            list.add(drivers ? "DriverStandings" : "ConstructorStandings", rows);
            lists.add(list);
        }

        JsonObject table = new JsonObject();
        table.addProperty("season", year);
        table.add("StandingsLists", lists);
        return mrData("StandingsTable", table);
    }

    private static void send(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
