package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.otBook.location.otVerseLocation;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LocalServer;

import testsupport.TestBooks;

/**
 * A reading plan made from a small template (the XML template parsed by
 * WebReadingTemplateParser, its web details served by the local server, stubs/server) gives the day's
 * assignments, and marking one read changes the plan's progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadingPlanTest {

    static final long TEMPLATE_ID = 9001;

    @Before
    public void setUp() throws Exception {
        TestBooks.inLibrary();
        LocalServer.start();
        File plans = new File(AppFolders.getReadingPlansFolder().getPath());
        plans.mkdirs();
        String name = "readingtemplate_" + TEMPLATE_ID + ".xml";
        try (InputStream in = getClass().getResourceAsStream("/readingplan/" + name)) {
            Files.copy(in, new File(plans, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String verseOf(Location location) {
        otVerseLocation v = location.getVerseLocation();
        return v.getBook() + "." + v.getChapter() + "." + v.getVerseNumber();
    }

    @Test
    public void planFromTemplateGivesDaysAndProgress() {
        DailyReadingManager manager = DailyReadingManager.getInstance();
        manager.forceRescanTemplates(); // parses the XML template with the web details
        File db = new File(AppFolders.getReadingPlansFolder().getPath(), "readingtemplate_" + TEMPLATE_ID + ".sqlite");
        assertTrue(db.length() > 0);
        assertTrue(manager.installTemplateFile(new FileItem(db))); // registers the template database it wrote

        ReadingTemplateInfo template = manager.findDayById(TEMPLATE_ID);
        assertNotNull(template);
        assertEquals("Two Beginnings", template.getSqlName().value); // the web title wins over the XML one

        ReadingPlan plan = ReadingPlan.createPlan(null, template);
        assertNotNull(plan);
        assertEquals(2, plan.getTotalDays());
        assertEquals(0.0, plan.getProgress(), 0.0);

        TemplateDay day = plan.findNextTemplateDay();
        assertNotNull(day);
        assertEquals(1, day.getDayNumber());
        TemplateAssignment assignment = day.findNextIncomplete(plan.GetObjectId());
        assertNotNull(assignment);
        assertEquals("1.1.1", verseOf(assignment.getStartVerse()));
        assertEquals(1, assignment.getEndVerse().getVerseLocation().getChapter());

        assignment.markComplete(plan, true);

        assertEquals(1, plan.getCompletedDays());
        assertEquals(0.5, plan.getProgress(), 1e-9);
        TemplateDay next = plan.findNextTemplateDay();
        assertEquals(2, next.getDayNumber());
        assertEquals("2.1.1", verseOf(next.findNextIncomplete(plan.GetObjectId()).getStartVerse()));
        assertFalse(plan.isCompleted());

        // day 2 read too, then a goal set on the finished plan: its status is "done"
        next.findNextIncomplete(plan.GetObjectId()).markComplete(plan, true);
        assertEquals(2, plan.getCompletedDays());
        plan.setGoal(30);
        assertEquals(2, plan.getGoalStatus().getCount());

        // After a sync the plan list is read again; a plan started before that keeps the others listed
        core.otFoundation.application.otNotificationCenter.Instance().PostNotification(null, "SyncDidFinishOnOtherThread", null);
        assertNotNull(ReadingPlan.createPlan(null, template));
        assertEquals(2, manager.getPlans().size());
    }

    @Test
    public void planOfASecondTemplateFindsItsDay() throws Exception {
        Files.copy(new File("stubs/server/data/readingplans/readingtemplate_9002.xml").toPath(),
                new File(AppFolders.getReadingPlansFolder().getPath(), "readingtemplate_9002.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        DailyReadingManager manager = DailyReadingManager.getInstance();
        manager.forceRescanTemplates();
        for (long id : new long[] {TEMPLATE_ID, 9002}) {
            manager.installTemplateFile(new FileItem(new File(AppFolders.getReadingPlansFolder().getPath(), "readingtemplate_" + id + ".sqlite")));
        }
        ReadingPlan first = ReadingPlan.createPlan(null, manager.findDayById(TEMPLATE_ID));
        ReadingPlan second = ReadingPlan.createPlan(null, manager.findDayById(9002));
        assertEquals("1.1.1", verseOf(first.findNextTemplateDay().findNextIncomplete(first.GetObjectId()).getStartVerse()));
        // the second plan's day comes from its own template, not from the one read before it
        assertEquals("2.1.1", verseOf(second.findNextTemplateDay().findNextIncomplete(second.GetObjectId()).getStartVerse()));
    }
}
