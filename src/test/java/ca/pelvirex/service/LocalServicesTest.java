package ca.pelvirex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import test.ca.pelvirex.service.Person;
import test.ca.pelvirex.service.TutorialService;
import test.ca.pelvirex.service.TutorialServiceImpl;

public class LocalServicesTest {

    @Test
    public void findsTutorialServiceOnTheClasspathAndHandsOutAWorkingInstance() {
        assertTrue(Services.getInstance().listServiceClassesImplementing(TutorialService.class)
                .contains(TutorialServiceImpl.class));
        TutorialService svc = Services.takeAService(TutorialService.class);
        try {
            List<Person> people = svc.getPeopleInCity("Heresville");
            assertEquals(2, people.size());
        } finally {
            Services.returnAService(svc);
        }
    }
}
