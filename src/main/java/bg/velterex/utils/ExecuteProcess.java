/*
 * Runs a program with one argument and returns its stdout and stderr merged and trimmed, or an
 * empty string if it cannot be started or read; errors are logged, not thrown.
 */
package bg.velterex.utils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteProcess{

    private static final Logger logger = LoggerFactory.getLogger(ExecuteProcess.class);

    public String executeProcess(String program, String argument){
        String output = "";
        try{
            Process process = new ProcessBuilder(program, argument).redirectErrorStream(true).start();
            // Reading all output before waitFor keeps the child from blocking on a full pipe.
            output = new String(process.getInputStream().readAllBytes()).trim();
            process.waitFor();
        }catch (IOException | InterruptedException e){
            logger.error(e.toString());
        }
        return output;
    }
}
