// Stand-in for the vendor's REST server and update server, on this machine: java stubs/VendorServer.java PORT FOLDER
// GET .../report_guardian?pharmacyId=...&version=... is answered with a text of the two values, and printed;
// any other path is answered with the file that FOLDER holds at that path, or 404.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class VendorServer{

    public static void main(String[] args) throws IOException{
        Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = folder.resolve(path.substring(1));
            int code = 200;
            byte[] body = new byte[0];
            if (path.endsWith("/report_guardian")){
                Map<String, String> query = new HashMap<>();
                for (String pair: String.valueOf(exchange.getRequestURI().getQuery()).split("&")){
                    String[] parts = pair.split("=", 2);
                    query.put(parts[0], parts.length > 1 ? parts[1] : "");
                }
                String answer = "Guardian " + query.get("version") + " of pharmacy " + query.get("pharmacyId") + " reported";
                System.out.println(answer);
                body = answer.getBytes();
            }else if (Files.isRegularFile(file)){
                body = Files.readAllBytes(file);
            }else {
                code = 404;
            }
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
