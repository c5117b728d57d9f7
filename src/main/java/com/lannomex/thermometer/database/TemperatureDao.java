/*
 * Maps TemperatureRecord objects to rows of the TEMPERATURE table and back. Writes go through
 * bindValues, which fills a prepared statement in column order. Reads go through readEntity and
 * readKey, which take cursor columns starting at a given offset. The column order _id, TIMESTAMP,
 * TEMPERATURE, FLAG is shared by the CREATE TABLE text, the Properties ordinals, the bind indexes
 * and the cursor offsets, so changing a column means touching all four.
 */
package com.lannomex.thermometer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TEMPERATURE".
 */
public class TemperatureDao extends AbstractDao<TemperatureRecord, Long> {

    public static final String TABLENAME = "TEMPERATURE";

    /**
     * Properties of entity TemperatureRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal; it must match the column's position in
         * CREATE TABLE and its cursor offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Temperature = new Property(2, float.class, "temperature", false, "TEMPERATURE");
        public final static Property Flag = new Property(3, boolean.class, "flag", false, "FLAG");
    }

    public TemperatureDao(DaoConfig config) {
        super(config);
    }

    public TemperatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row. The flag is kept as an
        // INTEGER 0 or 1, since SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + constraint + "\"TEMPERATURE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 1: timestamp
                "\"TEMPERATURE\" REAL NOT NULL ," + // 2: temperature
                "\"FLAG\" INTEGER NOT NULL );"); // 3: flag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEMPERATURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TemperatureRecord entity) {
        // Clearing first matters because a null id is left unbound; without it, a reused statement
        // would keep the previous record's id.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so the column gets NULL and SQLite assigns the next _id;
        // updateKeyAfterInsert then copies that id back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        // The float widens exactly to a double: 36.6f is stored as 36.599998474121094, and
        // getFloat in readEntity turns it back into 36.6f.
        stmt.bindDouble(3, entity.getTemperature());
        // true is written as 1 and false as 0; readEntity treats any non-zero value as true.
        stmt.bindLong(4, entity.getFlag() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TemperatureRecord entity) {
        // Same binding as the DatabaseStatement variant, but for a raw SQLiteStatement; the two
        // bodies must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindDouble(3, entity.getTemperature());
        stmt.bindLong(4, entity.getFlag() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so offset + 0 is the _id
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TemperatureRecord readEntity(Cursor cursor, int offset) {
        TemperatureRecord entity = new TemperatureRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // timestamp
                cursor.getFloat(offset + 2), // temperature
                cursor.getShort(offset + 3) != 0 // flag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TemperatureRecord entity, int offset) {
        // Fills an existing object in place, for example when reloading an entity that the session
        // already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setTemperature(cursor.getFloat(offset + 2));
        entity.setFlag(cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(TemperatureRecord entity, long rowId) {
        // Gives the entity the row id that SQLite chose, so a later update or delete on the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TemperatureRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TemperatureRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update and refresh calls on records that carry an id.
        return true;
    }
}
