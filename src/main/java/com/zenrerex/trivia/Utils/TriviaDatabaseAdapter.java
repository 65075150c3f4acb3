/*
 * Stores the trivia app's local data in one SQLite database and maps its rows to and from app
 * objects. The nested helper owns the schema. It is kept as a single process-wide instance,
 * creates eight tables on first open, and on a version change drops them, plus two older table
 * names, and builds them again empty. The adapter wraps that shared helper with one method per
 * operation: insert, update, delete or list for categories, feeds, challenges, friends, history,
 * quotes and challenge objects, plus methods that clear, drop or re-create tables. Readers map
 * cursor columns by position, so each query's column order must match the setters it feeds.
 */
package com.zenrerex.trivia.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrerex.trivia.Challenge.ChallengeItem;
import com.zenrerex.trivia.Feed.FeedItem;
import com.zenrerex.trivia.StartApp.QuoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method fetches the database from the shared helper on each call and never closes it.
 * SQLiteOpenHelper caches the opened database, so all adapter instances work on the same
 * connection.
 */
public class TriviaDatabaseAdapter {

    /**
     * Holds the table and column names and handles the schema lifecycle. It is nested and static
     * so the adapter can read its private constants directly. SQLiteOpenHelper calls onCreate when
     * the database file does not exist yet and onUpgrade when the stored version is lower than
     * DATABASE_VERSION.
     */
    static class TriviaDatabaseHelper extends SQLiteOpenHelper {
        // Database Version
        private static final int DATABASE_VERSION = 2;

        // Database Name
        private static final String DATABASE_NAME = "Trivia.db";

        // Categories Table name
        private static final String TABLE_CATEGORIES = "Categories";

        /**
         * Categories columns. onCreate declares them in this order, so ID is position 0, Status 1,
         * DefaultName 2 and NameES to NameRU 3 to 6, and GetCategoryName relies on those positions
         * through SELECT *.
         */
        private static final String CATEGORY_ID = "ID";
        private static final String CATEGORY_STATUS = "Status";
        private static final String CATEGORY_DEFAULT_NAME = "DefaultName";
        private static final String CATEGORY_NAME_ES = "NameES";
        private static final String CATEGORY_NAME_PT = "NamePT";
        private static final String CATEGORY_NAME_HE = "NameHE";
        private static final String CATEGORY_NAME_RU = "NameRU";
        /**
         * A category can carry both an image path and the image bytes; GetCategoryImage reads only
         * ImageBlob.
         */
        private static final String CATEGORY_IMAGE_PATH = "ImagePath";
        private static final String CATEGORY_IMAGE_BLOB = "ImageBlob";
        private static final String CATEGORY_UPDATE_TIME = "UpdateTime";

        // Feeds Table name
        private static final String TABLE_FEEDS = "Feeds";

        /**
         * Feed columns. ID is the primary key, while objectId together with ctaCode is what
         * GetFEEDID and DeleteFEEDID search on.
         */
        private static final String FEED_ID = "ID";
        private static final String FEED_CTA_CODE = "ctaCode";
        private static final String FEED_ACTOR_NAME = "actorName";
        private static final String FEED_ACTOR_ID = "actorId";
        private static final String FEED_FEED_ID = "feedId";
        private static final String FEED_ACTION_ID = "actionId";
        private static final String FEED_RELEVANCY = "relevancy";
        private static final String FEED_TEXT = "text";
        private static final String FEED_CTA_TEXT = "ctaText";
        private static final String FEED_TIME = "time";
        private static final String FEED_OBJECT_ID = "objectId";
        private static final String FEED_CTA_TIME = "ctaTime";
        private static final String FEED_REF = "ref";

        // Challenges Table name
        private static final String TABLE_CHALLENGES = "Challenges";

        /**
         * Challenges columns. GetChallenges lists them in this same order and reads them by index
         * 0 to 20, so adding a column means updating its columns array and its indexes together.
         */
        private static final String CHALLENGE_ID = "ID";
        private static final String CHALLENGE_TYPE = "type";
        private static final String CHALLENGE_LEVEL = "level";
        private static final String CHALLENGE_TIME = "time";
        private static final String CHALLENGE_ROUNDS = "rounds";
        private static final String CHALLENGE_CURRROUND = "currentRound";
        private static final String CHALLENGE_ROUNDSRESULTS = "roundsResults";
        /**
         * Sts is used only by the Challengeobject table, not by Challenges, even though it is
         * declared among the challenge columns.
         */
        private static final String CHALLENGE_STATUS = "Sts";
        private static final String CHALLENGE_CATID = "categoryId";
        private static final String CHALLENGE_CATNAME = "categoryName";
        private static final String CHALLENGE_P1ID = "p1Id";
        private static final String CHALLENGE_P1NAME = "p1Name";
        private static final String CHALLENGE_P1PICTURE = "p1Picture";
        private static final String CHALLENGE_P1SCORE = "p1Score";
        private static final String CHALLENGE_P2ID = "p2Id";
        private static final String CHALLENGE_P2NAME = "p2Name";
        private static final String CHALLENGE_P2PICTURE = "p2Picture";
        private static final String CHALLENGE_P2SCORE = "p2Score";
        private static final String CHALLENGE_P1BLOB= "p1blob";
        private static final String CHALLENGE_P2BLOB= "p2blob";
        private static final String CHALLENGE_CATBLOB= "Category_blob";
        private static final String CHALLENGE_TIMECURROUND= "timeround";

        // Friends Table name
        private static final String TABLE_FRIENDS = "Friends";

        /**
         * Friends columns. FriendID is the primary key, and FriendInvited and FriendIsInvitable
         * are INTEGER flags; UpdateFbFriendInvitedStatus writes 1 into FriendInvited.
         */
        private static final String FRIEND_ID = "FriendID";
        private static final String FRIEND_NAME = "FriendName";
        private static final String FRIEND_PICT_URL = "FriendPictureUrl";
        private static final String FRIEND_INVITED = "FriendInvited";
        private static final String FRIEND_IS_INVITABLE = "FriendIsInvitable";

        /**
         * Table names that onUpgrade drops in addition to the current tables; nothing in this
         * class creates them.
         */
        private static final String OLD_TABLE_USING = "UsingTable";
        private static final String OLD_TABLE_INVITABLE = "Invitable";

        // HISTORY Table name

        private static final String TABLE_HISTORY = "History";
        /**
         * History columns. The table has no primary key, so every InsertHistoryWithFriend call
         * adds a row, even for a category already present.
         */
        private static final String CATEG_ID = "Cat_Id";
        private static final String CATEG_NAME = "Cat_name";
        private static final String CATEG_BLOB = "Cat_image";
        private static final String MYSCORE_H = "MyScore";
        private static final String OPPSCORE_H = "OppScore";
        private static final String MYTOTAL_H = "MyTotal";
        private static final String OPPTOTAL_H = "OppTotal";

        // Quote Table name

        private static final String TABLE_QUOTES = "Quotes";
        /**
         * Quotes columns. Quote_id is the primary key and Quote_flag is an INTEGER that GetQuotes
         * reads with getInt.
         */
        private static final String QUOTE_ID = "Quote_id";
        private static final String QUOTE_TEXT = "Quote_text";
        private static final String QUOTE_AUTHOR = "Quote_Author";
        private static final String QUOTE_AUTHOR_IMAGEURL = "Quote_image_url";
        private static final String QUOTE_AUTHOR_BLOB = "Quote_image_blob";
        private static final String QUOTE_FLAG = "Quote_flag";

        // Challenge Id Table name
        private static final String TABLE_SINGLECHALLENGE = "Challengeobject";
        /**
         * Challengeobject columns. Cid carries no key or uniqueness constraint, so several rows
         * can share a Cid, and GetChallengeObject returns only the first of them.
         */
        private static final String CID = "Cid";
        private static final String CHALLEGE_RESPONSE = "Response";
        private static final String OPP_ID = "Opp_id";

        // Rounds Table name
        private static final String TABLE_ROUNDS = "Rounds";
        /**
         * Rounds columns. Each row holds a question plus four numbered slots, and each slot has an
         * image blob, a fact, an answer and a solution.
         */
        private static final String ROUND_CID = "Challenge_ID";
        private static final String ROUND_ID = "Round_id";
        private static final String ROUND_OPP_SCORE = "Opp_score";
        private static final String ROUND_QUESTION = "Question";
        private static final String ROUND_IMAGE0 = "Image0";
        private static final String ROUND_IMAGE1 = "Image1";
        private static final String ROUND_IMAGE2 = "Image2";
        private static final String ROUND_IMAGE3 = "Image3";
        private static final String ROUND_FACT0 = "Fact0";
        private static final String ROUND_FACT1 = "Fact1";
        private static final String ROUND_FACT2 = "Fact2";
        private static final String ROUND_FACT3 = "Fact3";
        private static final String ROUND_ANSWER0 = "Answer0";
        private static final String ROUND_ANSWER1 = "Answer1";
        private static final String ROUND_ANSWER2 = "Answer2";
        private static final String ROUND_ANSWER3 = "Answer3";
        private static final String ROUND_SOLUTION0 = "Solution0";
        private static final String ROUND_SOLUTION1 = "Solution1";
        private static final String ROUND_SOLUTION2 = "Solution2";
        private static final String ROUND_SOLUTION3 = "Solution3";

        /**
         * Read only by the no-argument getInstance(). While it is null, that method returns null
         * instead of building the helper.
         */
        public static Context context = null;

        /**
         * The single helper shared by every adapter. Either getInstance overload creates it
         * lazily, and both assign it only while it is still null.
         */
        private static TriviaDatabaseHelper mInstance= null;
        /**
         * Private so that instances come only from getInstance. It passes the fixed file name and
         * version, and null as the cursor factory so the default cursors are used.
         */
        private TriviaDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Returns the shared helper, building it from the first caller's application context. Once
         * the instance exists, contexts passed on later calls are ignored.
         */
        public static TriviaDatabaseHelper getInstance(Context ctx) {
            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (mInstance == null) {
                mInstance = new TriviaDatabaseHelper(ctx.getApplicationContext());
            }
            return mInstance;
        }

        /**
         * Overload for callers without a context. It checks the static context field before the
         * instance, so it returns null while that field is unset, even if the other overload has
         * already built the helper.
         */
        public static TriviaDatabaseHelper getInstance() {
            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            if (context == null) {
                return null;
            }
            if (mInstance == null) {
                mInstance = new TriviaDatabaseHelper(context.getApplicationContext());
            }
            return mInstance;
        }

        /**
         * Runs when the database file is first created, and from onUpgrade after the old tables
         * are dropped. The plain CREATE TABLE statements fail if a table already exists, so they
         * depend on that order. If any statement throws SQLException, the later ones are skipped
         * and the exception is only printed. onCreate then returns normally and the database opens
         * with a partial schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            try {
                // Status defaults to 0 and DefaultName is NOT NULL, so an insert without a default
                // name is rejected. ImagePath and UpdateTime default to null.
                String createCategoriesTblQuery = "CREATE TABLE " + TABLE_CATEGORIES
                        + " (" + CATEGORY_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                        + CATEGORY_STATUS + " INTEGER NOT NULL DEFAULT (0),"
                        + CATEGORY_DEFAULT_NAME + " VARCHAR NOT NULL, "
                        + CATEGORY_NAME_ES + " VARCHAR, "
                        + CATEGORY_NAME_PT + " VARCHAR, "
                        + CATEGORY_NAME_HE + " VARCHAR, "
                        + CATEGORY_NAME_RU + " VARCHAR, "
                        + CATEGORY_IMAGE_PATH + " VARCHAR DEFAULT (null) , "
                        + CATEGORY_IMAGE_BLOB + " BLOB, "
                        + CATEGORY_UPDATE_TIME + " VARCHAR DEFAULT (null) );";

                // Apart from ID, ctaCode is the only required feed column. Every other feed field,
                // including time, is stored as VARCHAR.
                String createFeedsTblQuery = "CREATE TABLE " + TABLE_FEEDS
                        + " (" + FEED_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                        + FEED_CTA_CODE + " INTEGER NOT NULL, "
                        + FEED_ACTOR_NAME + " VARCHAR, "
                        + FEED_ACTOR_ID + " VARCHAR, "
                        + FEED_FEED_ID + " VARCHAR, "
                        + FEED_ACTION_ID + " VARCHAR, "
                        + FEED_RELEVANCY + " VARCHAR, "
                        + FEED_TEXT + " VARCHAR, "
                        + FEED_CTA_TEXT + " VARCHAR, "
                        + FEED_TIME + " VARCHAR, "
                        + FEED_OBJECT_ID + " VARCHAR, "
                        + FEED_CTA_TIME + " VARCHAR, "
                        + FEED_REF + " VARCHAR)";


                // Every challenge field except the three blobs and timeround is declared VARCHAR,
                // including type and time, which GetChallenges parses back to integers.
                String createChallengesTblQuery = "CREATE TABLE " + TABLE_CHALLENGES
                        + " (" + CHALLENGE_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                        + CHALLENGE_TYPE + " VARCHAR NOT NULL, "
                        + CHALLENGE_LEVEL + " VARCHAR, "
                        + CHALLENGE_TIME + " VARCHAR, "
                        + CHALLENGE_ROUNDS + " VARCHAR, "
                        + CHALLENGE_CURRROUND + " VARCHAR, "
                        + CHALLENGE_ROUNDSRESULTS + " VARCHAR, "
                        + CHALLENGE_CATID + " VARCHAR, "
                        + CHALLENGE_CATNAME + " VARCHAR, "
                        + CHALLENGE_P1ID + " VARCHAR, "
                        + CHALLENGE_P1NAME + " VARCHAR, "
                        + CHALLENGE_P1PICTURE + " VARCHAR, "
                        + CHALLENGE_P1SCORE + " VARCHAR, "
                        + CHALLENGE_P2ID + " VARCHAR, "
                        + CHALLENGE_P2NAME + " VARCHAR, "
                        + CHALLENGE_P2PICTURE + " VARCHAR, "
                        + CHALLENGE_P2SCORE + " VARCHAR, "
                        + CHALLENGE_P1BLOB + " BLOB, "
                        + CHALLENGE_P2BLOB + " BLOB, "
                        + CHALLENGE_CATBLOB + " BLOB, "
                        + CHALLENGE_TIMECURROUND + " INTEGER)";

                String createFbFriendsTblQuery = "CREATE TABLE " + TABLE_FRIENDS
                        + " (" + FRIEND_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                        + FRIEND_NAME + " VARCHAR, "
                        + FRIEND_PICT_URL + " VARCHAR, "
                        + FRIEND_INVITED + "  INTEGER,"
                        + FRIEND_IS_INVITABLE  + " INTEGER );";

                String createQuoteTblQuery = "CREATE TABLE " + TABLE_QUOTES
                        + " (" + QUOTE_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                        + QUOTE_TEXT + " VARCHAR, "
                        + QUOTE_AUTHOR + " VARCHAR, "
                        + QUOTE_AUTHOR_IMAGEURL + "  VARCHAR,"
                        + QUOTE_FLAG  + "  INTEGER,"
                        + QUOTE_AUTHOR_BLOB + " BLOB );";


                // History has no key column, so identical score rows can coexist.
                String createHistoryTblQuery = "CREATE TABLE " + TABLE_HISTORY
                        + " (" + CATEG_ID + " VARCHAR, "
                        + CATEG_NAME + " VARCHAR, "
                        + CATEG_BLOB + " BLOB, "
                        + MYSCORE_H + " INTEGER, "
                        + OPPSCORE_H + " INTEGER, "
                        + MYTOTAL_H + " INTEGER, "
                        + OPPTOTAL_H + " INTEGER)";

                // Challengeobject is created without a primary key, unlike Categories, Feeds,
                // Challenges, Friends and Quotes.
                String createSingleChallengeTblQuery = "CREATE TABLE " + TABLE_SINGLECHALLENGE
                        + " (" + CID + " VARCHAR, "
                        + CHALLEGE_RESPONSE + " VARCHAR, "
                        + OPP_ID + " VARCHAR, "
                        + CHALLENGE_STATUS + " INTEGER)";

                String createRoundsTblQuery = "CREATE TABLE " + TABLE_ROUNDS
                        + " (" + ROUND_CID + " VARCHAR, "
                        + ROUND_ID + " INTEGER, "
                        + ROUND_OPP_SCORE + " INTEGER, "
                        + ROUND_QUESTION + " VARCHAR, "
                        + ROUND_IMAGE0 + " BLOB, "
                        + ROUND_IMAGE1 + " BLOB, "
                        + ROUND_IMAGE2 + " BLOB, "
                        + ROUND_IMAGE3 + " BLOB, "
                        + ROUND_FACT0 + " VARCHAR, "
                        + ROUND_FACT1 + " VARCHAR, "
                        + ROUND_FACT2 + " VARCHAR, "
                        + ROUND_FACT3 + " VARCHAR, "
                        + ROUND_ANSWER0 + " VARCHAR, "
                        + ROUND_ANSWER1 + " VARCHAR, "
                        + ROUND_ANSWER2 + " VARCHAR, "
                        + ROUND_ANSWER3 + " VARCHAR, "
                        + ROUND_SOLUTION0 + " VARCHAR, "
                        + ROUND_SOLUTION1 + " VARCHAR, "
                        + ROUND_SOLUTION2 + " VARCHAR, "
                        + ROUND_SOLUTION3 + " VARCHAR)";

                // No table references another, so the order of these statements only decides which
                // tables already exist when one of them throws.
                db.execSQL(createCategoriesTblQuery);
                db.execSQL(createFeedsTblQuery);
                db.execSQL(createChallengesTblQuery);
                db.execSQL(createFbFriendsTblQuery);
                db.execSQL(createHistoryTblQuery);
                db.execSQL(createSingleChallengeTblQuery);
                db.execSQL(createRoundsTblQuery);
                db.execSQL(createQuoteTblQuery);

            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Treats any version change as a reset: every table is dropped and recreated empty. For
         * example, moving from version 1 to 2 wipes categories, feeds, friends and all other
         * cached rows alike. DROP TABLE IF EXISTS lets this run even when some tables were never
         * created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                String dropCategoriesTblQuery = "DROP TABLE IF EXISTS " + TABLE_CATEGORIES + ";";
                String dropFeedsTblQuery = "DROP TABLE IF EXISTS " + TABLE_FEEDS + ";";
                String dropChallengesTblQuery = "DROP TABLE IF EXISTS " + TABLE_CHALLENGES + ";";
                String dropFbFriendsTblQuery = "DROP TABLE IF EXISTS " + TABLE_FRIENDS + ";";
                String dropHistoryTblQuery = "DROP TABLE IF EXISTS " + TABLE_HISTORY + ";";
                String dropSingleChallengeTblQuery = "DROP TABLE IF EXISTS " + TABLE_SINGLECHALLENGE + ";";
                String dropRoundsTblQuery = "DROP TABLE IF EXISTS " + TABLE_ROUNDS + ";";
                String dropQuoteTblQuery = "DROP TABLE IF EXISTS " + TABLE_QUOTES + ";";

                // These two older table names are dropped here only; onCreate does not recreate
                // them.
                String dropOldInvitableTblQuery = "DROP TABLE IF EXISTS " + OLD_TABLE_INVITABLE + ";";
                String dropOldUsingTblQuery = "DROP TABLE IF EXISTS " + OLD_TABLE_USING + ";";

                db.execSQL(dropCategoriesTblQuery);
                db.execSQL(dropFeedsTblQuery);
                db.execSQL(dropChallengesTblQuery);
                db.execSQL(dropFbFriendsTblQuery);
                db.execSQL(dropHistoryTblQuery);
                db.execSQL(dropSingleChallengeTblQuery);
                db.execSQL(dropRoundsTblQuery);
                db.execSQL(dropQuoteTblQuery);
                db.execSQL(dropOldInvitableTblQuery);
                db.execSQL(dropOldUsingTblQuery);

                // Create tables again
                onCreate(db);
            } catch (SQLException ex) {
                // A failure during the drops skips the remaining drops and the call to onCreate,
                // and the exception is only printed.
                ex.printStackTrace();
            }
        }
    }

    /**
     * The same object for every adapter instance, because getInstance returns the singleton.
     */
    private TriviaDatabaseHelper dbHelper;

    /**
     * Only looks up or creates the singleton helper. The database file itself is opened lazily by
     * the first getReadableDatabase or getWritableDatabase call.
     */
    public TriviaDatabaseAdapter(Context context) {

        dbHelper = TriviaDatabaseHelper.getInstance(context);
    }

    /**
     * Returns the ImageBlob of the category with the given ID, or null when no row matches. Only
     * the first row is read, which is the only possible one because ID is the primary key.
     */
    public byte[] GetCategoryImage(String cid) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        byte[] blob = null;

            // String.valueOf turns a null cid into the text "null", so a null argument searches
            // for that literal ID instead of throwing.
            Cursor cursor = db.rawQuery("SELECT ImageBlob " +
                    " FROM " + TriviaDatabaseHelper.TABLE_CATEGORIES +
                    " WHERE ID=?", new String[]{String.valueOf(cid)});

            // moveToFirst returns false on an empty result, which leaves blob at its initial null.
            if (cursor.moveToFirst()) {

                blob = cursor.getBlob(0);
            }

            cursor.close();

        return blob;

    }

    /**
     * Loads the five name columns of one category into a temporary ChallengeCategory and lets its
     * getCategoryName(language) choose the one to return. With no matching row, that choice is
     * made on an unfilled ChallengeCategory.
     */
    public String GetCategoryName(String category_id, String language) {

        ChallengeCategory tempCategory = new ChallengeCategory();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // SELECT * returns columns in table order, so indexes 2 to 6 below are DefaultName,
        // NameES, NamePT, NameHE and NameRU. Reordering the CREATE statement would shift them.
        Cursor cursor = db.rawQuery("SELECT * " +
                " FROM " + TriviaDatabaseHelper.TABLE_CATEGORIES
                + " WHERE ID=?", new String[]{String.valueOf(category_id)});

        if (cursor.moveToFirst()) {
            tempCategory.setDefaultName(cursor.getString(2));
            tempCategory.setNameES(cursor.getString(3));
            tempCategory.setNamePT(cursor.getString(4));
            tempCategory.setNameHE(cursor.getString(5));
            tempCategory.setNameRU(cursor.getString(6));

            while(cursor.moveToNext()) {

            }
        }
        cursor.close();

        return tempCategory.getCategoryName(language);

    }

    /**
     * Picks one category ID at random: SQLite orders all rows by RANDOM() and LIMIT 1 keeps the
     * first. On an empty table, it returns whatever ID a new ChallengeCategory holds.
     */
    public String GetRandomCategory() {

        ChallengeCategory tempCategory = new ChallengeCategory();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * " +
                " FROM " + TriviaDatabaseHelper.TABLE_CATEGORIES +
                " ORDER BY RANDOM()" + " LIMIT 1 ", null);

        if (cursor.moveToFirst()) {
            // Only the ID is read, even though SELECT * also fetched every other column, including
            // the image blob.
            tempCategory.setCategoryId(cursor.getString(0));
        }

        cursor.close();

        return tempCategory.getCategoryId();

    }

    /**
     * Returns every category, fully populated including its image bytes. With no ORDER BY, rows
     * come in whatever order SQLite returns them. An empty table yields an empty list, never null.
     */
    public List<ChallengeCategory> GetChallengeCategories() {

        List<ChallengeCategory> challengeCategoryList = new ArrayList<ChallengeCategory>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The indexes below follow this array, not the table. Here Status is position 8 and
        // ImageBlob 9, while in the table Status is column 1.
        String[] columns = { TriviaDatabaseHelper.CATEGORY_ID,
                             TriviaDatabaseHelper.CATEGORY_DEFAULT_NAME,
                             TriviaDatabaseHelper.CATEGORY_NAME_ES,
                             TriviaDatabaseHelper.CATEGORY_NAME_PT,
                             TriviaDatabaseHelper.CATEGORY_NAME_HE,
                             TriviaDatabaseHelper.CATEGORY_NAME_RU,
                             TriviaDatabaseHelper.CATEGORY_IMAGE_PATH,
                             TriviaDatabaseHelper.CATEGORY_UPDATE_TIME,
                             TriviaDatabaseHelper.CATEGORY_STATUS,
                             TriviaDatabaseHelper.CATEGORY_IMAGE_BLOB};
        // 2. build query
        Cursor cursor =
                db.query(TriviaDatabaseHelper.TABLE_CATEGORIES, // a. table
                        columns, // b. column names
                        null, // c. selections
                        null, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

        ChallengeCategory challengeCategory;
        // moveToNext from the initial position before the first row visits each row once; an empty
        // cursor skips the loop entirely.
        while(cursor.moveToNext()) {

            challengeCategory = new ChallengeCategory();

            challengeCategory.setCategoryId(cursor.getString(0));
            challengeCategory.setDefaultName(cursor.getString(1));
            challengeCategory.setNameES(cursor.getString(2));
            challengeCategory.setNamePT(cursor.getString(3));
            challengeCategory.setNameHE(cursor.getString(4));
            challengeCategory.setNameRU(cursor.getString(5));
            challengeCategory.setImagePath(cursor.getString(6));
            challengeCategory.setUpdateTime(cursor.getString(7));
            // Status is fetched as text and parsed, so a stored value that is not an integer makes
            // Integer.parseInt throw NumberFormatException. The NOT NULL DEFAULT (0) constraint
            // keeps the column from holding null.
            challengeCategory.setStatus(Integer.parseInt(cursor.getString(8)));
            challengeCategory.setBlob(cursor.getBlob(9));

            challengeCategoryList.add(challengeCategory);
        }

        // Close cursor
        cursor.close();
        return challengeCategoryList;

    }

    /**
     * Writes all ten category columns and returns the new row id. It returns -1 when
     * SQLiteDatabase.insert rejects the row, for example when the ID already exists or the default
     * name is null.
     */
    public long InsertNewCategory(ChallengeCategory challengeCategory) {

        long newRowId = 0;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(TriviaDatabaseHelper.CATEGORY_ID, challengeCategory.getCategoryId());
        values.put(TriviaDatabaseHelper.CATEGORY_STATUS, challengeCategory.getStatus());
        // The no-argument getCategoryName() fills DefaultName, and the calls with a language code
        // fill the per-language columns.
        values.put(TriviaDatabaseHelper.CATEGORY_DEFAULT_NAME, challengeCategory.getCategoryName());
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_ES, challengeCategory.getCategoryName("es"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_PT, challengeCategory.getCategoryName("pt"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_HE, challengeCategory.getCategoryName("he"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_RU, challengeCategory.getCategoryName("ru"));
        values.put(TriviaDatabaseHelper.CATEGORY_IMAGE_PATH, challengeCategory.getImagePath());
        values.put(TriviaDatabaseHelper.CATEGORY_IMAGE_BLOB, challengeCategory.getBlob());
        values.put(TriviaDatabaseHelper.CATEGORY_UPDATE_TIME, challengeCategory.getUpdateTime());

        newRowId = db.insert(TriviaDatabaseHelper.TABLE_CATEGORIES, null, values);

        return newRowId;
    }

    /**
     * Overwrites every column of the row whose ID matches the category's ID. If no such row
     * exists, nothing is written and no error is raised, so new categories must go through
     * InsertNewCategory.
     */
    public void UpdateCategory(ChallengeCategory challengeCategory) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        // ID is set to the same value that the WHERE clause matches, so the key itself is not
        // changed by this update.
        values.put(TriviaDatabaseHelper.CATEGORY_ID, challengeCategory.getCategoryId());
        values.put(TriviaDatabaseHelper.CATEGORY_STATUS, challengeCategory.getStatus());
        values.put(TriviaDatabaseHelper.CATEGORY_DEFAULT_NAME, challengeCategory.getCategoryName());
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_ES, challengeCategory.getCategoryName("es"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_PT, challengeCategory.getCategoryName("pt"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_HE, challengeCategory.getCategoryName("he"));
        values.put(TriviaDatabaseHelper.CATEGORY_NAME_RU, challengeCategory.getCategoryName("ru"));
        values.put(TriviaDatabaseHelper.CATEGORY_IMAGE_PATH, challengeCategory.getImagePath());
        values.put(TriviaDatabaseHelper.CATEGORY_IMAGE_BLOB, challengeCategory.getBlob());
        values.put(TriviaDatabaseHelper.CATEGORY_UPDATE_TIME, challengeCategory.getUpdateTime());


        // 3. update
        String column = TriviaDatabaseHelper.CATEGORY_ID;
        String nSQL = column + " = ? ";
        String[] args = {challengeCategory.getCategoryId()};

        db.update(TriviaDatabaseHelper.TABLE_CATEGORIES,
                values,
                nSQL,
                args);


    }

    /**
     * Finds the feed attached to a given object id and ctaCode and returns its ID, or an empty
     * string when none matches. If several rows match, only the first is returned.
     */
    public String GetFEEDID(String challengeId, Integer ctaCode) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String feedid ="";

        // ctaCode is concatenated into the SQL text while the object id is bound as an argument. A
        // null ctaCode produces "ctaCode=null", a comparison that is never true in SQL, so the
        // method returns the empty string.
        Cursor cursor = db.rawQuery("SELECT " + TriviaDatabaseHelper.FEED_ID +
                " FROM " + TriviaDatabaseHelper.TABLE_FEEDS + " WHERE " + TriviaDatabaseHelper.FEED_OBJECT_ID +
                "=? AND " + TriviaDatabaseHelper.FEED_CTA_CODE + "=" + ctaCode,
                new String[]{String.valueOf(challengeId)});

        if (cursor.moveToFirst()) {
            feedid = cursor.getString(0);
        }

        cursor.close();

        return feedid;

    }


    /**
     * Returns the ID of the first feed with the given ctaCode, whatever its object, or the text
     * "id" when none exists. Callers can only detect a miss by comparing the result with that
     * text.
     */
    public String GetFEEDIDForDelete(Integer ctaCode) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String feedid ="id";

        Cursor cursor = db.rawQuery("SELECT " + TriviaDatabaseHelper.FEED_ID +
                " FROM " + TriviaDatabaseHelper.TABLE_FEEDS + " WHERE " + TriviaDatabaseHelper.FEED_CTA_CODE + "=" + ctaCode, null);

        if (cursor.moveToFirst()) {
            feedid = cursor.getString(0);
            cursor.close();
        }
        else
        cursor.close();

        return feedid;

    }

    /**
     * Deletes every feed row with this object id and ctaCode, and returns how many rows were
     * removed, or 0 when none matched.
     */
    public  Integer DeleteFEEDID( String challengeId, Integer ctaCode) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String column = TriviaDatabaseHelper.FEED_OBJECT_ID;
        String column2 = TriviaDatabaseHelper.FEED_CTA_CODE;

        String nSQL = column + " = ? AND " + column2 + "= ?";
        // ctaCode is bound as text. Because the ctaCode column has INTEGER affinity, SQLite
        // converts the text to a number for the comparison, so "3" still matches a stored 3. A
        // null ctaCode throws NullPointerException at toString.
        String[] args = {challengeId, ctaCode.toString()};

        return db.delete(TriviaDatabaseHelper.TABLE_FEEDS, nSQL, args);

    }

    /**
     * Stores all thirteen feed fields and returns the new row id, or -1 when the ID already exists
     * or ctaCode is null.
     */
    public long InsertNewFeed(FeedItem feedItem) {

        long newRowId = 0;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(TriviaDatabaseHelper.FEED_ID, feedItem.getId());
        values.put(TriviaDatabaseHelper.FEED_CTA_CODE, feedItem.getCtaCode());
        values.put(TriviaDatabaseHelper.FEED_ACTOR_NAME, feedItem.getActorName());
        values.put(TriviaDatabaseHelper.FEED_ACTOR_ID, feedItem.getActorId());
        values.put(TriviaDatabaseHelper.FEED_FEED_ID, feedItem.getFeedId());
        values.put(TriviaDatabaseHelper.FEED_ACTION_ID, feedItem.getActionId());
        values.put(TriviaDatabaseHelper.FEED_RELEVANCY, feedItem.getRelevancy());
        values.put(TriviaDatabaseHelper.FEED_TEXT, feedItem.getText());
        values.put(TriviaDatabaseHelper.FEED_CTA_TEXT, feedItem.getCtaText());
        values.put(TriviaDatabaseHelper.FEED_TIME, feedItem.getTime());
        values.put(TriviaDatabaseHelper.FEED_OBJECT_ID, feedItem.getObjectId());
        values.put(TriviaDatabaseHelper.FEED_CTA_TIME, feedItem.getCta_time());
        values.put(TriviaDatabaseHelper.FEED_REF, feedItem.getRef());

        newRowId = db.insert(TriviaDatabaseHelper.TABLE_FEEDS, null, values);

        return newRowId;

    }

    /**
     * Rewrites the feed row with the same ID. Only eleven columns are set: ctaTime and ref are
     * left out, so they keep the values InsertNewFeed stored. If the row is missing, nothing
     * changes.
     */
    public void UpdateFeed(FeedItem feedItem) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        values.put(TriviaDatabaseHelper.FEED_ID, feedItem.getId());
        values.put(TriviaDatabaseHelper.FEED_CTA_CODE, feedItem.getCtaCode());
        values.put(TriviaDatabaseHelper.FEED_ACTOR_NAME, feedItem.getActorName());
        values.put(TriviaDatabaseHelper.FEED_ACTOR_ID, feedItem.getActorId());
        values.put(TriviaDatabaseHelper.FEED_FEED_ID, feedItem.getFeedId());
        values.put(TriviaDatabaseHelper.FEED_ACTION_ID, feedItem.getActionId());
        values.put(TriviaDatabaseHelper.FEED_RELEVANCY, feedItem.getRelevancy());
        values.put(TriviaDatabaseHelper.FEED_TEXT, feedItem.getText());
        values.put(TriviaDatabaseHelper.FEED_CTA_TEXT, feedItem.getCtaText());
        values.put(TriviaDatabaseHelper.FEED_TIME, feedItem.getTime());
        values.put(TriviaDatabaseHelper.FEED_OBJECT_ID, feedItem.getObjectId());

        // 3. update
        String column = TriviaDatabaseHelper.FEED_ID;
        // The row is matched on ID only; objectId is written as an ordinary column.
        String nSQL = column + " = ? ";
        String[] args = {feedItem.getId()};

        db.update(TriviaDatabaseHelper.TABLE_FEEDS,
                values,
                nSQL,
                args);

    }

    /**
     * Changes only the time column of one feed, matched by ID. Both values pass through
     * String.valueOf, so a null time is stored as the text "null" rather than SQL NULL.
     */
    public void UpdateFeedDate(String feedid, String time_now) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "UPDATE " + TriviaDatabaseHelper.TABLE_FEEDS +
                " SET " + TriviaDatabaseHelper.FEED_TIME + " = ?" +
                " WHERE " + TriviaDatabaseHelper.FEED_ID + " = ?";

        // 2. execute SQL command
        db.execSQL(strSQL, new Object[]{String.valueOf(time_now), String.valueOf(feedid)});

    }

    /**
     * Removes the feed whose ID column equals the argument. Despite the parameter name, it is
     * compared against ID, not against objectId.
     */
    public void DeleteFeed(String challengeid) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String column = TriviaDatabaseHelper.FEED_ID;
        String nSQL = column + " = ? ";
        String[] args = {challengeid};

        db.delete(TriviaDatabaseHelper.TABLE_FEEDS, nSQL, args);

    }

    /**
     * Reads every feed row into FeedItem objects, then trims the list to at most 30 entries taken
     * from its end.
     */
    public List<FeedItem> GetFeeds() {

        List<FeedItem> feedItemList = new ArrayList<FeedItem>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {TriviaDatabaseHelper.FEED_ID,
                            TriviaDatabaseHelper.FEED_CTA_CODE,
                            TriviaDatabaseHelper.FEED_ACTOR_NAME,
                            TriviaDatabaseHelper.FEED_ACTOR_ID,
                            TriviaDatabaseHelper.FEED_FEED_ID,
                            TriviaDatabaseHelper.FEED_ACTION_ID,
                            TriviaDatabaseHelper.FEED_RELEVANCY,
                            TriviaDatabaseHelper.FEED_TEXT,
                            TriviaDatabaseHelper.FEED_CTA_TEXT,
                            TriviaDatabaseHelper.FEED_TIME,
                            TriviaDatabaseHelper.FEED_OBJECT_ID,
                            TriviaDatabaseHelper.FEED_CTA_TIME,
                            TriviaDatabaseHelper.FEED_REF};

        // 2. build query
        Cursor cursor = db.query(TriviaDatabaseHelper.TABLE_FEEDS, // a. table
                        columns, // b. column names
                        null, // c. selections
                        null, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by


        FeedItem feedItem;
        while(cursor.moveToNext()) {

            feedItem = new FeedItem();

            // Each index matches a position in the columns array above. ctaCode is read with
            // getString even though the column is INTEGER.
            feedItem.setId(cursor.getString(0));
            feedItem.setCtaCode(cursor.getString(1));
            feedItem.setActorName(cursor.getString(2));
            feedItem.setActorId(cursor.getString(3));
            feedItem.setFeedId(cursor.getString(4));
            feedItem.setActionId(cursor.getString(5));
            feedItem.setRelevancy(cursor.getString(6));
            feedItem.setText(cursor.getString(7));
            feedItem.setCtaText(cursor.getString(8));
            feedItem.setTime(cursor.getString(9));
            feedItem.setObjectId(cursor.getString(10));
            feedItem.setCta_time(cursor.getString(11));
            feedItem.setRef(cursor.getString(12));

            feedItemList.add(feedItem);
        }

        // Close cursor
        cursor.close();

        // Keep only the last 30 feeds
        if (feedItemList.size() > 29 ){

            // For 45 rows, this keeps indexes 15 to 44, the last 30; with exactly 30 rows, it
            // keeps them all. The query has no ORDER BY, so "last" means last in cursor order.
            // subList returns a view backed by the full ArrayList, not a copy.
            feedItemList = feedItemList.subList(feedItemList.size() - 30, feedItemList.size());
        }

        return feedItemList;

    }

    /**
     * Stores all 21 challenge columns and returns the new row id, or -1 when the challenge ID
     * already exists or the type is null.
     */
    public long InsertNewChallenge(ChallengeItem thisChallenge) {

        long newRowId = 0;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();

        values.put(TriviaDatabaseHelper.CHALLENGE_ID, thisChallenge.getChallengeID());
        values.put(TriviaDatabaseHelper.CHALLENGE_TYPE, thisChallenge.getChallenge_type());
        values.put(TriviaDatabaseHelper.CHALLENGE_LEVEL, thisChallenge.getChallenge_level());
        values.put(TriviaDatabaseHelper.CHALLENGE_TIME, thisChallenge.getTime());
        values.put(TriviaDatabaseHelper.CHALLENGE_ROUNDS, thisChallenge.getRounds());
        values.put(TriviaDatabaseHelper.CHALLENGE_CURRROUND, thisChallenge.getCurrentround());
        values.put(TriviaDatabaseHelper.CHALLENGE_ROUNDSRESULTS, thisChallenge.getRoundsResults());
        values.put(TriviaDatabaseHelper.CHALLENGE_CATID, thisChallenge.getCategory_id());
        values.put(TriviaDatabaseHelper.CHALLENGE_CATNAME, thisChallenge.getCategory_name());
        values.put(TriviaDatabaseHelper.CHALLENGE_P1ID, thisChallenge.getP1ID());
        values.put(TriviaDatabaseHelper.CHALLENGE_P1NAME, thisChallenge.getP1Name());
        values.put(TriviaDatabaseHelper.CHALLENGE_P1PICTURE, thisChallenge.getP1Picture());
        values.put(TriviaDatabaseHelper.CHALLENGE_P1SCORE, thisChallenge.getP1Score());
        values.put(TriviaDatabaseHelper.CHALLENGE_P2ID, thisChallenge.getP2ID());
        values.put(TriviaDatabaseHelper.CHALLENGE_P2NAME, thisChallenge.getP2Name());
        values.put(TriviaDatabaseHelper.CHALLENGE_P2PICTURE, thisChallenge.getP2Picture());
        values.put(TriviaDatabaseHelper.CHALLENGE_P2SCORE, thisChallenge.getP2Score());
        values.put(TriviaDatabaseHelper.CHALLENGE_P1BLOB, thisChallenge.getP1Blob());
        values.put(TriviaDatabaseHelper.CHALLENGE_P2BLOB, thisChallenge.getP2Blob());
        values.put(TriviaDatabaseHelper.CHALLENGE_CATBLOB, thisChallenge.getCategoryImageBlob());
        values.put(TriviaDatabaseHelper.CHALLENGE_TIMECURROUND, thisChallenge.getTimeCurrRound());

        newRowId = db.insert(TriviaDatabaseHelper.TABLE_CHALLENGES, null, values);

        return newRowId;
    }

    /**
     * Deletes the Challenges row with this ID. Rows in Challengeobject, Rounds or Feeds that refer
     * to the same challenge are left as they are.
     */
    public void DeleteChallenge(String challengeid) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String column = TriviaDatabaseHelper.CHALLENGE_ID;
        String nSQL = column + " = ? ";
        String[] args = {challengeid};

        db.delete(TriviaDatabaseHelper.TABLE_CHALLENGES, nSQL, args);

    }

    /**
     * Adds one friend row. The insert result is discarded, so when the FriendID already exists the
     * friend is not stored and the caller is not told.
     */
    public void InsertFacebookFriend(FbFriend friend) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(TriviaDatabaseHelper.FRIEND_ID, friend.getId());
        values.put(TriviaDatabaseHelper.FRIEND_NAME, friend.getName());
        values.put(TriviaDatabaseHelper.FRIEND_PICT_URL, friend.getPictureUrl());
        values.put(TriviaDatabaseHelper.FRIEND_INVITED, friend.getIsInvited());
        values.put(TriviaDatabaseHelper.FRIEND_IS_INVITABLE, friend.getIsInvitable());

        db.insert(TriviaDatabaseHelper.TABLE_FRIENDS, null, values);

    }

    /**
     * Inserts a batch of friends inside one transaction, so all rows are written in a single
     * commit instead of one commit per friend. An empty list commits nothing.
     */
    public void InsertFacebookFriends(List<FbFriend> fbfriends) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        FbFriend fbFriend;

        // setTransactionSuccessful must run before endTransaction, or the whole batch is rolled
        // back. A duplicate FriendID makes insert return -1 without throwing, so that friend is
        // skipped and the rest still commit.
        db.beginTransaction();
        // 3. Insert all friends in a single transaction
        for (int i=0; i < fbfriends.size(); i++) {

            fbFriend = fbfriends.get(i);

            // 2. create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();
            values.put(TriviaDatabaseHelper.FRIEND_ID, fbFriend.getId());
            values.put(TriviaDatabaseHelper.FRIEND_NAME, fbFriend.getName());
            values.put(TriviaDatabaseHelper.FRIEND_PICT_URL, fbFriend.getPictureUrl());
            values.put(TriviaDatabaseHelper.FRIEND_INVITED, fbFriend.getIsInvited());
            values.put(TriviaDatabaseHelper.FRIEND_IS_INVITABLE, fbFriend.getIsInvitable());

            db.insert(TriviaDatabaseHelper.TABLE_FRIENDS, null, values);

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Returns all stored friends sorted by FriendIsInvitable in ascending order. Rows with 0 come
     * before rows with 1, and SQLite sorts NULL values first.
     */
    public List<FbFriend> GetFacebookFriends() {

        List<FbFriend> fbFriendList = new ArrayList<FbFriend>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {TriviaDatabaseHelper.FRIEND_ID,
                TriviaDatabaseHelper.FRIEND_NAME,
                TriviaDatabaseHelper.FRIEND_PICT_URL,
                TriviaDatabaseHelper.FRIEND_INVITED,
                TriviaDatabaseHelper.FRIEND_IS_INVITABLE};

        // 2. build query
        Cursor cursor = db.query(TriviaDatabaseHelper.TABLE_FRIENDS, // a. table
                columns, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                TriviaDatabaseHelper.FRIEND_IS_INVITABLE + " ASC"); // g. order by


        FbFriend thisFriend;
        while(cursor.moveToNext()) {

            thisFriend = new FbFriend();

            thisFriend.setId(cursor.getString(0));
            thisFriend.setName(cursor.getString(1));
            thisFriend.setPictureUrl(cursor.getString(2));
            // Both flags are read with getInt, matching the INTEGER columns they were written to.
            thisFriend.setIsInvited(cursor.getInt(3));
            thisFriend.setIsInvitable(cursor.getInt(4));

            fbFriendList.add(thisFriend);
        }

        // Close cursor
        cursor.close();
        return fbFriendList;

    }

    /**
     * Appends one score summary for a category and returns the new row id, or -1 on failure. Since
     * History has no key, repeated calls add repeated rows.
     */
    public long InsertHistoryWithFriend (HistoryCategory historiesCategory){

        long newRowId = 0;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues inserthistory = new ContentValues();

        inserthistory.put(TriviaDatabaseHelper.CATEG_ID, historiesCategory.getCategoryID());
        inserthistory.put(TriviaDatabaseHelper.CATEG_NAME, historiesCategory.getCategoryName());
        inserthistory.put(TriviaDatabaseHelper.CATEG_BLOB, historiesCategory.getBlob());
        inserthistory.put(TriviaDatabaseHelper.MYSCORE_H, historiesCategory.getmyPoints());
        inserthistory.put(TriviaDatabaseHelper.OPPSCORE_H, historiesCategory.getFriendpoints());
        inserthistory.put(TriviaDatabaseHelper.MYTOTAL_H, historiesCategory.getMytotalpoints());
        inserthistory.put(TriviaDatabaseHelper.OPPTOTAL_H, historiesCategory.getFriendtotalpoints());

        newRowId = db.insert(TriviaDatabaseHelper.TABLE_HISTORY, null, inserthistory);

        return newRowId;
    }

    /**
     * Returns every history row in cursor order, with the four score columns read through getInt.
     * An empty table gives an empty list.
     */
    public List<HistoryCategory> GetHistorywithFriends() {

        List<HistoryCategory> historylist = new ArrayList<HistoryCategory>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {TriviaDatabaseHelper.CATEG_ID,
                TriviaDatabaseHelper.CATEG_NAME,
                TriviaDatabaseHelper.CATEG_BLOB,
                TriviaDatabaseHelper.MYSCORE_H,
                TriviaDatabaseHelper.OPPSCORE_H,
                TriviaDatabaseHelper.MYTOTAL_H,
                TriviaDatabaseHelper.OPPTOTAL_H};

        // 2. build query
        Cursor cursor = db.query(TriviaDatabaseHelper.TABLE_HISTORY, // a. table
                columns, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null); // g. order by


        HistoryCategory historyitem;
        while(cursor.moveToNext()) {

            historyitem = new HistoryCategory();

            historyitem.setCategoryID(cursor.getString(0));
            historyitem.setCategoryName(cursor.getString(1));
            historyitem.setBlob(cursor.getBlob(2));
            historyitem.setmyPoints(cursor.getInt(3));
            historyitem.setFriendpoints(cursor.getInt(4));
            historyitem.setMytotalpoints(cursor.getInt(5));
            historyitem.setFriendtotalpoints(cursor.getInt(6));

            historylist.add(historyitem);
        }

        // Close cursor
        cursor.close();
        return historylist;

    }

    /**
     * Adds a quote and returns its row id. It returns -1 when the id already exists, because
     * Quote_id is the primary key.
     */
    public long InsertQuote (QuoteItem quoteItem){

        long newRowId = 0;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues insertquote = new ContentValues();

        insertquote.put(TriviaDatabaseHelper.QUOTE_ID, quoteItem.getId());
        insertquote.put(TriviaDatabaseHelper.QUOTE_TEXT, quoteItem.getQuote_txt());
        insertquote.put(TriviaDatabaseHelper.QUOTE_AUTHOR, quoteItem.getQuote_author());
        insertquote.put(TriviaDatabaseHelper.QUOTE_AUTHOR_IMAGEURL, quoteItem.getQuote_author_imgurl());
        insertquote.put(TriviaDatabaseHelper.QUOTE_FLAG, quoteItem.getFlag());
        insertquote.put(TriviaDatabaseHelper.QUOTE_AUTHOR_BLOB, quoteItem.getQuote_author_blob());


        newRowId = db.insert(TriviaDatabaseHelper.TABLE_QUOTES, null, insertquote);

        return newRowId;
    }

    /**
     * Returns every stored quote with its author image bytes, in cursor order. An empty table
     * gives an empty list.
     */
    public List<QuoteItem> GetQuotes(){
        List<QuoteItem> quoteslist = new ArrayList<QuoteItem>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {TriviaDatabaseHelper.QUOTE_ID,
                TriviaDatabaseHelper.QUOTE_TEXT,
                TriviaDatabaseHelper.QUOTE_AUTHOR,
                TriviaDatabaseHelper.QUOTE_AUTHOR_IMAGEURL,
                TriviaDatabaseHelper.QUOTE_FLAG,
                TriviaDatabaseHelper.QUOTE_AUTHOR_BLOB};

        // 2. build query
        Cursor cursor = db.query(TriviaDatabaseHelper.TABLE_QUOTES, // a. table
                columns, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null); // g. order by


        QuoteItem quoteitem;
        while(cursor.moveToNext()) {

            quoteitem = new QuoteItem();

            quoteitem.setId(cursor.getString(0));
            quoteitem.setQuote_txt(cursor.getString(1));
            quoteitem.setQuote_author(cursor.getString(2));
            quoteitem.setQuote_author_imgurl(cursor.getString(3));
            quoteitem.setFlag(cursor.getInt(4));
            quoteitem.setQuote_author_blob(cursor.getBlob(5));

            quoteslist.add(quoteitem);
        }

        // Close cursor
        cursor.close();
        return quoteslist;

    }

    /**
     * Adds a Challengeobject row holding a challenge id, a response text, an opponent id and an
     * Sts status, and returns the row id or -1. Nothing stops several rows from sharing a Cid.
     */
    public long InsertChallengeObject(ChallengeObject challengeobject) {

        long newRowId;

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues insertobject = new ContentValues();

        insertobject.put(TriviaDatabaseHelper.CID, challengeobject.getCid());
        insertobject.put(TriviaDatabaseHelper.CHALLEGE_RESPONSE, challengeobject.getResponse());
        insertobject.put(TriviaDatabaseHelper.OPP_ID, challengeobject.getOppid());
        insertobject.put(TriviaDatabaseHelper.CHALLENGE_STATUS, challengeobject.getStatus());


        newRowId = db.insert(TriviaDatabaseHelper.TABLE_SINGLECHALLENGE, null, insertobject);

        return newRowId;
    }
    /**
     * Looks up the first Challengeobject row with the given Cid. It never returns null: without a
     * match, the caller gets a new, unfilled ChallengeObject.
     */
    public ChallengeObject GetChallengeObject(String cid) {
        ChallengeObject Challengeobject = new ChallengeObject();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] columns = {TriviaDatabaseHelper.CID,
                TriviaDatabaseHelper.CHALLEGE_RESPONSE,
                TriviaDatabaseHelper.OPP_ID,
                TriviaDatabaseHelper.CHALLENGE_STATUS};

        // Indexes 0 to 3 below rely on SELECT * following the table order Cid, Response, Opp_id,
        // Sts.
        Cursor cursor = db.rawQuery("SELECT * " +
                " FROM " + TriviaDatabaseHelper.TABLE_SINGLECHALLENGE
                + " WHERE " + TriviaDatabaseHelper.CID + "=?", new String[]{String.valueOf(cid)});

        if (cursor.moveToFirst()) {
            Challengeobject.setCid(cursor.getString(0));
            Challengeobject.setResponse(cursor.getString(1));
            Challengeobject.setOppid(cursor.getString(2));
            Challengeobject.setStatus(cursor.getInt(3));
        }
        cursor.close();

        return Challengeobject;
    }

    /**
     * Replaces the p2blob of one challenge through SQLiteDatabase.update. The count of changed
     * rows is discarded, so an unknown ID passes without any signal.
     */
    public void UpdateChallengeBlobrow(String ChallengeId, byte[] p2blob) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 2. create ContentValues to add key "column"/value
        ContentValues updateditem = new ContentValues();
        updateditem.put(TriviaDatabaseHelper.CHALLENGE_P2BLOB, p2blob);

        String column = TriviaDatabaseHelper.CHALLENGE_ID;
        String nSQL = column + " = ? ";
        String[] args = { ChallengeId };

        db.update(TriviaDatabaseHelper.TABLE_CHALLENGES,
                updateditem,
                nSQL,
                args);

    }

    /**
     * Has the same effect as UpdateChallengeBlobrow, but through a raw UPDATE with bound
     * arguments: the byte array is bound as a blob and the id as text.
     */
    public void UpdateChallengeBlob(String ChallengeId, byte[] p2blob) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "UPDATE " + TriviaDatabaseHelper.TABLE_CHALLENGES +
                " SET " + TriviaDatabaseHelper.CHALLENGE_P2BLOB + " = ?" +
                " WHERE " + TriviaDatabaseHelper.CHALLENGE_ID + " = ?";

        // 2. execute SQL command
        db.execSQL(strSQL, new Object[]{p2blob, String.valueOf(ChallengeId)});

    }

    /**
     * Marks one friend as invited by setting FriendInvited to 1; the friend's other columns stay
     * as they are.
     */
    public void UpdateFbFriendInvitedStatus(String friendId) {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "UPDATE " + TriviaDatabaseHelper.TABLE_FRIENDS +
                " SET " + TriviaDatabaseHelper.FRIEND_INVITED + " = 1" +
                " WHERE " + TriviaDatabaseHelper.FRIEND_ID + " = ?";

        // 2. execute SQL command
        db.execSQL(strSQL, new Object[]{String.valueOf(friendId)});

    }

    /**
     * Removes all History rows but keeps the table, so InsertHistoryWithFriend works again
     * straight away.
     */
    public void ClearHistoryTable() {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "DELETE " + " FROM " + TriviaDatabaseHelper.TABLE_HISTORY;

        // 2. execute SQL command
        db.execSQL(strSQL);

    }

    /**
     * Removes all categories but keeps the table. Until categories are inserted again,
     * GetChallengeCategories returns an empty list.
     */
    public void ClearCategoriesTable() {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "DELETE " + " FROM " + TriviaDatabaseHelper.TABLE_CATEGORIES;

        // 2. execute SQL command
        db.execSQL(strSQL);

    }

    /**
     * Removes all friend rows but keeps the table, so a following InsertFacebookFriends batch
     * starts with no duplicate FriendID values.
     */
    public void ClearFbFriendsTable() {

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String strSQL = "DELETE " + " FROM " + TriviaDatabaseHelper.TABLE_FRIENDS;

        // 2. execute SQL command
        db.execSQL(strSQL);

    }

    /**
     * Builds the same eight tables as onCreate, but with IF NOT EXISTS, so it can run on an
     * existing database without error and leaves present tables and their rows untouched. Its SQL
     * repeats onCreate's, so a schema change must be made in both places. Unlike onCreate, it
     * catches nothing: an SQLException reaches the caller.
     */
    public void CreateTables() {

            String createCategoriesTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_CATEGORIES
                + " (" + TriviaDatabaseHelper.CATEGORY_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                + TriviaDatabaseHelper.CATEGORY_STATUS + " INTEGER NOT NULL DEFAULT (0),"
                + TriviaDatabaseHelper.CATEGORY_DEFAULT_NAME + " VARCHAR NOT NULL, "
                + TriviaDatabaseHelper.CATEGORY_NAME_ES + " VARCHAR, "
                + TriviaDatabaseHelper.CATEGORY_NAME_PT + " VARCHAR, "
                + TriviaDatabaseHelper.CATEGORY_NAME_HE + " VARCHAR, "
                + TriviaDatabaseHelper.CATEGORY_NAME_RU + " VARCHAR, "
                + TriviaDatabaseHelper.CATEGORY_IMAGE_PATH + " VARCHAR DEFAULT (null) , "
                + TriviaDatabaseHelper.CATEGORY_IMAGE_BLOB + " BLOB, "
                + TriviaDatabaseHelper.CATEGORY_UPDATE_TIME + " VARCHAR DEFAULT (null) );";

            String createFeedsTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_FEEDS
                + " (" + TriviaDatabaseHelper.FEED_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                + TriviaDatabaseHelper.FEED_CTA_CODE + " INTEGER NOT NULL, "
                + TriviaDatabaseHelper.FEED_ACTOR_NAME + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_ACTOR_ID + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_FEED_ID + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_ACTION_ID + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_RELEVANCY + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_TEXT + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_CTA_TEXT + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_TIME + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_OBJECT_ID + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_CTA_TIME + " VARCHAR, "
                + TriviaDatabaseHelper.FEED_REF + " VARCHAR)";

            String createChallengesTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_CHALLENGES
                + " (" + TriviaDatabaseHelper.CHALLENGE_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                + TriviaDatabaseHelper.CHALLENGE_TYPE + " VARCHAR NOT NULL, "
                + TriviaDatabaseHelper.CHALLENGE_LEVEL + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_TIME + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_ROUNDS + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_CURRROUND + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_ROUNDSRESULTS + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_CATID + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_CATNAME + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P1ID + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P1NAME + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P1PICTURE + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P1SCORE + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P2ID + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P2NAME + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P2PICTURE + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P2SCORE + " VARCHAR, "
                + TriviaDatabaseHelper.CHALLENGE_P1BLOB + " BLOB, "
                + TriviaDatabaseHelper.CHALLENGE_P2BLOB + " BLOB, "
                + TriviaDatabaseHelper.CHALLENGE_CATBLOB + " BLOB, "
                + TriviaDatabaseHelper.CHALLENGE_TIMECURROUND + " INTEGER)";

            String createFbFriendsTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_FRIENDS
                + " (" + TriviaDatabaseHelper.FRIEND_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                + TriviaDatabaseHelper.FRIEND_NAME + " VARCHAR, "
                + TriviaDatabaseHelper.FRIEND_PICT_URL + " VARCHAR, "
                + TriviaDatabaseHelper.FRIEND_INVITED + "  INTEGER,"
                + TriviaDatabaseHelper.FRIEND_IS_INVITABLE  + " INTEGER );";

            String createHistoryTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_HISTORY
                    + " (" + TriviaDatabaseHelper.CATEG_ID + " VARCHAR, "
                    + TriviaDatabaseHelper.CATEG_NAME + " VARCHAR, "
                    + TriviaDatabaseHelper.CATEG_BLOB + " BLOB, "
                    + TriviaDatabaseHelper.MYSCORE_H + " INTEGER, "
                    + TriviaDatabaseHelper.OPPSCORE_H + " INTEGER, "
                    + TriviaDatabaseHelper.MYTOTAL_H + " INTEGER, "
                    + TriviaDatabaseHelper.OPPTOTAL_H + " INTEGER)";

            String createSingleChallengeTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_SINGLECHALLENGE
                    + " (" + TriviaDatabaseHelper.CID + " VARCHAR, "
                    + TriviaDatabaseHelper.CHALLEGE_RESPONSE + " VARCHAR, "
                    + TriviaDatabaseHelper.OPP_ID + " VARCHAR, "
                    + TriviaDatabaseHelper.CHALLENGE_STATUS + " INTEGER)";

            String createRoundsTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_ROUNDS
                    + " (" + TriviaDatabaseHelper.ROUND_CID + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_ID + " INTEGER, "
                    + TriviaDatabaseHelper.ROUND_OPP_SCORE + " INTEGER, "
                    + TriviaDatabaseHelper.ROUND_QUESTION + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_IMAGE0 + " BLOB, "
                    + TriviaDatabaseHelper.ROUND_IMAGE1 + " BLOB, "
                    + TriviaDatabaseHelper.ROUND_IMAGE2 + " BLOB, "
                    + TriviaDatabaseHelper.ROUND_IMAGE3 + " BLOB, "
                    + TriviaDatabaseHelper.ROUND_FACT0 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_FACT1 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_FACT2 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_FACT3 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_ANSWER0 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_ANSWER1 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_ANSWER2 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_ANSWER3 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_SOLUTION0 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_SOLUTION1 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_SOLUTION2 + " VARCHAR, "
                    + TriviaDatabaseHelper.ROUND_SOLUTION3 + " VARCHAR)";

            String createQuoteTblQuery = "CREATE TABLE IF NOT EXISTS " + TriviaDatabaseHelper.TABLE_QUOTES
                    + " (" + TriviaDatabaseHelper.QUOTE_ID + " VARCHAR PRIMARY KEY NOT NULL, "
                    + TriviaDatabaseHelper.QUOTE_TEXT + " VARCHAR, "
                    + TriviaDatabaseHelper.QUOTE_AUTHOR + " VARCHAR, "
                    + TriviaDatabaseHelper.QUOTE_AUTHOR_IMAGEURL + "  VARCHAR,"
                    + TriviaDatabaseHelper.QUOTE_FLAG  + "  INTEGER,"
                    + TriviaDatabaseHelper.QUOTE_AUTHOR_BLOB + " BLOB );";

            // The database is opened only after all statements are built, and the tables are
            // created in the same order as in onCreate.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.execSQL(createCategoriesTblQuery);
            db.execSQL(createFeedsTblQuery);
            db.execSQL(createChallengesTblQuery);
            db.execSQL(createFbFriendsTblQuery);
            db.execSQL(createHistoryTblQuery);
            db.execSQL(createSingleChallengeTblQuery);
            db.execSQL(createRoundsTblQuery);
            db.execSQL(createQuoteTblQuery);

    }

    /**
     * Drops the eight current tables; CreateTables restores them empty. Unlike onUpgrade, it does
     * not drop the two older table names. It also leaves the stored version unchanged, so it does
     * not cause onUpgrade or onCreate to run on the next open.
     */
    public void DeleteTables() {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String dropCategoriesTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_CATEGORIES + ";";
        String dropFeedsTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_FEEDS + ";";
        String dropChallengesTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_CHALLENGES + ";";
        String dropFbFriendsTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_FRIENDS + ";";
        String dropHistoryTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_HISTORY + ";";
        String dropSingleChallengeTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_SINGLECHALLENGE + ";";
        String dropRoundsTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_ROUNDS + ";";
        String dropQuoteTblQuery = "DROP TABLE IF EXISTS " + TriviaDatabaseHelper.TABLE_QUOTES + ";";

        db.execSQL(dropCategoriesTblQuery);
        db.execSQL(dropFeedsTblQuery);
        db.execSQL(dropChallengesTblQuery);
        db.execSQL(dropFbFriendsTblQuery);
        db.execSQL(dropHistoryTblQuery);
        db.execSQL(dropSingleChallengeTblQuery);
        db.execSQL(dropRoundsTblQuery);
        db.execSQL(dropQuoteTblQuery);


    }

    /**
     * Returns every challenge row mapped into ChallengeItem objects, in cursor order. An empty
     * table gives an empty list.
     */
    public List<ChallengeItem> GetChallenges() {

        List<ChallengeItem> challenges = new ArrayList<ChallengeItem>();

        // 1. get reference to writable DB
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Listed in table order, so the index passed to each getter below is also the column's
        // position in this array.
        String[] columns = {TriviaDatabaseHelper.CHALLENGE_ID,
                            TriviaDatabaseHelper.CHALLENGE_TYPE,
                            TriviaDatabaseHelper.CHALLENGE_LEVEL,
                            TriviaDatabaseHelper.CHALLENGE_TIME,
                            TriviaDatabaseHelper.CHALLENGE_ROUNDS,
                            TriviaDatabaseHelper.CHALLENGE_CURRROUND,
                            TriviaDatabaseHelper.CHALLENGE_ROUNDSRESULTS,
                            TriviaDatabaseHelper.CHALLENGE_CATID,
                            TriviaDatabaseHelper.CHALLENGE_CATNAME,
                            TriviaDatabaseHelper.CHALLENGE_P1ID,
                            TriviaDatabaseHelper.CHALLENGE_P1NAME,
                            TriviaDatabaseHelper.CHALLENGE_P1PICTURE,
                            TriviaDatabaseHelper.CHALLENGE_P1SCORE,
                            TriviaDatabaseHelper.CHALLENGE_P2ID,
                            TriviaDatabaseHelper.CHALLENGE_P2NAME,
                            TriviaDatabaseHelper.CHALLENGE_P2PICTURE,
                            TriviaDatabaseHelper.CHALLENGE_P2SCORE,
                            TriviaDatabaseHelper.CHALLENGE_P1BLOB,
                            TriviaDatabaseHelper.CHALLENGE_P2BLOB,
                            TriviaDatabaseHelper.CHALLENGE_CATBLOB,
                            TriviaDatabaseHelper.CHALLENGE_TIMECURROUND};

        // 2. build query
        Cursor cursor =
                db.query(TriviaDatabaseHelper.TABLE_CHALLENGES, // a. table
                        columns, // b. column names
                        null, // c. selections
                        null, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by


        ChallengeItem challengeItem;
        while(cursor.moveToNext()) {

            challengeItem = new ChallengeItem();
            challengeItem.setChallengeID(cursor.getString(0));
            // type and time are stored as text and parsed back to integers. A null or non-numeric
            // value makes Integer.valueOf throw NumberFormatException, and the list is not
            // returned.
            challengeItem.setChallenge_type(Integer.valueOf(cursor.getString(1)));
            challengeItem.setChallenge_level(cursor.getString(2));
            challengeItem.setTime(Integer.valueOf(cursor.getString(3)));
            challengeItem.setRounds(cursor.getString(4));
            challengeItem.setCurrentround(cursor.getString(5));
            challengeItem.setRoundsResults(cursor.getString(6));
            challengeItem.setCategory_id(cursor.getString(7));
            challengeItem.setCategory_name(cursor.getString(8));
            challengeItem.setP1ID(cursor.getString(9));
            challengeItem.setP1Name(cursor.getString(10));
            challengeItem.setP1Picture(cursor.getString(11));
            challengeItem.setP1Score(cursor.getString(12));
            challengeItem.setP2ID(cursor.getString(13));
            challengeItem.setP2Name(cursor.getString(14));
            challengeItem.setP2Picture(cursor.getString(15));
            challengeItem.setP2Score(cursor.getString(16));
            challengeItem.setP1Blob(cursor.getBlob(17));
            challengeItem.setP2Blob(cursor.getBlob(18));
            challengeItem.setCategoryImageBlob(cursor.getBlob(19));
            challengeItem.setTimeCurrRound(cursor.getInt(20));

            challenges.add(challengeItem);
        }

        // Close cursor
        cursor.close();

        return challenges;

    }
}
