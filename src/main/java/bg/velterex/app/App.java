/*
 * Starts a Spring context with no embedded web server and with scheduling turned on, so the
 * process runs only the scheduled jobs of the components it scans.
 */
package bg.velterex.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class App{

    private static final Logger logger = LoggerFactory.getLogger(App.class);
    
    /**
     * Logged at startup and sent with each existence report, so the server can see which build is
     * running.
     */
    public final static String VERSION = "1.0.0.1";
    
    public static void main(String[] args){
        logger.info("-----<<< "+VERSION+" >>>-----");
        SpringApplication app = new SpringApplication(App.class);
        app.setWebApplicationType(WebApplicationType.NONE);
        app.run(args);
    }
}
