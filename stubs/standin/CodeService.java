/** Stand-in for the CDKEY code service: answers /gamecode/query and /gamecode/activate from a codes file. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenratra.gamecode.p.GC;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CodeService implements HttpHandler {

    private final Map<String, GC.GameCode> codes = new LinkedHashMap<>();
    private final Map<String, String> conditions = new HashMap<>();
    /** Code -> the user who activated it. */
    private final Map<String, String> activated = new HashMap<>();

    public CodeService() {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("gamecode.codes.file", "example/cdkeys.txt")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                codes.put(f[0], GC.GameCode.newBuilder().setCdkey(f[0]).setContent(f[1]).setType(Integer.parseInt(f[2]))
                        .setStime(Long.parseLong(f[4])).setEtime(Long.parseLong(f[5])).build());
                conditions.put(f[0], f[3]);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the codes file", e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/query")) {
            GC.GCListRequest request = GC.GCListRequest.parseFrom(StandInServer.body(exchange));
            GC.GCListResponse.Builder response = GC.GCListResponse.newBuilder();
            for (GC.GameCode code : codes.values()) {
                String cdkey = code.getCdkey();
                if ((request.getType() == 1 && request.getCdkeysList().contains(cdkey))
                        || (request.getType() == 2 && request.getUserId().equals(activated.get(cdkey)))
                        || (request.getType() == 3 && request.getCondition().equals(conditions.get(cdkey)))) {
                    // ecode: "1" once activated, else "0"
                    response.addGameCodes(code.toBuilder().setEcode(activated.containsKey(cdkey) ? "1" : "0"));
                }
            }
            StandInServer.ok(exchange, response.build().toByteArray());
        } else if (path.endsWith("/activate")) {
            GC.GCActivateRequest request = GC.GCActivateRequest.parseFrom(StandInServer.body(exchange));
            GC.GameCode code = codes.get(request.getCdkey());
            long now = System.currentTimeMillis() / 1000;
            if (code == null) {
                StandInServer.error(exchange, 201, "unknown cdkey");
            } else if (activated.containsKey(code.getCdkey())) {
                StandInServer.error(exchange, 202, "cdkey already activated");
            } else if (now < code.getStime() || now > code.getEtime()) {
                StandInServer.error(exchange, 203, "cdkey outside its time window");
            } else {
                activated.put(code.getCdkey(), request.getUserId());
                StandInServer.ok(exchange, new byte[0]);
            }
        } else {
            StandInServer.error(exchange, 404, "unknown path " + path);
        }
    }
}
