/*
 * SQLite helper for the app's two ORMLite tables. Android calls onCreate for a new database and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The DAO getters give the rest
 * of the app typed DAOs, and the Quietly variants rethrow SQLException unchecked for callers that
 * cannot handle the checked exception.
 */
package ispring.playerapp.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database. Each table's DAO is the daoClass named on its @DatabaseTable, built once and
 * cached by ORMLite.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "player.db";
    /**
     * Raising this makes onUpgrade run on existing databases, which drops both tables along with
     * all their rows.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ContentItem.class);
            TableUtils.createTable(connectionSource, TincanRequestModel.class);
        } catch (SQLException e) {
            // Rethrown unchecked, because the overridden method cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Older tables are dropped and created anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so a table that is already missing does not stop the
            // upgrade.
            TableUtils.dropTable(connectionSource, ContentItem.class, true);
            TableUtils.dropTable(connectionSource, TincanRequestModel.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreates both tables empty, using the same statements as a fresh install.
        onCreate(database, connectionSource);
    }

    public ContentItemDao getContentItemDao() throws SQLException {
        // getDao infers its return type here, so the result holds only while ContentItem's table
        // names a class implementing ContentItemDao.
        return getDao(ContentItem.class);
    }

    /**
     * Like getContentItemDao, with a failure thrown unchecked.
     */
    public ContentItemDao getContentItemDaoQuietly() {
        try {
            return getContentItemDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public TincanRequestModelDao getTincanRequestDaoQuietly() {
        try {
            return getDao(TincanRequestModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
