/*
 * Stores a travel journal and offline guide data in one SQLite database through ORMLite, and hands
 * out one cached DAO per entity class. onCreate builds the schema and its point-counting trigger.
 * onUpgrade applies numbered steps so that an older file reaches the current schema. Callers use
 * the insertOrUpdate, query and remove methods instead of raw DAOs; most of them catch
 * SQLException, print it, and return null, zero or false. A SyncStatus field on pois, photos and
 * day descriptions decides whether a removal deletes the row or only flags it, so that rows with
 * pending changes can be found by the upload queries.
 */
package com.zalribex.android.db;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalribex.android.FileUtils;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideContent;
import com.zalribex.android.guide.model.GuideImage;
import com.zalribex.android.guide.model.GuideMap;
import com.zalribex.android.guide.model.GuidePoi;
import com.zalribex.android.guide.model.GuidePoiSection;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.zalribex.android.journal.model.Contact_ContactGroup;
import com.zalribex.android.journal.model.Contact_JournalContactGroup;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalContactGroup;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.Privacy;
import com.zalribex.android.journal.model.SyncStatus;
import com.zalribex.android.journal.model.TrackPoint;
import com.zalribex.android.journal.model.TrackSegment;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * Passed to SQLiteOpenHelper; when a stored database has a lower version, onUpgrade runs with
	 * the old number, so raising this needs a matching upgrade step.
	 */
	private final static int DATABASE_VERSION = 3;
	public final static String DATABASE_NAME = "zalribex.db";
    
    /**
     * Trigger name used in the CREATE TRIGGER statement below.
     */
    private final static String TRACK_SEGMENT_NB_TRACK_POINT_TRIGGER = "track_segment_nb_track_point_trigger";
    /**
     * After every insert into trackPoints, adds one to the owning segment's nbTrackPoints and
     * copies the new point's timestamp and timeZone into the segment's end fields. getSegments
     * relies on this count being above zero to list a segment, so points must be inserted through
     * SQL for the segment to show up.
     */
    private final static String TRACK_SEGMENT_NB_TRACK_POINT_TRIGGER_CREATE =
            "create trigger "+TRACK_SEGMENT_NB_TRACK_POINT_TRIGGER+" after insert on trackPoints "+
            "begin update trackSegments set nbTrackPoints = nbTrackPoints+1 , endDate = new.timestamp , endDateTimeZone = new.timeZone"+
            " where id = new.segmentId "+
            "; "+
            "end;";

    /**
     * Each DAO field starts null, is filled on first use by its getter, and is cleared again in
     * close.
     */
    private Dao<Contact,Integer>	daoContact = null;
    private Dao<ContactGroup,String>   daoContactGroup = null;
    private Dao<ContactGroupItem, Integer> daoContactGroupItem = null;
    private Dao<JournalNotification,Integer> daoJournalNotfication = null;
    private Dao<JournalPermission,Integer> daoJournalPermission = null;
    private Dao<DayDescription,Integer> daoDayDescription = null;
    private Dao<Journal,Integer>		daoJournal = null;
    private Dao<JournalContactGroup,Integer>   daoJournalContactGroup = null;
    private Dao<Photo,Integer>		daoPhoto = null;
    private Dao<Poi,Integer>		daoPoi = null;
    private Dao<TrackPoint,Integer>	daoTrackPoint = null;
    private Dao<TrackSegment,Integer> daoTrackSegment = null;
    private Dao<Contact_ContactGroup,Integer>   daoContact_ContactGroup = null;
    private Dao<Contact_JournalContactGroup,Integer>   daoContact_JournalContactGroup = null;
    
    private Dao<Guide,Integer> daoGuide = null;
    private Dao<GuideContent, Integer> daoGuideContent = null;
    private Dao<GuideImage, Integer> daoGuideImage = null;
    private Dao<GuidePoi, Integer> daoGuidePoi = null;
    private Dao<GuidePoiSection, Integer> daoGuidePoiSection = null;
    private Dao<GuideMap, Integer> daoGuideMap = null;
    
    /**
     * Kept so that onCreate can read the localized names of the default contact groups from
     * resources.
     */
    private Context context;
    
    
	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs once when the database file does not exist yet; any SQLException is logged and rethrown
	 * unchecked, so a failed schema creation stops the caller instead of leaving a half-built
	 * database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, Journal.class);
			TableUtils.createTable(connectionSource, TrackSegment.class);
			TableUtils.createTable(connectionSource, TrackPoint.class);
			TableUtils.createTable(connectionSource, Poi.class);
			TableUtils.createTable(connectionSource, Photo.class);
			TableUtils.createTable(connectionSource, DayDescription.class);
			
			// The trigger refers to trackPoints and trackSegments, so it must run after both
			// tables are created.
			db.execSQL(TRACK_SEGMENT_NB_TRACK_POINT_TRIGGER_CREATE);
			
			TableUtils.createTable(connectionSource, Contact.class);
			TableUtils.createTable(connectionSource, ContactGroup.class);
            TableUtils.createTable(connectionSource, ContactGroupItem.class);
            TableUtils.createTable(connectionSource, JournalNotification.class);
            TableUtils.createTable(connectionSource, JournalPermission.class);

			// The two default groups are written through the DAO, which only works after the
			// contactGroups table exists just above.
			getDaoContactGroup().create(new ContactGroup(context.getResources().getString(R.string.contactGroup_defaults_Family)));
			getDaoContactGroup().create(new ContactGroup(context.getResources().getString(R.string.contactGroup_defaults_Friends)));
			
			TableUtils.createTable(connectionSource, Guide.class);
			TableUtils.createTable(connectionSource, GuideContent.class);
			TableUtils.createTable(connectionSource, GuideImage.class);
			TableUtils.createTable(connectionSource, GuidePoi.class);
			TableUtils.createTable(connectionSource, GuidePoiSection.class);
			TableUtils.createTable(connectionSource, GuideMap.class);
		}
		catch(SQLException e)
		{
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns SQLiteOpenHelper's writable handle, for callers that need raw SQL or explicit
	 * transactions.
	 */
	public SQLiteDatabase getDb() {
	    return this.getWritableDatabase();
	}

	/**
	 * The checks are not exclusive, so a version 1 database runs both steps in order (1 to 2, then
	 * 2 to 3), while a version 2 database runs only the second.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if(oldVersion <= 1)
			upgradeFrom1To2(db, connectionSource);
        if(oldVersion <= 2)
            upgradeFrom2To3(db, connectionSource);
	}
	
	/**
	 * Adds the guide tables and the provider column on trackPoints; an SQLException is only
	 * printed, so onUpgrade goes on to the next step.
	 */
	private void upgradeFrom1To2(SQLiteDatabase db, ConnectionSource connectionSource) {
		try	{
			TableUtils.createTable(connectionSource, Guide.class);
			TableUtils.createTable(connectionSource, GuideContent.class);
			TableUtils.createTable(connectionSource, GuideImage.class);
			TableUtils.createTable(connectionSource, GuidePoi.class);
			TableUtils.createTable(connectionSource, GuidePoiSection.class);
			TableUtils.createTable(connectionSource, GuideMap.class);
			
			// executeRaw sends the statement as written; the track point DAO is only used as a
			// handle to the connection.
			getDaoTrackPoint().executeRaw("ALTER TABLE `trackPoints` ADD COLUMN provider VARCHAR;");
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
	}

    /**
     * Moves journal sharing from the journalContactGroups and contact_contactGroup tables to
     * journalPermissions and contactGroupItems, and adds the new owner, circle and originalSent
     * columns.
     */
    private void upgradeFrom2To3(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ContactGroupItem.class);
            TableUtils.createTable(connectionSource, JournalNotification.class);
            TableUtils.createTable(connectionSource, JournalPermission.class);
            getDaoContactGroup().executeRaw("ALTER TABLE `contactGroups` ADD COLUMN ownerId INTEGER;");
            getDaoContactGroup().executeRaw("ALTER TABLE `contactGroups` ADD COLUMN circleId INTEGER;");
            // This ALTER targets photos even though it goes through the contact group DAO;
            // executeRaw does not check which table a statement names.
            getDaoContactGroup().executeRaw("ALTER TABLE `photos` ADD COLUMN originalSent SMALLINT DEFAULT 0;");
            
            // Copies each old journal-to-group row, keeping its id, group name, journal and
            // visibility.
            String fillJournalPermissionTable = "INSERT INTO journalPermissions (contactGroup, id, journalId, visibility) "  + 
                                                "SELECT groupId, id, journalId, visibility " + 
                                                "FROM journalContactGroups;";
            
            // No WHERE clause: the table was created empty just above, so every row it now holds
            // came from the copy and is marked as a contact-group permission.
            String updatePermissionType = "UPDATE journalPermissions " + 
                                          "SET permissionType = '" + JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP.name() + "'";
            
            // Copies each old contact-to-group link into the new item table, keeping its id.
            String fillContactGroupItemTable = "INSERT INTO contactGroupItems (contactGroup, contact, id) " + 
                                                "SELECT contactGroupId, contactId, id " + 
                                                "FROM contact_contactGroup;";
            
            // The three copy statements run in one transaction; without setTransactionSuccessful,
            // endTransaction rolls them back.
            db.beginTransaction();
            
            try {
            
                db.execSQL(fillJournalPermissionTable);
                db.execSQL(updatePermissionType);
                db.execSQL(fillContactGroupItemTable);
                
                db.setTransactionSuccessful();
                
            } catch (Exception e) {
                
                e.printStackTrace();
                // On failure both new tables are emptied, so no partial copy is left behind.
                TableUtils.clearTable(connectionSource, JournalPermission.class);
                TableUtils.clearTable(connectionSource, ContactGroupItem.class);
                
            } finally {
                
                db.endTransaction();
                
            }
            
            // The third argument tells ORMLite to ignore errors, so a table that is already
            // missing does not throw.
            TableUtils.dropTable(connectionSource, JournalContactGroup.class, true);
            TableUtils.dropTable(connectionSource, Contact_JournalContactGroup.class, true);
            TableUtils.dropTable(connectionSource, Contact_ContactGroup.class, true);
            
        }
        catch(SQLException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Every DAO getter caches ORMLite's DAO in its field on first call and returns the same
	 * instance until close resets the field.
	 */
	public Dao<Contact,Integer> getDaoContact() throws SQLException
    {
        if(daoContact == null)
            daoContact = getDao(Contact.class);
        return daoContact;
    }
    
    /**
     * ContactGroup is keyed by a String, its name, which is why renameContactGroup has to use
     * updateId and rewrite the name in the referencing tables.
     */
    public Dao<ContactGroup,String> getDaoContactGroup() throws SQLException
    {
        if(daoContactGroup == null)
            daoContactGroup = getDao(ContactGroup.class);
        return daoContactGroup;
    }
    
    public Dao<ContactGroupItem,Integer> getDaoContactGroupItem() throws SQLException
    {
        if(daoContactGroupItem == null)
            daoContactGroupItem = getDao(ContactGroupItem.class);
        return daoContactGroupItem;
    }
    
    public Dao<JournalNotification,Integer> getDaoJournalNotification() throws SQLException
    {
        if(daoJournalNotfication == null)
            daoJournalNotfication = getDao(JournalNotification.class);
        return daoJournalNotfication;
    }
    
    public Dao<JournalPermission,Integer> getDaoJournalPermission() throws SQLException
    {
        if(daoJournalPermission == null)
            daoJournalPermission = getDao(JournalPermission.class);
        return daoJournalPermission;
    }
    
    public Dao<DayDescription,Integer> getDaoDayDescription() throws SQLException
    {
        if(daoDayDescription == null)
            daoDayDescription = getDao(DayDescription.class);
        return daoDayDescription;
    }
    
    public Dao<Journal,Integer> getDaoJournal() throws SQLException
    {
        if(daoJournal == null)
            daoJournal = getDao(Journal.class);
        return daoJournal;
    }
    
    public Dao<JournalContactGroup,Integer> getDaoJournalContactGroup() throws SQLException
    {
        if(daoJournalContactGroup == null)
            daoJournalContactGroup = getDao(JournalContactGroup.class);
        return daoJournalContactGroup;
    }
    
    public Dao<Photo,Integer> getDaoPhoto() throws SQLException
    {
        if(daoPhoto == null)
            daoPhoto = getDao(Photo.class);
        return daoPhoto;
    }
    
    public Dao<Poi,Integer> getDaoPoi() throws SQLException
    {
        if(daoPoi == null)
            daoPoi = getDao(Poi.class);
        return daoPoi;
    }
    
    public Dao<TrackPoint,Integer> getDaoTrackPoint() throws SQLException
    {
        if(daoTrackPoint == null)
            daoTrackPoint = getDao(TrackPoint.class);
        return daoTrackPoint;
    }
    
    public Dao<TrackSegment,Integer> getDaoTrackSegment() throws SQLException
    {
        if(daoTrackSegment == null)
            daoTrackSegment = getDao(TrackSegment.class);
        return daoTrackSegment;
    }
    
    public Dao<Contact_ContactGroup, Integer> getDaoContact_ContactGroup() throws SQLException
    {
        if(daoContact_ContactGroup == null)
            daoContact_ContactGroup = getDao(Contact_ContactGroup.class);
        return daoContact_ContactGroup;
    }
    
    public Dao<Contact_JournalContactGroup, Integer> getDaoContact_JournalContactGroup() throws SQLException
    {
        if(daoContact_JournalContactGroup == null)
            daoContact_JournalContactGroup = getDao(Contact_JournalContactGroup.class);
        return daoContact_JournalContactGroup;
    }
    
    public Dao<Guide,Integer> getDaoGuide() throws SQLException
    {
        if(daoGuide == null)
            daoGuide = getDao(Guide.class);
        return daoGuide;
    }
    
    public Dao<GuideContent,Integer> getDaoGuideContent() throws SQLException
    {
        if(daoGuideContent == null)
            daoGuideContent = getDao(GuideContent.class);
        return daoGuideContent;
    }
    
    public Dao<GuideImage,Integer> getDaoGuideImage() throws SQLException
    {
        if(daoGuideImage == null)
            daoGuideImage = getDao(GuideImage.class);
        return daoGuideImage;
    }
    
    public Dao<GuidePoi,Integer> getDaoGuidePoi() throws SQLException
    {
        if(daoGuidePoi == null)
            daoGuidePoi = getDao(GuidePoi.class);
        return daoGuidePoi;
    }
    
    public Dao<GuidePoiSection,Integer> getDaoGuidePoiSection() throws SQLException
    {
        if(daoGuidePoiSection == null)
            daoGuidePoiSection = getDao(GuidePoiSection.class);
        return daoGuidePoiSection;
    }
    
    public Dao<GuideMap,Integer> getDaoGuideMap() throws SQLException
    {
        if(daoGuideMap == null)
            daoGuideMap = getDao(GuideMap.class);
        return daoGuideMap;
    }
    
	/**
	 * Closes the helper first, then drops every cached DAO so that the getters fetch fresh ones if
	 * the helper is opened again.
	 */
	@Override
	public void close()
	{
		super.close();

		daoContact = null;
		daoContactGroup = null;
		daoContactGroupItem = null;
		daoJournalNotfication = null;
		daoJournalPermission = null;
		daoDayDescription = null;
		daoJournal = null;
		daoJournalContactGroup = null;
		daoPhoto = null;
		daoPoi = null;
		daoTrackPoint = null;
		daoTrackSegment = null;
		daoContact_ContactGroup = null;
		daoContact_JournalContactGroup = null;
		daoGuide = null;
		daoGuideContent = null;
		daoGuideImage = null;
		daoGuidePoi = null;
		daoGuidePoiSection = null;
		daoGuideMap = null;
	}
	
	/**
	 * OpenHelperManager keeps one shared helper and counts its users; each call here should be
	 * matched by one releaseHelper call.
	 */
	public static DatabaseHelper getDBHelper(Context context)
	{
		return OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}
	
	/**
	 * A null argument is ignored; otherwise the argument is not used beyond that check, and the
	 * call lowers OpenHelperManager's shared usage count.
	 */
	public static void releaseHelper(DatabaseHelper dbh)
	{
		if(dbh != null) {
			OpenHelperManager.releaseHelper();
		}
	}
	
	/*
	 * 
	 * Journal
	 * 
	 */
	

	public void insertOrUpdateJournal(Journal journal)
	{
		// createOrUpdate reports whether a new row was inserted, which decides whether the default
		// sharing rows are added.
		try {
			Dao.CreateOrUpdateStatus status = getDaoJournal().createOrUpdate(journal);
			
			// Only a newly created journal gets defaults: one ALL_GROUPS permission with
			// RESTRICTED visibility, and one enabled notification row per existing contact group.
			if(status.isCreated()) {
			    JournalPermission jp = new JournalPermission();
			    jp.setJournalId(journal.getId());
			    jp.setPermissionType(JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS);
			    jp.setVisibility(Privacy.RESTRICTED);
			    // Goes through insertOrUpdateJournalPermission, which first deletes the journal's
			    // previous permissions, so the new journal starts with exactly this one.
			    insertOrUpdateJournalPermission(jp);
			    
			    for(ContactGroup cg : getContactGroups()) {
                    JournalNotification jn = new JournalNotification();
                    jn.setJournalId(journal.getId());
                    jn.setNotificationEnabled(true);
                    jn.setContactGroup(cg);
			        insertOrUpdateJournalNotification(jn);
			    }
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 
	 * TrackSegment
	 * 
	 */	
	

	public void insertOrUpdateTrackSegment(TrackSegment segment){
		try {
			// Writes the segment; nbTrackPoints and the end fields are then also changed by the
			// insert trigger whenever points are added.
			getDaoTrackSegment().createOrUpdate(segment);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 
	 * TrackPoint
	 * 
	 */	
	

	public void insertOrUpdateTrackPoint(TrackPoint point){
		try {
			// createOrUpdate inserts when the point has no matching id, which fires the trigger on
			// its segment.
			getDaoTrackPoint().createOrUpdate(point);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * POI
	 * 
	 */	
	
	public void insertOrUpdatePoi(Poi p, boolean isSynchronized){
		try {
			// Loads the stored row with the same id, or null if there is none, so the write can be
			// skipped when nothing changed.
			Poi poiToUpdate = getDaoPoi().queryForSameId(p);
			
			// Writes when the row is new, when the call reports a synchronized state, or when
			// ORMLite's field comparison finds a difference. An unchanged local edit is therefore
			// skipped and keeps its current sync status.
			if(poiToUpdate == null || isSynchronized || !getDaoPoi().objectsEqual(p, poiToUpdate)) {
				// A synchronized write is marked SYNCHRONIZED; any other write goes through
				// getTheRightSyncStatus, so a SYNCHRONIZED poi edited locally becomes
				// PENDING_CHANGES.
				if(isSynchronized)
					p.setSyncStatus(SyncStatus.SYNCHRONIZED);
				else
					p.setSyncStatus(getTheRightSyncStatus(p.getSyncStatus()));
					
				getDaoPoi().createOrUpdate(p);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/*
	 * 
	 * Photo
	 * 
	 */	
	

	public void insertOrUpdatePhoto(Photo p, boolean isSynchronized){
		try {
			// Same rule as insertOrUpdatePoi: skip the write only when a stored copy exists, the
			// call is not synchronized and every field matches.
			Photo photoToUpdate = getDaoPhoto().queryForSameId(p);
			
			if(photoToUpdate == null || isSynchronized || !getDaoPhoto().objectsEqual(p, photoToUpdate)) {
				if(isSynchronized)
					p.setSyncStatus(SyncStatus.SYNCHRONIZED);
				else
					p.setSyncStatus(getTheRightSyncStatus(p.getSyncStatus()));
					
				getDaoPhoto().createOrUpdate(p);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same write-or-skip and sync status rules as insertOrUpdatePoi, applied to day descriptions.
	 */
	public void insertOrUpdateDayDescription(DayDescription d, boolean isSynchronized) {
		try{
			DayDescription dayDescriptionToUpdate = getDaoDayDescription().queryForSameId(d);
			if (dayDescriptionToUpdate == null || isSynchronized || !getDaoDayDescription().objectsEqual(d, dayDescriptionToUpdate)) {
				if (isSynchronized)
					d.setSyncStatus(SyncStatus.SYNCHRONIZED);
				else
					d.setSyncStatus(getTheRightSyncStatus(d.getSyncStatus()));
				getDaoDayDescription().createOrUpdate(d);
			}

		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true only when the contact and item writes both finish without an SQLException.
     */
    public boolean insertOrUpdateContactGroupItem(ContactGroupItem cgi) {
		boolean result = false;
        try {
            Contact c = cgi.getContact();
            if(c != null) {
				// A contact with no local id (0) is matched by its contactId column, so that
				// createOrUpdate updates the existing row instead of inserting a second copy of
				// the same contact.
				if (c.getId() == 0) {
					SelectArg selectArg = new SelectArg();
					// SelectArg binds the value as a query parameter instead of placing it in the
					// SQL text.
					selectArg.setValue(c.getContactId());
					QueryBuilder<Contact, Integer> qb = getDaoContact().queryBuilder();
					qb.where().eq("contactId", selectArg);
					Contact dbContact = getDaoContact().queryForFirst(qb.prepare());
					if (dbContact != null)
						c.setId(dbContact.getId());
				}
				getDaoContact().createOrUpdate(c);
			}

            // Likewise, an item without a local id takes the id of an existing item with the same
            // contact and group name, so that saving the same membership twice keeps one row.
            if(cgi.getId() == 0) {
				SelectArg selectArg = new SelectArg();
				selectArg.setValue(cgi.getContactGroup().getName());
                QueryBuilder<ContactGroupItem, Integer> qb = getDaoContactGroupItem().queryBuilder();
                qb.where().eq("contact", c.getId()).and().eq("contactGroup", selectArg);
                ContactGroupItem dbCgi = getDaoContactGroupItem().queryForFirst(qb.prepare());
                if(dbCgi != null)
                    cgi.setId(dbCgi.getId());
            }
            getDaoContactGroupItem().createOrUpdate(cgi);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

		return result;
    }
    
    public void insertOrUpdateContactGroup(ContactGroup cg) {
        try {
            getDaoContactGroup().createOrUpdate(cg);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain createOrUpdate with no deduplication; callers such as insertOrUpdateJournal pass new
     * rows with no id.
     */
    public void insertOrUpdateJournalNotification(JournalNotification jn) {
        try {
            getDaoJournalNotification().createOrUpdate(jn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before saving, clears the journal's conflicting permissions. A CONTACT_GROUP permission
     * removes only the journal's ALL_GROUPS row and keeps the other group rows, while any other
     * type removes all of that journal's permissions, so ALL_GROUPS replaces everything.
     */
    public void insertOrUpdateJournalPermission(JournalPermission jp) {
        try {
			DeleteBuilder<JournalPermission, Integer> db = getDaoJournalPermission().deleteBuilder();
			Where<JournalPermission, Integer> where = db.where().eq("journalId", jp.getJournalId());
			if (jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP)
				where.and().eq("permissionType", JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS);
			getDaoJournalPermission().delete(db.prepare());
			// Runs after the delete so that the row just deleted cannot overwrite the new one.
			getDaoJournalPermission().createOrUpdate(jp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /*
	 * 
	 * Select Methods
	 * 
	 */	
	
	public Journal getJournal(int id) {
		Journal journal = null;
		try {
			// Returns null when no journal has that id or when the query fails.
			journal = getDaoJournal().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return journal;
	}
	
	public ArrayList<Journal> getJournals() {
		ArrayList<Journal> list = null;
		try {
			// Newest journals first by timestamp; the cast relies on ORMLite returning an
			// ArrayList from query.
			QueryBuilder<Journal, Integer> queryBuilder = getDaoJournal().queryBuilder().orderBy("timestamp", false);
			list = (ArrayList<Journal>)getDaoJournal().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Lists a journal's segments, newest start first, leaving out segments whose
	 * trigger-maintained point count is still zero.
	 */
	public ArrayList<TrackSegment> getSegments(Journal j) {
		ArrayList<TrackSegment> list = null;
		try {
			QueryBuilder<TrackSegment, Integer> queryBuilder = getDaoTrackSegment().queryBuilder().orderBy("startDate", false);
			queryBuilder.where().eq("journalId", j.getId()).and().gt("nbTrackPoints", 0);
			list = (ArrayList<TrackSegment>)getDaoTrackSegment().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public ArrayList<TrackPoint> getPoints(TrackSegment s){
		ArrayList<TrackPoint> list = null;
		try {
			// Points of one segment ordered by timestamp, newest first.
			QueryBuilder<TrackPoint, Integer> queryBuilder = getDaoTrackPoint().queryBuilder().orderBy("timestamp", false);
			queryBuilder.where().eq("segmentId", s.getId());
			list = (ArrayList<TrackPoint>)getDaoTrackPoint().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Soft-deleted pois are left out; the rest are ordered by startDate, newest first.
	 */
	public ArrayList<Poi> getPois(Journal j) {
		ArrayList<Poi> list = null;
		try {
			QueryBuilder<Poi, Integer> queryBuilder = getDaoPoi().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId()).and().eq("softDeleted", false);
			list = (ArrayList<Poi>)getDaoPoi().query(queryBuilder.orderBy("startDate", false).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Attaches each poi's visible photos; if getPois fails and returns null, the loop throws.
	 */
	public ArrayList<Poi> getPoisWithPhotos(Journal j) {
		ArrayList<Poi> pois = getPois(j);
		
		for(Poi p : pois) {
			p.setPhotos(getPhotos(p));
		}
		
		return pois;
	}
	
	/**
	 * Visible photos of one poi, oldest first.
	 */
	public ArrayList<Photo> getPhotos(Poi p) {
		ArrayList<Photo> list = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("poiId", p.getId()).and().eq("softDeleted", false);
			list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.orderBy("timestamp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * All visible photos of the journal, whether linked to a poi or not, oldest first.
	 */
	public ArrayList<Photo> getJournalPhotos(Journal j) {
		ArrayList<Photo> list = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId()).and().eq("softDeleted", false);
			list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.orderBy("timestamp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same filter and order as getJournalPhotos, limited to the first row, so this is the oldest
	 * visible photo or null.
	 */
	public Photo getJournalFirstPhoto(Journal j) {
		Photo photo = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId()).and().eq("softDeleted", false);
			photo = getDaoPhoto().queryForFirst(queryBuilder.orderBy("timestamp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	/**
	 * Returns null both for an unknown id and for a soft-deleted photo.
	 */
	public Photo getPhoto(long photoId) {
		Photo photo = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("id", photoId).and().eq("softDeleted", false);
			photo = getDaoPhoto().queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	/**
	 * Oldest visible photo of the poi; getLastPhoto uses the reverse order to get the newest.
	 */
	public Photo getFirstPhoto(Poi p){
		Photo photo = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("poiId", p.getId()).and().eq("softDeleted", false);
			photo = getDaoPhoto().queryForFirst(queryBuilder.orderBy("timestamp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	public Photo getLastPhoto(Poi p){
		Photo photo = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("poiId", p.getId()).and().eq("softDeleted", false);
			photo = getDaoPhoto().queryForFirst(queryBuilder.orderBy("timestamp", false).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return photo;
	}
	
	/**
	 * Visible photos of the journal whose poiId is -1, oldest first; getPhotos for a poi never
	 * returns these rows.
	 */
	public ArrayList<Photo> getIsolatedPhotos(Journal j) {
		ArrayList<Photo> list = null;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
			queryBuilder.where().eq("poiId", -1).and().eq("journalId",j.getId()).and().eq("softDeleted", false);
			list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.orderBy("timestamp", true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Visible day descriptions of the journal, in the order the database returns them.
	 */
	public ArrayList<DayDescription> getDayDescriptions(Journal j) {
		ArrayList<DayDescription> list = null;
		try {
			QueryBuilder<DayDescription, Integer> queryBuilder = getDaoDayDescription().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId()).and().eq("softDeleted", false);
			list = (ArrayList<DayDescription>)getDaoDayDescription().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

    /**
     * An IN with a single bound name matches exactly the items whose contactGroup column holds
     * that name.
     */
    public List<ContactGroupItem> getContactGroupItems(ContactGroup cg) {
        List<ContactGroupItem> resultList = null;
        try {
			SelectArg selectArg = new SelectArg();
			selectArg.setValue(cg.getName());
			QueryBuilder<ContactGroupItem, Integer> contactGroupItemQB = getDaoContactGroupItem().queryBuilder();
            contactGroupItemQB.where().in("contactGroup", selectArg);

            resultList = getDaoContactGroupItem().query(contactGroupItemQB.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
    }

	/**
	 * Lists all groups unfiltered; null is returned only when the query fails.
	 */
	public List<ContactGroup> getContactGroups() {
		List<ContactGroup> resultList = null;
        try {
            QueryBuilder<ContactGroup, String> queryBuilder = getDaoContactGroup().queryBuilder();

            resultList = getDaoContactGroup().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
	}
	
	/**
	 * First group whose name matches exactly, or null.
	 */
	public ContactGroup getContactGroup(String name) {
		ContactGroup result = null;
		try {
			SelectArg selectArg = new SelectArg();
			selectArg.setValue(name);
			QueryBuilder<ContactGroup, String> queryBuilder = getDaoContactGroup().queryBuilder();
			queryBuilder.where().eq("name", selectArg);

			result = getDaoContactGroup().queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * All permission rows of one journal, of any permission type.
	 */
	public List<JournalPermission> getJournalPermissions(int journalId) {
	    List<JournalPermission> resultList = null;
	    
	    try {
	        QueryBuilder<JournalPermission, Integer> queryBuilder = getDaoJournalPermission().queryBuilder();
	        queryBuilder.where().eq("journalId", journalId);
	        
	        resultList = getDaoJournalPermission().query(queryBuilder.prepare());
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	    
	    return resultList;
	}

	/**
	 * All notification rows of one journal, one per contact group when created by
	 * insertOrUpdateJournal.
	 */
	public List<JournalNotification> getJournalNotifications(int journalId) {
		List<JournalNotification> resultList = null;

		try {
			QueryBuilder<JournalNotification, Integer> queryBuilder = getDaoJournalNotification().queryBuilder();
			queryBuilder.where().eq("journalId", journalId);

			resultList = getDaoJournalNotification().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Counts every ContactGroup row through a COUNT query instead of loading the rows; 0 also when
	 * the query fails.
	 */
	public int getNbCircles() {
		int nbCircles = 0;
		
		try {
			QueryBuilder<ContactGroup, String> queryBuilder = getDaoContactGroup().queryBuilder().setCountOf(true);
	        
	        nbCircles = (int)getDaoContactGroup().countOf(queryBuilder.prepare());
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		
		return nbCircles;
	}
	
	/**
	 * Counts every Contact row; 0 also when the query fails.
	 */
	public int getNbContacts(){
		int nbContact = 0;
		
		try {
			QueryBuilder<Contact, Integer> queryBuilder = getDaoContact().queryBuilder().setCountOf(true);
	        
	        nbContact = (int)getDaoContact().countOf(queryBuilder.prepare());
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		
		return nbContact;
	}
	
	/**
	 * The open poi is the visible one whose endDate is -1; endCurrentPoi replaces that value,
	 * after which this lookup no longer returns it.
	 */
	public Poi getCurrentPoi(Journal j) {
		Poi poi = null;
		try {
			QueryBuilder<Poi, Integer> queryBuilder = getDaoPoi().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId()).and().eq("endDate", -1).and().eq("softDeleted", false);
	        
			poi = getDaoPoi().queryForFirst(queryBuilder.prepare());
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
	
		return poi;
	}

	/**
	 * Closes the given poi by stamping the current time and time zone as its end; a null poi is
	 * ignored.
	 */
	public void endCurrentPoi(Poi currentPoi) {
		if(currentPoi != null) {
			try {
				currentPoi.setEndDate(TimeUtils.getCurrentTimeInMillis());
				currentPoi.setEndDateTimeZone(TimeUtils.getTimezone());
				getDaoPoi().update(currentPoi);
			}
			catch(SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts a journal's pois that are not soft-deleted.
	 */
	public int getNbPois(int journalId) {
		int nbPois = 0;
		try {
			QueryBuilder<Poi, Integer> queryBuilder = getDaoPoi().queryBuilder().setCountOf(true);
			queryBuilder.where().eq("journalId", journalId).and().eq("softDeleted", false);
			
			nbPois = (int)getDaoPoi().countOf(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nbPois;
	}

	/**
	 * Counts a journal's photos that are not soft-deleted.
	 */
	public int getNbPhotos(Journal j) {
		int nbPhotos = 0;
		try {
			QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder().setCountOf(true);
			queryBuilder.where().eq("journalId", j.getId()).and().eq("softDeleted", false);
			
			nbPhotos = (int)getDaoPhoto().countOf(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nbPhotos;
	}

	/**
	 * Counts days from the journal's timestamp to the latest of four dates: the latest segment
	 * end, the latest poi start, the latest photo timestamp and the latest day description
	 * timestamp. Each query keeps its own try block, so a failure or a missing row leaves that
	 * date at 0. Soft-deleted rows are included. For example, a latest photo at day 5 and a
	 * segment ending on day 7 give day 7 as the end.
	 */
	public int getNbDays(Journal j){
		long startDate, segmentsEndDate, poisEndDate, photosDate, dayDescriptionsDate, finalDate;
		
		startDate = j.getTimestamp();
		segmentsEndDate = 0;
		poisEndDate = 0;
		photosDate = 0;
		dayDescriptionsDate = 0;
		
		try {
			QueryBuilder<TrackSegment, Integer> queryBuilder1 = getDaoTrackSegment().queryBuilder().orderBy("endDate", false);
			queryBuilder1.where().eq("journalId", j.getId());
			// Sorting descending and limiting to one row returns the maximum endDate without
			// loading every segment.
			queryBuilder1.limit(1L);
			
			TrackSegment s = getDaoTrackSegment().queryForFirst(queryBuilder1.prepare());
			
			if(s == null) {
				segmentsEndDate = 0;
			}
			else {
				segmentsEndDate = s.getEndDate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			// Pois are measured by their start, not their end, since the open poi still holds
			// endDate -1.
			QueryBuilder<Poi, Integer> queryBuilder2 = getDaoPoi().queryBuilder().orderBy("startDate", false);
			queryBuilder2.where().eq("journalId", j.getId());
			queryBuilder2.limit(1L);
			
			Poi poi = getDaoPoi().queryForFirst(queryBuilder2.prepare());
			
			if(poi == null) {
				poisEndDate = 0;
			}
			else {
				poisEndDate = poi.getStartDate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			QueryBuilder<Photo, Integer> queryBuilder3 = getDaoPhoto().queryBuilder().orderBy("timestamp", false);
			queryBuilder3.where().eq("journalId", j.getId());
			queryBuilder3.limit(1L);
			
			Photo photo = getDaoPhoto().queryForFirst(queryBuilder3.prepare());
			
			if(photo == null) {
				photosDate = 0;
			}
			else {
				photosDate = photo.getTimestamp();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			QueryBuilder<DayDescription, Integer> queryBuilder4 = getDaoDayDescription().queryBuilder().orderBy("timestamp", false);
			queryBuilder4.where().eq("journalId", j.getId());
			queryBuilder4.limit(1L);
			
			DayDescription dayDescription = getDaoDayDescription().queryForFirst(queryBuilder4.prepare());
			
			if(dayDescription == null) {
				dayDescriptionsDate = 0;
			}
			else {
				dayDescriptionsDate = dayDescription.getTimestamp();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Takes the largest of the four dates as the journal's end.
		finalDate = Math.max(Math.max(dayDescriptionsDate, photosDate), Math.max(poisEndDate, segmentsEndDate));
		
		return TimeUtils.countDaysBetween(new Date(startDate), new Date(finalDate));
	}
	
	/**
	 * Renames a group by changing its primary key, then rewrites the stored name in the item,
	 * permission and notification tables, so that rows keep pointing at the renamed group.
	 */
	public void renameContactGroup(ContactGroup cg, String name) {
		try {
			// Read before updateId, because after the key change the object can no longer give the
			// old name used to find the referencing rows.
			String previousName = cg.getName();
			getDaoContactGroup().updateId(cg, name);
			
			// Each update builder gets its own SelectArg pair, so every statement binds its own
			// parameters.
			SelectArg selectArgName1 = new SelectArg();
			selectArgName1.setValue(name);
			SelectArg selectArgPreviousName1 = new SelectArg();
			selectArgPreviousName1.setValue(previousName);
			UpdateBuilder<ContactGroupItem, Integer> qb = getDaoContactGroupItem().updateBuilder();
			qb.updateColumnValue("contactGroup", selectArgName1);
			qb.where().eq("contactGroup", selectArgPreviousName1);
			getDaoContactGroupItem().update(qb.prepare());

			SelectArg selectArgPreviousName2 = new SelectArg();
			selectArgPreviousName2.setValue(previousName);
			SelectArg selectArgName2 = new SelectArg();
			selectArgName2.setValue(name);
			UpdateBuilder<JournalPermission, Integer> qb2 = getDaoJournalPermission().updateBuilder();
			qb2.updateColumnValue("contactGroup", selectArgName2);
			qb2.where().eq("contactGroup", selectArgPreviousName2);
			getDaoJournalPermission().update(qb2.prepare());

			SelectArg selectArgPreviousName3 = new SelectArg();
			selectArgPreviousName3.setValue(previousName);
			SelectArg selectArgName3 = new SelectArg();
			selectArgName3.setValue(name);
			UpdateBuilder<JournalNotification, Integer> qb3 = getDaoJournalNotification().updateBuilder();
			qb3.updateColumnValue("contactGroup", selectArgName3);
			qb3.where().eq("contactGroup", selectArgPreviousName3);
			getDaoJournalNotification().update(qb3.prepare());
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/***
	 * Remove a Journal Permission
	 *  Delete it by id if it has one, otherwise by its journal and either its ALL_GROUPS type or its contact group
	 * @param jp Object to remove
	 */
	public void removeJournalPermission(JournalPermission jp) {
		try {
		    // A nonzero id is the local primary key, so the row is deleted directly.
		    if(jp.getId() != 0) {
		        getDaoJournalPermission().delete(jp);
		    } else {
		        DeleteBuilder<JournalPermission, Integer> qb = getDaoJournalPermission().deleteBuilder();
		        
		        // Without an id, an ALL_GROUPS permission is found by type and journal, and any
		        // other permission by its group name and journal.
		        if(jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS) {
		            qb.where().eq("permissionType", JournalPermission.PermissionType.PERMISSION_TYPE_ALL_GROUPS)
		                .and().eq("journalId", jp.getJournalId());
		        } else {
					SelectArg selectArg = new SelectArg();
					selectArg.setValue(jp.getContactGroup().getName());
					qb.where().eq("contactGroup", selectArg).and().eq("journalId", jp.getJournalId());
		        }
		        
		        getDaoJournalPermission().delete(qb.prepare());
		    }
		} catch (SQLException e) {
		}
	}

	/**
	 * Deletes the membership and, when it is the contact's only membership, the contact row too.
	 * The count is taken before the item is deleted, so a result of 1 means this item is the last
	 * one.
	 */
	public void removeContactGroupItem(ContactGroupItem cgi) {
		try {
			SelectArg selectArg = new SelectArg();
			selectArg.setValue(cgi.getContactGroup().getName());
			QueryBuilder<ContactGroupItem, Integer> qb = getDaoContactGroupItem().queryBuilder();
			qb.where().eq("contact", cgi.getContact());
			qb.setCountOf(true);

			long nbContactGroup = getDaoContactGroupItem().countOf(qb.prepare());

			if(nbContactGroup == 1) {
				getDaoContact().delete(cgi.getContact());
			}

			getDaoContactGroupItem().delete(cgi);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes a group and everything that refers to it: its items, together with contacts left
	 * without any group, then its journal permissions and notifications, and finally the group row
	 * itself.
	 */
	public void removeContactGroup(ContactGroup cg) {
		try {
			List<ContactGroupItem> contactsToRemove = getContactGroupItems(cg);
			for(ContactGroupItem cgi: contactsToRemove) {
				removeContactGroupItem(cgi);
			}

			SelectArg selectArgJp = new SelectArg();
			selectArgJp.setValue(cg.getName());
			DeleteBuilder<JournalPermission, Integer> db1 = getDaoJournalPermission().deleteBuilder();
			db1.where().eq("contactGroup", selectArgJp);
			getDaoJournalPermission().delete(db1.prepare());

			SelectArg selectArgJn = new SelectArg();
			selectArgJn.setValue(cg.getName());
			DeleteBuilder<JournalNotification,Integer> db2 = getDaoJournalNotification().deleteBuilder();
			db2.where().eq("contactGroup", selectArgJn);
			getDaoJournalNotification().delete(db2.prepare());

			getDaoContactGroup().delete(cg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only rows that were never sent can be deleted outright; any other status goes through a soft
	 * delete.
	 */
	public boolean hasToRemoveItTheHardWay(SyncStatus syncStatus){
		return syncStatus == SyncStatus.NEVER_SENT;
	}
	
	/**
	 * Picks the status a local edit should carry: NEVER_SENT and PENDING_CHANGES are kept, and
	 * anything else becomes PENDING_CHANGES. So a SYNCHRONIZED photo edited locally turns
	 * PENDING_CHANGES, while a new NEVER_SENT photo stays NEVER_SENT.
	 */
	public SyncStatus getTheRightSyncStatus(SyncStatus syncStatus){
		if(syncStatus != SyncStatus.NEVER_SENT	&&
			syncStatus != SyncStatus.PENDING_CHANGES)
			return SyncStatus.PENDING_CHANGES;
		else
			return syncStatus;
	}
	
	/**
	 * A hard delete removes the row and the image file at the photo's path; otherwise the row is
	 * flagged softDeleted with PENDING_CHANGES, which hides it from the listing queries while it
	 * still matches queries on syncStatus other than SYNCHRONIZED.
	 */
	public void removePhoto(Photo p, boolean hardDelete, Activity activity){
		try {
			if(hasToRemoveItTheHardWay(p.getSyncStatus()) || hardDelete)
			{
				getDaoPhoto().delete(p);
				PhotoUtils.deletePhoto(activity, p.getPath());
			}
			else
			{
				p.setSoftDeleted(true);
				p.setSyncStatus(SyncStatus.PENDING_CHANGES);
				getDaoPhoto().update(p);
			}
			// Either way, the journal's main photo reference is reset to 0 when it pointed at this
			// photo, so the journal does not keep showing a removed photo.
			Journal j = getDaoJournal().queryForId(p.getJournalId());
			if(j != null)
			{
				if(p.getId() == j.getMainPhoto())
				{
					j.setMainPhoto(0L);
					getDaoJournal().update(j);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The hard path deletes the poi row, then hard-removes each photo already attached to the poi
	 * object, so the caller must have filled its photos (getPoisWithPhotos does this). The soft
	 * path flags only the poi and leaves its photos unchanged.
	 */
	public void removePoi(Poi p, boolean hardDelete, Activity activity) {
		try {
			if(hasToRemoveItTheHardWay(p.getSyncStatus()) || hardDelete) {
				getDaoPoi().delete(p);
				for(Photo photo : p.getPhotos()) {
					removePhoto(photo, true, activity);
				}
			}
			else {
				p.setSoftDeleted(true);
				p.setSyncStatus(SyncStatus.PENDING_CHANGES);
				getDaoPoi().update(p);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same hard or soft rule as removePhoto, with no files involved.
	 */
	public void removeDayDescription(DayDescription d, boolean hardDelete) {
		try {
			if(hasToRemoveItTheHardWay(d.getSyncStatus()) || hardDelete) {
				getDaoDayDescription().delete(d);
			}
			else {
				d.setSoftDeleted(true);
				d.setSyncStatus(SyncStatus.PENDING_CHANGES);
				getDaoDayDescription().update(d);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes a journal with all of its rows: day descriptions, pois, photos, the track points of
	 * each segment, the segments, permissions and notifications, then the journal row and its
	 * photo directory. These are separate statements with no surrounding transaction, so an
	 * SQLException partway through leaves the rows deleted up to that point.
	 */
	public void removeJournal(Journal j, Activity activity){
		try {
			//Delete DayDescriptions
			DeleteBuilder<DayDescription, Integer> deleteBuilderDD = getDaoDayDescription().deleteBuilder();
			deleteBuilderDD.where().eq("journalId", j.getId());
			getDaoDayDescription().delete(deleteBuilderDD.prepare());
			//Delete Pois
			DeleteBuilder<Poi, Integer> deleteBuilderPoi = getDaoPoi().deleteBuilder();
			deleteBuilderPoi.where().eq("journalId", j.getId());
			getDaoPoi().delete(deleteBuilderPoi.prepare());
			//Delete Photos
			DeleteBuilder<Photo, Integer> deleteBuilderPhoto = getDaoPhoto().deleteBuilder();
			deleteBuilderPhoto.where().eq("journalId", j.getId());
			getDaoPhoto().delete(deleteBuilderPhoto.prepare());
			//Delete TrackSegments && TrackPoints
			ArrayList<TrackSegment> segments = (ArrayList<TrackSegment>)getDaoTrackSegment().queryForEq("journalId", j.getId());
			for(TrackSegment s : segments) {
				DeleteBuilder<TrackPoint, Integer> deleteBuilderPoint = getDaoTrackPoint().deleteBuilder();
				deleteBuilderPoint.where().eq("segmentId", s.getId());
				getDaoTrackPoint().delete(deleteBuilderPoint.prepare());
			}
			getDaoTrackSegment().delete(segments);
            //Delete JournalPermissions
            DeleteBuilder<JournalPermission, Integer> deleteBuilderPermission = getDaoJournalPermission().deleteBuilder();
            deleteBuilderPermission.where().eq("journalId", j.getId());
            getDaoJournalPermission().delete(deleteBuilderPermission.prepare());
            //Delete JournalNotifications
			DeleteBuilder<JournalNotification, Integer> deleteBuilderNotification = getDaoJournalNotification().deleteBuilder();
			deleteBuilderNotification.where().eq("journalId", j.getId());
			getDaoJournalNotification().delete(deleteBuilderNotification.prepare());
			//Delete Journal
			getDaoJournal().delete(j);
			//Delete photo files and their directory
			File photoDir = new File(PhotoUtils.getPhotoDir(j.getId()));
			if(photoDir.exists())
			{
				// Each file goes through PhotoUtils.deletePhoto, and only then is the directory
				// removed.
				for(File photo : photoDir.listFiles())
					PhotoUtils.deletePhoto(activity, photo.getAbsolutePath());
		
				photoDir.delete();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects every poi of the journal, soft-deleted ones included, with its photos to upload
	 * attached. A poi is kept when it is not SYNCHRONIZED itself or when it has at least one photo
	 * to upload. Returns null if the poi query fails.
	 */
	public ArrayList<Poi> getPoisToUpload(Journal j, boolean originals) {
		try {
			QueryBuilder<Poi, Integer> queryBuilder = getDaoPoi().queryBuilder();
			queryBuilder.where().eq("journalId", j.getId());
			ArrayList<Poi> pois = (ArrayList<Poi>)getDaoPoi().query(queryBuilder.prepare());
		
			ArrayList<Poi> list = new ArrayList<Poi>();
		
			for(Poi p : pois) {
				p.setPhotos(getPhotosToUpload(p, originals));
				if(p.getSyncStatus() != SyncStatus.SYNCHRONIZED || p.getPhotos().size() > 0)
					list.add(p);
			}
		
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		return null;
	}
	
	/**
	 * Selects one poi's photos that are not SYNCHRONIZED, widened when originals is true to photos
	 * whose originalSent flag is false; returns null when the query fails.
	 */
	public ArrayList<Photo> getPhotosToUpload(Poi p, boolean originals) {
		ArrayList<Photo> list = null;
	    try {
	    	QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
	    	Where<Photo, Integer> where = queryBuilder.where().ne("syncStatus", SyncStatus.SYNCHRONIZED);
	    	if(originals)
	    	  where = where.or().eq("originalSent", false);
	    	  where.and().eq("poiId", p.getId());
	    	  list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.prepare());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    }
	    return list;
	}

	/**
	 * Photos of the journal that have no apiId yet, soft-deleted ones included.
	 */
	public ArrayList<Photo> getNewPhotos(Journal j) {
		ArrayList<Photo> list = null;
	    try {
	    	QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
	    	queryBuilder.where().eq("journalId", j.getId()).and().isNull("apiId");
	    	list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.prepare());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    }
	    return list;
	}
	
	/**
	 * Photos that already have an apiId but whose originalSent flag is still false.
	 */
	public ArrayList<Photo> getUpgradablePhotos(Journal j) {
		ArrayList<Photo> list = null;
	    try {
	    	QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
	    	queryBuilder.where().eq("journalId", j.getId()).and().eq("originalSent", false).and().isNotNull("apiId");
	    	list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.prepare());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    }
	    return list;
	}
	
	/**
	 * Same selection as getPhotosToUpload, applied to the journal's photos whose poiId is -1.
	 */
	public ArrayList<Photo> getIsolatedPhotosToUpload(Journal j, boolean originals) {
		ArrayList<Photo> list = null;
	    try {
	    	QueryBuilder<Photo, Integer> queryBuilder = getDaoPhoto().queryBuilder();
	    	Where<Photo, Integer> where = queryBuilder.where().ne("syncStatus", SyncStatus.SYNCHRONIZED);
	    	if(originals)
	    		where = where.or().eq("originalSent", false);
	    		where.and().eq("journalId", j.getId()).and().eq("poiId", -1);
	      list = (ArrayList<Photo>)getDaoPhoto().query(queryBuilder.prepare());
	    } catch (SQLException e) {
	      e.printStackTrace();
	    }
	    return list;
	}
	
	/**
	 * Day descriptions of the journal whose status is anything other than SYNCHRONIZED, including
	 * soft-deleted ones waiting to be sent.
	 */
	public ArrayList<DayDescription> getDayDescriptionsToUpload(Journal j){
		ArrayList<DayDescription> list = null;
	    try {
	    	QueryBuilder<DayDescription, Integer> queryBuilder = getDaoDayDescription().queryBuilder();
		    queryBuilder.where().eq("journalId", j.getId()).and().ne("syncStatus", SyncStatus.SYNCHRONIZED);
		    list = (ArrayList<DayDescription>)getDaoDayDescription().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/*
	 * 
	 * GUIDE
	 * 
	 */
	public void insertOrUpdateGuide(Guide currentGuide) {
		// The guide writers below are plain createOrUpdate calls that print and swallow any
		// SQLException.
		try {
			getDaoGuide().createOrUpdate(currentGuide);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void insertOrUpdateGuideContent(GuideContent content) {
		try {
			getDaoGuideContent().createOrUpdate(content);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void insertOrUpdateGuideImage(GuideImage currentImage) {
		try {
			getDaoGuideImage().createOrUpdate(currentImage);
		} catch(SQLException e) {
			e.printStackTrace();
		}		
	}
	
	public void insertOrUpdateGuidePoi(GuidePoi currentPoi) {
		try {
			getDaoGuidePoi().createOrUpdate(currentPoi);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void insertOrUpdateGuidePoiSection(GuidePoiSection currentPoiSection) {
		try {
			getDaoGuidePoiSection().createOrUpdate(currentPoiSection);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void insertOrUpdateGuideMap(GuideMap currentGuideMap) {
		try {
			getDaoGuideMap().createOrUpdate(currentGuideMap);
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a guide by its guideId column together with a language, unlike getGuide(int), which
	 * uses the local primary key.
	 */
	public Guide getGuide(int guideId, String lang) {
		Guide guide = null;
		
		try {
			SelectArg selectArg = new SelectArg();
	        selectArg.setValue(lang);
	        
	        QueryBuilder<Guide, Integer> queryBuilder = getDaoGuide().queryBuilder();
	        queryBuilder.where().eq("guideId", guideId).and().eq("lang", selectArg);
	        
	        guide = getDaoGuide().queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return guide;
	}
	
	public Guide getGuide(int id) {
		Guide guide = null;
		
		try {
			guide = getDaoGuide().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return guide;
	}
	
	/**
	 * Guides in one language, sorted by ASCII country name and then ASCII guide name.
	 */
	public ArrayList<Guide> getGuides(String lang) {
		ArrayList<Guide> guides = null;
		
		try {
			SelectArg selectArg = new SelectArg();
	        selectArg.setValue(lang);
	        
	        QueryBuilder<Guide, Integer> queryBuilder = getDaoGuide().queryBuilder().orderBy("countryNameAscii", true).orderBy("nameAscii", true);
	        queryBuilder.where().eq("lang", selectArg);
	        
	        guides = (ArrayList<Guide>)getDaoGuide().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return guides;
	}
	
	/**
	 * Guides that have a content row linked, in any language; removeGuideContent clears this link,
	 * which takes the guide out of this list.
	 */
	public ArrayList<Guide> getMyGuides() {
		ArrayList<Guide> guides = null;
		
		try {
	        QueryBuilder<Guide, Integer> queryBuilder = getDaoGuide().queryBuilder().orderBy("countryNameAscii", true).orderBy("nameAscii", true);
	        queryBuilder.where().isNotNull("content");
	        
	        guides = (ArrayList<Guide>)getDaoGuide().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return guides;
	}
	
	/**
	 * Uses a subquery on guide ids that match the language and guideId, then returns the first
	 * GuideContent whose guide column is one of them.
	 */
	public GuideContent getGuideContent(int guideId, String lang) {
		GuideContent content = null;
		
		try {
			SelectArg selectArg = new SelectArg();
	        selectArg.setValue(lang);
	        
	        QueryBuilder<Guide, Integer> queryBuilderGuide = getDaoGuide().queryBuilder().selectColumns("id");
	        queryBuilderGuide.where().eq("lang", selectArg).and().eq("guideId", guideId);
	        
            QueryBuilder<GuideContent, Integer> queryBuilder = getDaoGuideContent().queryBuilder();
            queryBuilder.where().in("guide", queryBuilderGuide);
            
            content = getDaoGuideContent().queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	public GuideContent getGuideContent(int id) {
		GuideContent content = null;
		
		try {
			content = getDaoGuideContent().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return content;
	}
	
	/**
	 * Restricts the poi to contents of guides in the given language through a subquery on
	 * Guide.content, since the same poiId can appear under several languages.
	 */
	public GuidePoi getGuidePoi(String poiId, String lang) {
		GuidePoi poi = null;
		
		try {
			SelectArg selectArgPoiId = new SelectArg();
			selectArgPoiId.setValue(poiId);
			SelectArg selectArgLang = new SelectArg();
			selectArgLang.setValue(lang);

			QueryBuilder<Guide, Integer> queryBuilderGuide = getDaoGuide().queryBuilder().selectColumns("content");
			queryBuilderGuide.where().eq("lang", selectArgLang);
	        
	        QueryBuilder<GuidePoi, Integer> queryBuilder = getDaoGuidePoi().queryBuilder();
	        queryBuilder.where().eq("poiId", selectArgPoiId).and().in("content", queryBuilderGuide);
	        
	        poi = getDaoGuidePoi().queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return poi;
	}
	
	public GuidePoi getGuidePoi(int id) {
		GuidePoi poi = null;
		
		try {
			poi = getDaoGuidePoi().queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return poi;
	}
	
	/**
	 * Images of one guide poi in ascending local id order.
	 */
	public ArrayList<GuideImage> getGuidePoiImages(GuidePoi gp) {
		ArrayList<GuideImage> images = null;
		
		try {
			QueryBuilder<GuideImage, Integer> queryBuilder = getDaoGuideImage().queryBuilder().orderBy("id", true);
			queryBuilder.where().eq("poi", gp.getId());
			
			images = (ArrayList<GuideImage>)getDaoGuideImage().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return images;
	}
	
	/**
	 * Sections of one guide poi ordered by rank, lowest first.
	 */
	public ArrayList<GuidePoiSection> getGuidePoiSections(GuidePoi gp) {
		ArrayList<GuidePoiSection> sections = null;
		
		try {
			QueryBuilder<GuidePoiSection, Integer> queryBuilder = getDaoGuidePoiSection().queryBuilder().orderBy("rank", true);
			queryBuilder.where().eq("poi", gp.getId());
			
			sections = (ArrayList<GuidePoiSection>)getDaoGuidePoiSection().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return sections;
	}
	
	/**
	 * queryForEq returns every match; only the first is used, and null is returned when there is
	 * none.
	 */
	public GuideMap getGuideMap(int mapId) {
		GuideMap map = null;
		
		try {
			
			List<GuideMap> maps = getDaoGuideMap().queryForEq("mapId", mapId);
			map = maps != null && maps.size() > 0 ? maps.get(0) : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return map;
	}
	
	/**
	 * First map row linked to the guide, or null.
	 */
	public GuideMap getGuideMap(Guide g) {
		GuideMap map = null;
		
		try {
			List<GuideMap> maps = getDaoGuideMap().queryForEq("guide", g.getId());
			map = maps != null && maps.size() > 0 ? maps.get(0) : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * Pois of one type in the guide's content, ordered by importance, then global score, then
	 * title, each descending. guide.getContent() must be non-null here.
	 */
	public ArrayList<GuidePoi> getGuidePoisByType(Guide guide, GuidePoi.GuidePoiType type) {
		ArrayList<GuidePoi> result = null;

        try {
            QueryBuilder<GuidePoi, Integer> queryBuilder = getDaoGuidePoi().queryBuilder().orderBy("importance", false).orderBy("globalScore", false).orderBy("title", false);

            queryBuilder.where().eq("typeId", type).and().eq("content", guide.getContent().getId());

            result = (ArrayList<GuidePoi>)getDaoGuidePoi().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
	}
	
	/**
	 * COUNT of the content's pois with the given type, without loading them.
	 */
	public int getNbPoisType(GuideContent guideContent, GuidePoi.GuidePoiType type) {
		int nbPois = 0;

        try {
            QueryBuilder<GuidePoi, Integer> queryBuilder = getDaoGuidePoi().queryBuilder().setCountOf(true);

            queryBuilder.where().eq("typeId", type).and().eq("content", guideContent.getId());

            nbPois = (int)getDaoGuidePoi().countOf(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        return nbPois;
	}
	
	/**
	 * Counts the distinct lang values among the content's pois.
	 */
	public int getNbLangs(GuideContent guideContent) {
		int nbLangs = 0;
		
		try {
			QueryBuilder<GuidePoi, Integer> queryBuilder = getDaoGuidePoi().queryBuilder().selectColumns("lang").distinct().setCountOf(true);

			queryBuilder.where().eq("content", guideContent.getId());
			
			nbLangs = (int)getDaoGuidePoi().countOf(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        return nbLangs;
	}
	
	/**
	 * Lists the same distinct languages as getNbLangs, read from poi objects that hold only their
	 * lang column; returns null if the query fails.
	 */
	public List<String> getLangs(GuideContent guideContent) {
		try {
			QueryBuilder<GuidePoi, Integer> queryBuilder = getDaoGuidePoi().queryBuilder().selectColumns("lang").distinct();

			queryBuilder.where().eq("content", guideContent.getId());
			
			List<GuidePoi> pois = getDaoGuidePoi().query(queryBuilder.prepare());
			
			List<String> list = new ArrayList<String>();
			
			for(GuidePoi p : pois) {
				list.add(p.getLang());
			}
			
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        return null;
	}
	
	/**
	 * True when at least one guide row exists in that language.
	 */
	public boolean isThereGuides(String lang) {
		boolean result = false;
		
		try {
	        SelectArg selectArg = new SelectArg();
	        selectArg.setValue(lang);

	        QueryBuilder<Guide, Integer> queryBuilder = getDaoGuide().queryBuilder().setCountOf(true);
	        queryBuilder.where().eq("lang", selectArg);
	        
	        long count = getDaoGuide().countOf(queryBuilder.prepare());
	        result = count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
        
        return result;
	}
	
	/**
	 * True when any map row has the same mapId and version; removeGuideContent uses it to keep a
	 * map file that another guide still references.
	 */
	public boolean isThereMapsEntry(GuideMap gm) {
		boolean result = false;
		
		try {
	        QueryBuilder<GuideMap, Integer> queryBuilder = getDaoGuideMap().queryBuilder().setCountOf(true);
	        queryBuilder.where().eq("mapId", gm.getMapId()).and().eq("version", gm.getVersion());
	        
	        long count = getDaoGuideMap().countOf(queryBuilder.prepare());
	        result = count > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Deletes only the guide row; its content, pois and files are left to removeGuideContent.
	 */
	public void removeGuide(Guide g) {
		try {
			getDaoGuide().delete(g);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes a guide's downloaded data while keeping the guide row itself. Images and sections go
	 * first because they are found through the content's poi ids. Then come the pois, the guide's
	 * map rows and the content, after which the guide is saved with no content and its files are
	 * deleted.
	 */
	public void removeGuideContent(Guide g) {
		try {
			// Subquery of poi ids reused by both deletes below; it must run before the pois
			// themselves are deleted.
			QueryBuilder<GuidePoi, Integer> queryBuilderGuidePois = getDaoGuidePoi().queryBuilder().selectColumns("id");
			queryBuilderGuidePois.where().eq("content", g.getContent().getId());
			
			DeleteBuilder<GuideImage, Integer> deleteBuilderGI = getDaoGuideImage().deleteBuilder();
			deleteBuilderGI.where().in("poi", queryBuilderGuidePois);
			getDaoGuideImage().delete(deleteBuilderGI.prepare());
			
			DeleteBuilder<GuidePoiSection, Integer> deleteBuilderGPS = getDaoGuidePoiSection().deleteBuilder();
			deleteBuilderGPS.where().in("poi", queryBuilderGuidePois);
			getDaoGuidePoiSection().delete(deleteBuilderGPS.prepare());
			
			DeleteBuilder<GuidePoi, Integer> deleteBuilderGP = getDaoGuidePoi().deleteBuilder();
			deleteBuilderGP.where().eq("content", g.getContent().getId());
			getDaoGuidePoi().delete(deleteBuilderGP.prepare());
			
			//delete local map if exists and non used by other guide
			GuideMap gm = getGuideMap(g);
			
			// The map row is read into gm before this delete so that its file path is still known
			// afterwards.
			DeleteBuilder<GuideMap, Integer> deleteBuilderMap = getDaoGuideMap().deleteBuilder();
			deleteBuilderMap.where().eq("guide", g.getId());
			getDaoGuideMap().delete(deleteBuilderMap.prepare());
			
			getDaoGuideContent().delete(g.getContent());
			g.setContent(null);
			// Saves the cleared content link, which drops the guide from getMyGuides.
			insertOrUpdateGuide(g);
			
			FileUtils.delete(GuideUtils.getLangGuideDirPath(g));
			
			// Runs after this guide's map rows are gone, so any remaining entry with the same
			// mapId and version belongs to another guide and the file is kept.
			if(gm != null && !isThereMapsEntry(gm))
				FileUtils.delete(GuideUtils.getGuideMapPath(gm));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes one guide poi row only; its images and sections are not touched.
	 */
	public void removeGuidePoi(GuidePoi gp) {
		try {
			getDaoGuidePoi().delete(gp);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
