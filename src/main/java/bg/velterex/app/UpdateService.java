/*
 * Runs four timed jobs that look after a client program on the same machine. It restarts the
 * client when its status reads stopped, and asks a guardian executable to restart when an update
 * file is served over HTTP. It also restarts the client every morning and reports this host's id
 * and version to a REST server. Each job builds Windows-style paths from the working directory and
 * calls the executables through one shared process runner.
 */
package bg.velterex.app;

import bg.velterex.utils.ConfigFileUtils;
import bg.velterex.utils.ExecuteProcess;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Component
public class UpdateService {
    private static final Logger logger = LoggerFactory.getLogger(UpdateService.class);
    
    /**
     * Read once when the class loads, so later changes to the working directory do not move the
     * executables or config files.
     */
    public static final String SERVICE_PATH = System.getProperty("user.dir");
    
    ExecuteProcess process = new ExecuteProcess();
    
    @Scheduled(fixedRate = 10, initialDelay = 10, timeUnit = TimeUnit.MINUTES)
    public void startIfStopped(){
        // The whole output is compared, ignoring case, with the word stopped; any other text
        // leaves the client alone.
        String status = process.executeProcess(SERVICE_PATH + "\\nielsen-client.exe", "status");
        logger.info(status);
        if (status.equalsIgnoreCase("Stopped")){
            process.executeProcess(SERVICE_PATH + "\\nielsen-client.exe", "start");
        }
                
    }
    
    /**
     * Spring cron fields start with seconds, so this fires at minute 30 of every second hour, for
     * example 00:30, 02:30 and 04:30.
     */
    @Scheduled(cron = "0 30 */2 * * *")
    public void checkForUpdate() throws IOException{
        String url = "http://updates.example/x/updates/Nielsen/nielsen-guardian.jar";
        try {
            HttpURLConnection huc = (HttpURLConnection) new URL(url).openConnection();
            // Only a 200 response counts as an update, and a 404 or a redirect ends the job with
            // no action. A connection failure escapes as an IOException.
            boolean hasUpdateFile = huc.getResponseCode() == HttpURLConnection.HTTP_OK;
            System.out.println(hasUpdateFile);
            if (hasUpdateFile){
                logger.info("Find updates. Restart to update...");
                process.executeProcess(SERVICE_PATH + "\\nielsen-guardian.exe", "restart!");
            }
        } catch (MalformedURLException ex) {
            java.util.logging.Logger.getLogger(UpdateService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Fires every day at 10:00:00 in the server's time zone.
     */
    @Scheduled(cron = "0 0 10 * * *")
    public void restartMainService(){
        process.executeProcess(SERVICE_PATH + "\\nielsen-client.exe", "restart!");
    }
    
    @Scheduled(fixedRate = 120, initialDelay = 1, timeUnit = TimeUnit.MINUTES)
    public void reportExistence(){
        ConfigFileUtils config = new ConfigFileUtils(SERVICE_PATH + "\\config\\config.properties");
        ConfigFileUtils configUrl = new ConfigFileUtils(SERVICE_PATH + "\\config\\url_config.properties");
        String pharmacyId = config.getProperty("pharmacy.id");
        String restServerUrl = configUrl.getProperty("rest.server.url");
        RestTemplate restTemplate = new RestTemplate();
        String answer = null;

        try {
            // The path is appended directly after the configured base, so that value must end with
            // a slash. The two placeholders are filled in order from pharmacyId and VERSION. On
            // failure the error is logged and the logged answer stays null.
            answer = restTemplate.getForObject(restServerUrl + "report_guardian?pharmacyId={id}&version={version}", String.class, pharmacyId, App.VERSION);
        } catch (RestClientException e) {
            logger.error(e.toString());
        }
        logger.info(answer);
    }
}
