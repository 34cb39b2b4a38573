/*
 * Boots the whole Spring context and checks that exactly these four scheduled jobs are registered,
 * matched by method name.
 */
package bg.velterex.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.ScheduledTaskHolder;

@SpringBootTest
class AppTest{

    @Autowired
    List<ScheduledTaskHolder> holders;

    @Test
    void startsWithTheFourJobsScheduled(){
        Set<String> jobs = holders.stream().flatMap(holder -> holder.getScheduledTasks().stream())
                .map(task -> task.toString().replace(UpdateService.class.getName() + ".", ""))
                .collect(Collectors.toSet());
        assertEquals(Set.of("startIfStopped", "restartMainService", "checkForUpdate", "reportExistence"), jobs);
    }
}
