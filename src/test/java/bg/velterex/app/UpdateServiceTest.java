/*
 * Calls each UpdateService job directly and checks what it did. A local HTTP server records the
 * last request URI and answers with a status the test picks. Executable copies of stubs/winsw.sh
 * sit at the client and guardian wrapper paths. The test reads the commands each copy received
 * from a .log file beside it, and its state from a .state file. Both files are wiped before every
 * test, so each job starts from a stopped wrapper with an empty log.
 */
package bg.velterex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class UpdateServiceTest{

    static final String CLIENT = UpdateService.SERVICE_PATH + "\\nielsen-client.exe";
    static final String GUARDIAN = UpdateService.SERVICE_PATH + "\\nielsen-guardian.exe";
    static HttpServer server;
    /**
     * Volatile because the server's handler thread writes received, while the test thread sets
     * responseCode and reads both.
     */
    static volatile int responseCode;
    static volatile URI received;

    @Autowired
    UpdateService updateService;

    @BeforeAll
    static void layHost() throws IOException{
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestURI();
            // Echoing the query lets a test confirm, through captured output, that the body
            // reached the caller.
            byte[] body = ("answer to " + received.getQuery()).getBytes();
            exchange.sendResponseHeaders(responseCode, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Making this server the HTTP proxy routes plain-HTTP requests for any host here; the
        // proxied URI is absolute, and getPath drops the host.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        for (String wrapper: new String[]{CLIENT, GUARDIAN}){
            // basedir must name the project root that holds stubs/winsw.sh.
            Files.copy(Path.of(System.getProperty("basedir"), "stubs", "winsw.sh"), Path.of(wrapper), StandardCopyOption.REPLACE_EXISTING);
            new File(wrapper).setExecutable(true);
        }
    }

    @AfterAll
    static void stopServer(){
        System.clearProperty("http.proxyHost");
        server.stop(0);
    }

    @BeforeEach
    void stopWrappers() throws IOException{
        // Without a .state file a wrapper counts as stopped, as the first startIfStopped call
        // shows.
        for (String wrapper: new String[]{CLIENT, GUARDIAN}){
            Files.deleteIfExists(Path.of(wrapper + ".state"));
            Files.deleteIfExists(Path.of(wrapper + ".log"));
        }
    }

    String commands(String wrapper) throws IOException{
        Path log = Path.of(wrapper + ".log");
        // A missing log means the wrapper got no command.
        return Files.exists(log) ? Files.readString(log) : "";
    }

    @Test
    void startIfStoppedStartsOnlyAStoppedClient() throws IOException{
        updateService.startIfStopped();
        assertEquals("status\nstart\n", commands(CLIENT));
        // Deleting only the log keeps the started state, so the second call just asks for status.
        Files.delete(Path.of(CLIENT + ".log"));
        updateService.startIfStopped();
        assertEquals("status\n", commands(CLIENT));
    }

    @Test
    void restartMainServiceRestartsTheClient() throws IOException{
        updateService.restartMainService();
        assertEquals("restart!\n", commands(CLIENT));
    }

    @Test
    void checkForUpdateRestartsTheGuardianOnlyWhenAnUpdateIsPublished() throws IOException{
        // A 404 for the published guardian jar means no update, so the guardian gets no command.
        responseCode = 404;
        updateService.checkForUpdate();
        assertEquals("", commands(GUARDIAN));
        responseCode = 200;
        updateService.checkForUpdate();
        assertEquals("/x/updates/Nielsen/nielsen-guardian.jar", received.getPath());
        assertEquals("restart!\n", commands(GUARDIAN));
    }

    @Test
    void reportExistenceSendsThePharmacyIdAndVersion(CapturedOutput output) throws IOException{
        // reportExistence takes the pharmacy id and server URL from these two files.
        Files.writeString(Path.of(UpdateService.SERVICE_PATH + "\\config\\config.properties"), "pharmacy.id=P-17\n");
        Files.writeString(Path.of(UpdateService.SERVICE_PATH + "\\config\\url_config.properties"),
                "rest.server.url=http://localhost:" + server.getAddress().getPort() + "/\n");
        responseCode = 200;
        updateService.reportExistence();
        assertEquals("/report_guardian", received.getPath());
        assertEquals("pharmacyId=P-17&version=1.0.0.1", received.getQuery());
        // The response body is printed to standard out, which OutputCaptureExtension collects.
        assertTrue(output.getOut().contains("answer to pharmacyId=P-17&version=1.0.0.1"));
    }
}
