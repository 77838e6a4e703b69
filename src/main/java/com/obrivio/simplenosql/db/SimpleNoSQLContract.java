/*
 * Defines the SQLite table name and column names, with the inherited BaseColumns id column, that
 * the store's database code uses for bucket, entity and data values.
 */
package com.obrivio.simplenosql.db;

import android.provider.BaseColumns;

public class SimpleNoSQLContract {
    public static abstract class EntityEntry implements BaseColumns {
        public static final String TABLE_NAME = "simplenosql";
        public static final String COLUMN_NAME_BUCKET_ID = "bucketid";
        public static final String COLUMN_NAME_ENTITY_ID = "entityid";
        public static final String COLUMN_NAME_DATA = "data";
    }
}
