/*
 * Describes a journal as a row in the journals table, whose columns are title, description,
 * country code, timestamp, participants, type, sharing flags, main photo and code. Two nested
 * enums translate numeric ids to constants through Android SparseArray maps built in static
 * blocks, and both fall back to UNKNOWN for ids they do not know. The nbDays, nbPois and nbPhotos
 * counts have no column, so they stay 0 after a load until other code sets them.
 */
package com.zalribex.android.journal.model;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = Journal.DT)
public class Journal implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DT = "journals";

    public static final String DF_ID = "id";
    public static final String DF_TITLE = "title";
    public static final String DF_DESCRIPTION = "description";
    public static final String DF_COUNTRY_ISO = "countryIso";
    public static final String DF_TIMESTAMP = "timestamp";
    public static final String DF_PARTICIPANTS_TYPE = "participantsType";
    public static final String DF_API_ID = "apiId";
    public static final String DF_TYPE = "type";
    public static final String DF_SHARE_ZALRIBEX = "shareZalriBex";
    public static final String DF_SHARE_FACEBOOK = "shareFacebook";
    public static final String DF_SHARE_TWITTER = "shareTwitter";
    public static final String DF_MAIN_PHOTO = "mainPhoto";
    public static final String DF_CODE = "code";

    /**
     * Each constant carries a fixed numeric id, and UNKNOWN's -1 is the only negative one.
     */
    public enum Participants {

        UNKNOWN(-1), COUPLE(1), FRIENDS(2), KIDS_FAMILY(3), TEENAGERS_FAMILY(4),
        ALONE(5), BUSINESS(6);

        private int participantsId;
        private static final SparseArray<Participants> STRING_MAPPING = new SparseArray<Participants>();

        static {
            // Keyed by each constant's numeric id, so id 3 maps to KIDS_FAMILY; the ids are
            // distinct, so no entry overwrites another.
            for (Participants via : Participants.values()) {
                STRING_MAPPING.put(via.participantsId, via);
            }
        }

        private Participants(int participantsId) {
            this.participantsId = participantsId;
        }

        public int getParticipantsId() {
            return participantsId;
        }

        @Override
        public String toString() {
            // Returns the numeric id as text, so COUPLE gives "1" and string concatenation shows
            // the number rather than the constant name.
            return String.valueOf(this.participantsId);
        }

        public static Participants fromValue(int participantsId) {
            // SparseArray.get returns null for an absent key, and the next check turns that into
            // UNKNOWN, so fromValue(7) gives UNKNOWN, as does fromValue(-1).
            Participants p = STRING_MAPPING.get(participantsId);
            if (p == null) {
                p = Participants.UNKNOWN;
            }
            return p;
        }
    }

    /**
     * Follows the same id-to-constant pattern as Participants, with ids 1 to 3 and UNKNOWN as -1.
     */
    public enum Type {

        UNKNOWN(-1), WEEKEND(1), VOYAGE(2), BALADE(3);

        private int typeId;
        private static final SparseArray<Type> STRING_MAPPING = new SparseArray<Type>();

        static {
            for (Type via : Type.values()) {
                STRING_MAPPING.put(via.typeId, via);
            }
        }

        private Type(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }

        @Override
        public String toString() {
            // As with Participants, the text form is the numeric id, so VOYAGE prints as "2".
            return String.valueOf(this.typeId);
        }

        public static Type fromValue(int typeId) {
            // An unknown id such as 4 resolves to UNKNOWN instead of null.
            Type t = STRING_MAPPING.get(typeId);
            if (t == null) {
                t = Type.UNKNOWN;
            }
            return t;
        }
    }

    @DatabaseField(columnName = DF_ID, generatedId = true, useGetSet = true)
    private int id;

    @DatabaseField(columnName = DF_TITLE, useGetSet = true)
    private String title;

    @DatabaseField(columnName = DF_DESCRIPTION, useGetSet = true)
    private String description;

    /**
     * Stored as given text; nothing here checks that it is an ISO code.
     */
    @DatabaseField(columnName = DF_COUNTRY_ISO, useGetSet = true)
    private String countryIso;

    /**
     * A primitive long, so it is 0 when unset.
     */
    @DatabaseField(columnName = DF_TIMESTAMP, useGetSet = true)
    private long timestamp;

    /**
     * Has no Java or column default, so it is null until set; fromValue never returns null.
     */
    @DatabaseField(columnName = DF_PARTICIPANTS_TYPE, useGetSet = true)
    private Participants participantsType;

    /**
     * A text column with no uniqueness constraint, null until set.
     */
    @DatabaseField(columnName = DF_API_ID, useGetSet = true)
    private String apiId;

    @DatabaseField(columnName = DF_TYPE, useGetSet = true)
    private Type type;

    /**
     * The Java initialiser and the column default both mean true, so all three share flags start
     * enabled for new instances and new rows.
     */
    @DatabaseField(columnName = DF_SHARE_ZALRIBEX, useGetSet = true, defaultValue = "1")
    private boolean shareZalriBex = true;

    @DatabaseField(columnName = DF_SHARE_FACEBOOK, useGetSet = true, defaultValue = "1")
    private boolean shareFacebook = true;

    @DatabaseField(columnName = DF_SHARE_TWITTER, useGetSet = true, defaultValue = "1")
    private boolean shareTwitter = true;

    /**
     * Not a column, so ORMLite neither stores nor fills it, and it reads 0 after a load until set.
     */
    private int nbDays;

    private int nbPois;

    private int nbPhotos;

    /**
     * A long with no default, so it is 0 when no main photo has been set.
     */
    @DatabaseField(columnName = DF_MAIN_PHOTO, useGetSet = true)
    private long mainPhoto;

    /**
     * Stored as given; nothing here checks its format or uniqueness.
     */
    @DatabaseField(columnName = DF_CODE, useGetSet = true)
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Participants getParticipantsType() {
        return participantsType;
    }

    public void setParticipantsType(Participants participantsType) {
        this.participantsType = participantsType;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public boolean getShareZalriBex() {
        return shareZalriBex;
    }

    public void setShareZalriBex(boolean shareZalriBex) {
        this.shareZalriBex = shareZalriBex;
    }

    public boolean getShareFacebook() {
        return shareFacebook;
    }

    public void setShareFacebook(boolean shareFacebook) {
        this.shareFacebook = shareFacebook;
    }

    public void setShareTwitter(boolean shareTwitter) {
        this.shareTwitter = shareTwitter;
    }

    public boolean getShareTwitter() {
        return shareTwitter;
    }

    public int getNbDays() {
        return nbDays;
    }

    public void setNbDays(int nbDays) {
        this.nbDays = nbDays;
    }

    public int getNbPois() {
        return nbPois;
    }

    public void setNbPois(int nbPois) {
        this.nbPois = nbPois;
    }

    public int getNbPhotos() {
        return nbPhotos;
    }

    public void setNbPhotos(int nbPhotos) {
        this.nbPhotos = nbPhotos;
    }

    public long getMainPhoto() {
        return this.mainPhoto;
    }

    public void setMainPhoto(long mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
