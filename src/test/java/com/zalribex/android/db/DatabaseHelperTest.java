/*
 * Exercises DatabaseHelper in Robolectric's application context. It covers journals with their
 * default permission and notifications, places, photos, day notes and their grouping by day, track
 * segments and points, sync-status bookkeeping, contact groups with sharing, model value
 * behaviour, and downloaded guides with their content and files. Each test takes the helper in
 * setUp and releases it in tearDown. The builder methods save through the helper and return the
 * saved object, whose id the later calls use. The assertions expect each test to start with
 * exactly two contact groups and no journals or guides.
 */
package com.zalribex.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalribex.android.FileUtils;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideContent;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.model.GuidePoiSection;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.SyncStatus;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;
import com.zalribex.android.journal.model.timeline.Timeline;
import com.zalribex.android.journal.model.timeline.TimelineDay;
import com.zalribex.android.journal.model.timeline.TimelineDaySection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * All timestamps are offsets from this one; with it at noon, T0 + 3600000 is one hour later on
     * the same day, and T0 + DAY lands on the next day.
     */
    private static final long T0 = 1700049600000L; // noon, UTC

    private Context context;
    private DatabaseHelper dbh;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dbh = DatabaseHelper.getDBHelper(context);
    }

    @After
    public void tearDown() {
        DatabaseHelper.releaseHelper(dbh);
    }

    /**
     * Saving sets the journal's id, which the place, photo and segment builders copy into their
     * rows.
     */
    private Journal newJournal() {
        Journal j = new Journal();
        j.setTitle("Lisbon");
        j.setTimestamp(T0);
        dbh.insertOrUpdateJournal(j);
        return j;
    }

    private Poi newPoi(Journal j, String title, long start) {
        Poi p = new Poi();
        p.setTitle(title);
        p.setJournalId(j.getId());
        p.setStartDate(start);
        p.setEndDate(-1);
        // false saves the place as a local change, leaving it NEVER_SENT; true, as the sync-status
        // test shows, marks it SYNCHRONIZED.
        dbh.insertOrUpdatePoi(p, false);
        return p;
    }

    private Photo newPhoto(Journal j, int poiId, long timestamp) {
        Photo ph = new Photo();
        ph.setJournalId(j.getId());
        ph.setPoiId(poiId);
        ph.setTimestamp(timestamp);
        ph.setPath("/nowhere/" + timestamp + ".jpg");
        dbh.insertOrUpdatePhoto(ph, false);
        return ph;
    }

    @Test
    public void newJournalGetsRestrictedPermissionAndANotificationPerGroup() {
        Journal j = newJournal();

        // A new journal gets exactly one permission: all groups, at RESTRICTED visibility.
        List<JournalPermission> permissions = dbh.getJournalPermissions(j.getId());
        assertEquals(1, permissions.size());
        assertEquals(JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS, permissions.get(0).getPermissionType());
        assertEquals(Privacy.RESTRICTED, permissions.get(0).getVisibility());

        List<ContactGroup> groups = dbh.getContactGroups();
        assertEquals(2, groups.size());
        // One notification per contact group, each enabled.
        List<JournalNotification> notifications = dbh.getJournalNotifications(j.getId());
        assertEquals(groups.size(), notifications.size());
        for (JournalNotification n : notifications) {
            assertTrue(n.getNotificationEnabled());
        }
        // Saving it again is an update: nothing more is added.
        dbh.insertOrUpdateJournal(j);
        assertEquals(1, dbh.getJournalPermissions(j.getId()).size());
        assertEquals(1, dbh.getJournals().size());
    }

    @Test
    public void placesPhotosAndDayNotesAreCountedPerDay() {
        Journal j = newJournal();
        Poi first = newPoi(j, "Castle", T0 + 3600000);
        newPhoto(j, first.getId(), T0 + 3700000);
        newPhoto(j, first.getId(), T0 + 3800000);
        Poi second = newPoi(j, "Tram", T0 + DAY + 3600000);
        newPhoto(j, second.getId(), T0 + DAY + 3700000);
        // A poi id of -1 ties the photo to no place; it is the isolated photo counted at the end.
        newPhoto(j, -1, T0 + DAY + 4000000);
        DayDescription note = new DayDescription();
        note.setJournalId(j.getId());
        note.setTimestamp(T0 + 7200000);
        note.setTitle("Arrival");
        dbh.insertOrUpdateDayDescription(note, false);

        // Two places, four photos including the isolated one, and two days, because the second
        // place and its photos fall one DAY after the first.
        assertEquals(2, dbh.getNbPois(j.getId()));
        assertEquals(4, dbh.getNbPhotos(j));
        assertEquals(2, dbh.getNbDays(j));

        // refreshDays groups places and day notes into days, listed newest first.
        List<TimelineDay> days = new Timeline(j).refreshDays(context).getDays();
        assertEquals(2, days.size());
        // Newest day first.
        TimelineDay second_day = days.get(0), first_day = days.get(1);
        assertEquals(1, second_day.getPois().size());
        assertEquals("Tram", second_day.getPois().get(0).getTitle());
        // The note at T0 + 2 h falls on the first day, so the second day has none.
        assertNull(second_day.getDayDescription());
        assertEquals("Castle", first_day.getPois().get(0).getTitle());
        assertEquals(2, first_day.getPois().get(0).getPhotos().size());
        assertEquals("Arrival", first_day.getDayDescription().getTitle());
        // Only the photo saved with poi id -1 is isolated; the other three belong to places.
        assertEquals(1, dbh.getIsolatedPhotos(j).size());
    }

    @Test
    public void trackPointsAreCountedIntoTheirSegment() {
        Journal j = newJournal();
        TrackSegment empty = new TrackSegment();
        empty.setJournalId(j.getId());
        empty.setStartDate(T0);
        // Saved first and given no points, so the listing below leaves it out.
        dbh.insertOrUpdateTrackSegment(empty);

        TrackSegment s = new TrackSegment();
        s.setJournalId(j.getId());
        s.setStartDate(T0 + 1000);
        dbh.insertOrUpdateTrackSegment(s);
        // Saving sets the id that each point takes as its segment id.
        assertTrue(s.getId() > 0);
        for (int i = 1; i <= 3; i++) {
            TrackPoint p = new TrackPoint();
            p.setSegmentId(s.getId());
            p.setTimestamp(T0 + i * 60000);
            p.setTimeZone("Europe/Lisbon");
            // Dividing by 1000.0 keeps the step fractional: latitudes 38.701, 38.702 and 38.703.
            p.setLatitude(38.7 + i / 1000.0);
            dbh.insertOrUpdateTrackPoint(p);
        }

        // A segment without points is not listed.
        List<TrackSegment> segments = dbh.getSegments(j);
        assertEquals(1, segments.size());
        TrackSegment stored = segments.get(0);
        assertEquals(3, stored.getNbTrackPoints());
        // End date and time zone come from the latest point: T0 + 3 × 60000 = T0 + 180000.
        assertEquals(T0 + 3 * 60000, stored.getEndDate());
        assertEquals("Europe/Lisbon", stored.getEndDateTimeZone());
        List<TrackPoint> points = dbh.getPoints(stored);
        assertEquals(3, points.size());
        // Points come back newest first, so the first one listed is the third inserted.
        assertEquals(T0 + 3 * 60000, points.get(0).getTimestamp());
    }

    @Test
    public void localEditsAndDeletesFollowTheSyncStatus() {
        Journal j = newJournal();
        Poi never = newPoi(j, "Draft", T0);
        assertEquals(SyncStatus.NEVER_SENT, never.getSyncStatus());

        Poi sent = newPoi(j, "Sent", T0);
        // Saving with true marks the place SYNCHRONIZED.
        dbh.insertOrUpdatePoi(sent, true);
        assertEquals(SyncStatus.SYNCHRONIZED, sent.getSyncStatus());
        sent.setTitle("Sent, then edited");
        // A later local save (false) turns a synchronized place into PENDING_CHANGES.
        dbh.insertOrUpdatePoi(sent, false);
        assertEquals(SyncStatus.PENDING_CHANGES, sent.getSyncStatus());

        // Never sent: gone at once. Known to the server: kept, marked deleted, hidden.
        never.setPhotos(dbh.getPhotos(never));
        // Each place is handed to removePoi carrying its photo list, read from the database just
        // before.
        dbh.removePoi(never, false, null);
        sent.setPhotos(dbh.getPhotos(sent));
        dbh.removePoi(sent, false, null);
        assertEquals(0, dbh.getNbPois(j.getId()));
        // The server-known place remains as a soft-deleted row among those to upload, while the
        // never-sent one is gone entirely.
        List<Poi> toUpload = dbh.getPoisToUpload(j, false);
        assertEquals(1, toUpload.size());
        assertTrue(toUpload.get(0).getSoftDeleted());
    }

    private ContactGroupItem member(String email, ContactGroup group) {
        Contact c = new Contact();
        c.setContactId(email);
        ContactGroupItem item = new ContactGroupItem();
        item.setContact(c);
        item.setContactGroup(group);
        // insertOrUpdateContactGroupItem reports success; the helper asserts it on every call,
        // including a repeated item.
        assertTrue(dbh.insertOrUpdateContactGroupItem(item));
        return item;
    }

    private JournalPermission groupPermission(Journal j, ContactGroup group) {
        JournalPermission jp = new JournalPermission();
        jp.setJournalId(j.getId());
        jp.setPermissionType(JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP);
        jp.setVisibility(Privacy.RESTRICTED);
        jp.setContactGroup(group);
        dbh.insertOrUpdateJournalPermission(jp);
        return jp;
    }

    @Test
    public void circlesAndSharingFollowTheirGroups() {
        Journal j = newJournal();
        List<ContactGroup> groups = dbh.getContactGroups();
        // Relies on the two default groups, in the order getContactGroups returns them.
        ContactGroup family = groups.get(0), friends = groups.get(1);

        // Group permissions replace the journal's all-circles one and add up; all circles again
        // replaces them.
        groupPermission(j, family);
        // Two group permissions have replaced the default all-groups one, so the count is 2 rather
        // than 3.
        groupPermission(j, friends);
        assertEquals(2, dbh.getJournalPermissions(j.getId()).size());
        JournalPermission all = new JournalPermission();
        all.setJournalId(j.getId());
        all.setPermissionType(JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS);
        dbh.insertOrUpdateJournalPermission(all);
        // A new all-groups permission clears the group ones: the count is back to 1.
        assertEquals(1, dbh.getJournalPermissions(j.getId()).size());
        // Family gets a permission again, so the rename below has one to carry.
        groupPermission(j, family);

        // The same contact saved twice is one contact, in two groups.
        ContactGroupItem inFamily = member("ann@example.org", family);
        // Saved twice into friends: the second save is an update, not a new item.
        member("ann@example.org", friends);
        member("ann@example.org", friends);
        // One contact row, and friends holds it once despite the two saves.
        assertEquals(1, dbh.getNbContacts());
        assertEquals(1, dbh.getContactGroupItems(friends).size());

        // A rename carries the group's contacts, permissions and notifications along.
        dbh.renameContactGroup(family, "Kin");
        // The renamed group is found under its new name, holding the item it had as family.
        ContactGroup kin = dbh.getContactGroup("Kin");
        assertEquals(1, dbh.getContactGroupItems(kin).size());
        assertEquals("Kin", dbh.getJournalPermissions(j.getId()).get(0).getContactGroup().getName());
        int kinNotifications = 0;
        for (JournalNotification n : dbh.getJournalNotifications(j.getId()))
            if (n.getContactGroup().getName().equals("Kin")) kinNotifications++;
        // Exactly one notification now names the renamed group.
        assertEquals(1, kinNotifications);

        // Leaving one group keeps the contact; deleting a group takes its sharing with it.
        inFamily.setContactGroup(kin);
        // The item is pointed at the renamed group before removal; the contact is still in
        // friends, so it stays.
        dbh.removeContactGroupItem(dbh.getContactGroupItems(kin).get(0));
        assertEquals(1, dbh.getNbContacts());
        dbh.removeContactGroup(friends);
        // Deleting friends takes its item, leaving the contact in no group, and the contact goes
        // too.
        assertEquals(0, dbh.getNbContacts());
        // One notification and one circle remain, both for the renamed group.
        assertEquals(1, dbh.getJournalNotifications(j.getId()).size());
        assertEquals(1, dbh.getNbCircles());
    }

    private Guide newDownloadedGuide() {
        // 12 and "en" are the keys the read-back test later uses to find this guide's content.
        Guide g = new Guide(12, "en");
        g.setName("Évora");
        g.setCountryName("Portugal");
        dbh.insertOrUpdateGuide(g);
        GuideContent gc = new GuideContent();
        // The content is saved first to get an id, then tied to the guide and saved again, then
        // the guide is saved holding it, so each side refers to the other.
        dbh.insertOrUpdateGuideContent(gc);
        gc.setGuide(g);
        dbh.insertOrUpdateGuideContent(gc);
        g.setContent(gc);
        dbh.insertOrUpdateGuide(g);

        String[] titles = {"Cathedral", "Temple"};
        for (int i = 0; i < titles.length; i++) {
            GuidePoi gp = new GuidePoi();
            gp.setPoiId("p" + i);
            gp.setTitle(titles[i]);
            gp.setLang("en");
            // Importance 1 for Cathedral and 2 for Temple; the read-back expects Temple first.
            gp.setImportance(i + 1);
            gp.setTypeId(GuidePoi.GuidePoiType.SEE);
            gp.setContent(gc);
            dbh.insertOrUpdateGuidePoi(gp);
            // Sections are saved in rank order 2 then 1, so the read-back can show they come back
            // sorted by rank.
            for (int rank = 2; rank >= 1; rank--) {
                GuidePoiSection section = new GuidePoiSection();
                section.setRank(rank);
                section.setTitle("Section " + rank);
                section.setPoi(gp);
                dbh.insertOrUpdateGuidePoiSection(section);
            }
            GuideImage image = new GuideImage();
            image.setName(titles[i] + ".jpg");
            image.setPoi(gp);
            dbh.insertOrUpdateGuideImage(image);
        }
        return g;
    }

    @Test
    public void modelValuesHoldInHashSetsOtherLanguagesAndEmptySections() throws Exception {
        // An item as the server's circles list gives it, before anything asked for its contact.
        ContactGroupItem item = new Persister().read(ContactGroupItem.class, "<item id=\"7\" active=\"true\""
            + " contactId=\"ann@example.org\" contactType=\"email\"><last_update>1</last_update></item>");
        // A parsed item whose contact has not been looked up must still hash and compare
        // consistently, so the set finds it.
        assertTrue(new HashSet<ContactGroupItem>(List.of(item)).contains(item));

        // Photo uploads send this name whatever the device's language.
        Locale language = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("private", Privacy.PRIVATE.text());
        } finally {
            Locale.setDefault(language);
        }

        // A stored place carries no photo list.
        assertEquals(0, new TimelineDaySection(newPoi(newJournal(), "Bridge", T0)).getNbPhotos());
    }

    @Test
    public void aGuideIsSavedWithItsContentAndReadBack() {
        Guide saved = newDownloadedGuide();

        List<Guide> mine = dbh.getMyGuides();
        assertEquals(1, mine.size());
        Guide g = dbh.getGuide(saved.getId());
        // The guide read back by id equals the one saved.
        assertEquals(saved, g);
        // getNameAscii drops the accent: "Évora" becomes "Evora".
        assertEquals("Evora", g.getNameAscii());
        assertEquals(g.getContent().getId(), dbh.getGuideContent(12, "en").getId());

        List<GuidePoi> pois = dbh.getGuidePoisByType(g, GuidePoi.GuidePoiType.SEE);
        assertEquals(2, pois.size());
        // Temple, with the higher importance, comes first.
        assertEquals("Temple", pois.get(0).getTitle());
        // Looking up by the string poi id and language finds the same row.
        assertEquals(pois.get(0).getId(), dbh.getGuidePoi("p1", "en").getId());
        List<GuidePoiSection> sections = dbh.getGuidePoiSections(pois.get(0));
        assertEquals(2, sections.size());
        // Section 1 comes first although it was saved second.
        assertEquals("Section 1", sections.get(0).getTitle());
        assertEquals("Temple.jpg", dbh.getGuidePoiImages(pois.get(0)).get(0).getName());
        assertEquals(2, dbh.getNbPoisType(g.getContent(), GuidePoi.GuidePoiType.SEE));
    }

    @Test
    public void removingAGuidesContentKeepsItInTheCatalogue() {
        Guide g = newDownloadedGuide();
        GuidePoi gp = dbh.getGuidePoisByType(g, GuidePoi.GuidePoiType.SEE).get(0);
        // A real image file under the guide's path, so the deletion of its directory can be
        // checked.
        File image = FileUtils.createNewFile(GuideUtils.getGuideImagePath(g, "Temple.jpg"));
        assertTrue(image.exists());

        // Removes the downloaded content, its places, sections and images, and the guide's
        // language folder on disk.
        dbh.removeGuideContent(g);

        assertTrue(dbh.getMyGuides().isEmpty());
        // The guide stays in the catalogue for its language, with no content attached.
        assertEquals(1, dbh.getGuides("en").size());
        assertNull(dbh.getGuide(g.getId()).getContent());
        assertNull(dbh.getGuidePoi(gp.getId()));
        assertTrue(dbh.getGuidePoiSections(gp).isEmpty());
        assertTrue(dbh.getGuidePoiImages(gp).isEmpty());
        // The guide's language folder, the image inside it included, no longer exists.
        assertFalse(new File(GuideUtils.getLangGuideDirPath(g)).exists());
    }
}
