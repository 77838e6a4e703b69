/*
 * Keeps Java objects in one SQLite table, each row found by a bucket id and an entity id and
 * holding the object's data as a JSON string written by Jackson. NoSQL.with wraps a context, using
 * binds a QueryBuilder to the class that JSON is read back into, and the builder's bucketId and
 * entityId choose the rows that retrieve and delete touch. Each operation opens its own DbHelper,
 * runs on the calling thread and closes the helper before it returns. DbHelper makes the pair of
 * bucket and entity id unique, and that is what lets save overwrite an earlier row.
 */
package com.obrivio.simplenosql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obrivio.simplenosql.db.SimpleNoSQLContract.EntityEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small object store on SQLite: each entity is one row of the simplenosql table, found by its
 * bucket id and entity id, with its data written as JSON by Jackson. The work is done on the
 * calling thread, and a retrieve calls back before it returns.
 * <p>
 * Use: {@code NoSQL.with(context).using(Place.class).bucketId("shipping").entityId("Billing")
 * .retrieve(callback)}; save(entity) stores under the entity's own bucket and id.
 */
public class NoSQL {

    /**
     * One mapper serves every builder and call; once configured, a Jackson ObjectMapper may be
     * shared across threads.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Context context;

    private NoSQL(Context context) {
        this.context = context;
    }

    public static NoSQL with(Context context) {
        return new NoSQL(context);
    }

    /**
     * The class given here is the type that retrieve turns each row's JSON into.
     */
    public <T> QueryBuilder<T> using(Class<T> clazz) {
        return new QueryBuilder<T>(context, clazz);
    }

    /**
     * Names the bucket and, optionally, the entity to retrieve or delete; without an entity id
     * the whole bucket is meant.
     */
    public static class QueryBuilder<T> {

        private final Context context;
        private final Class<T> clazz;
        private String bucketId;
        private String entityId;

        QueryBuilder(Context context, Class<T> clazz) {
            this.context = context;
            this.clazz = clazz;
        }

        public QueryBuilder<T> bucketId(String bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public QueryBuilder<T> entityId(String entityId) {
            this.entityId = entityId;
            return this;
        }

        /**
         * Stores the entity, replacing the row of the same bucket and entity id.
         */
        public void save(NoSQLEntity<T> entity) {
            ContentValues values = new ContentValues();
            // The row's keys come from the entity itself, so a bucketId or entityId set on this
            // builder has no effect on save.
            values.put(EntityEntry.COLUMN_NAME_BUCKET_ID, entity.getBucket());
            values.put(EntityEntry.COLUMN_NAME_ENTITY_ID, entity.getId());
            try {
                // Only getData is written as JSON. A serialization failure is rethrown unchecked,
                // before any database is opened.
                values.put(EntityEntry.COLUMN_NAME_DATA, mapper.writeValueAsString(entity.getData()));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The helper is closed in finally, so the database handle is let go even when the
            // insert throws.
            DbHelper helper = new DbHelper(context);
            try {
                // With the UNIQUE constraint from onCreate, a clash on bucket and entity id
                // deletes the old row and inserts this one. For example, saving ("shipping",
                // "Billing") twice leaves a single row holding the second data.
                helper.getWritableDatabase().insertWithOnConflict(EntityEntry.TABLE_NAME, null,
                        values, SQLiteDatabase.CONFLICT_REPLACE);
            } finally {
                helper.close();
            }
        }

        public void retrieve(RetrievalCallback<T> callback) {
            List<NoSQLEntity<T>> entities = new ArrayList<NoSQLEntity<T>>();
            DbHelper helper = new DbHelper(context);
            try {
                // The projection has only the entity id and the data, which is why the loop reads
                // columns 0 and 1.
                Cursor cursor = helper.getReadableDatabase().query(EntityEntry.TABLE_NAME,
                        new String[]{EntityEntry.COLUMN_NAME_ENTITY_ID, EntityEntry.COLUMN_NAME_DATA},
                        selection(), selectionArgs(), null, null, null);
                while (cursor.moveToNext()) {
                    // The bucket comes from the builder, since the selection matches it on every
                    // returned row.
                    NoSQLEntity<T> entity = new NoSQLEntity<T>(bucketId, cursor.getString(0));
                    // JSON that does not fit clazz throws IOException. It is rethrown unchecked,
                    // so the callback is never called.
                    entity.setData(mapper.readValue(cursor.getString(1), clazz));
                    entities.add(entity);
                }
                cursor.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                helper.close();
            }
            // Called after the helper is closed, on the caller's thread; it gets an empty list
            // when no row matches.
            callback.retrievedResults(entities);
        }

        /**
         * Without an entityId every row of the bucket is deleted.
         */
        public void delete() {
            DbHelper helper = new DbHelper(context);
            try {
                helper.getWritableDatabase().delete(EntityEntry.TABLE_NAME, selection(),
                        selectionArgs());
            } finally {
                helper.close();
            }
        }

        /**
         * For bucketId("shipping") alone this gives "bucket = ?"; adding entityId("Billing")
         * appends "AND entity = ?", using the contract's column names.
         */
        private String selection() {
            String selection = EntityEntry.COLUMN_NAME_BUCKET_ID + " = ?";
            if (entityId != null) {
                selection += " AND " + EntityEntry.COLUMN_NAME_ENTITY_ID + " = ?";
            }
            return selection;
        }

        /**
         * The order of the arguments must follow the placeholders in selection(): bucket first,
         * entity second.
         */
        private String[] selectionArgs() {
            if (entityId != null) {
                return new String[]{bucketId, entityId};
            }
            return new String[]{bucketId};
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // The database file is created on first use, and onCreate runs only then.
            super(context, "simplenosql.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + EntityEntry.TABLE_NAME + " ("
                    + EntityEntry._ID + " INTEGER PRIMARY KEY, "
                    + EntityEntry.COLUMN_NAME_BUCKET_ID + " TEXT, "
                    + EntityEntry.COLUMN_NAME_ENTITY_ID + " TEXT, "
                    + EntityEntry.COLUMN_NAME_DATA + " TEXT, "
                    + "UNIQUE (" + EntityEntry.COLUMN_NAME_BUCKET_ID + ", "
                    + EntityEntry.COLUMN_NAME_ENTITY_ID + "))");
        }

        /**
         * Required by SQLiteOpenHelper. With the version fixed at 1 in the constructor, no upgrade
         * is ever asked for.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
