package com.peldetra.hexalitepa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jpush.android.api.JPushInterface;

import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.util.AppPreferences;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;

/**
 * Process start-up: what HexaliteApplication.onCreate leaves behind before any screen opens.
 */
public class HexaliteApplicationTest extends AppTestBase {

    private String baseUrlAtStart;
    private String versionUrlAtStart;

    /** Notes the addresses onCreate chose before the base class points them at the stub server. */
    @Before
    @Override
    public void startServer() throws Exception {
        baseUrlAtStart = RestServiceFactory.getBaseUrl();
        versionUrlAtStart = Environment.CHECK_VERSION_URL;
        super.startServer();
    }

    @Test
    public void onCreateSetsUpEnvironmentRealmPushAndDatabase() {
        // hexalite.properties names SIT: its host (no port) and its version file
        assertEquals("{SIT}", AppPreferences.getEnvironment(app).toString());
        assertEquals("http://203.0.113.30", baseUrlAtStart);
        assertEquals("http://203.0.113.10/sit/version.json", versionUrlAtStart);

        RealmConfiguration realm = Realm.getDefaultConfiguration();
        assertEquals(7, realm.getSchemaVersion());
        assertTrue(realm.shouldDeleteRealmIfMigrationNeeded());

        String regId = JPushInterface.getRegistrationID(app);
        assertFalse(regId.isEmpty());
        assertEquals(regId, app.getSharedPreferences("HexalitePrefDb", 0).getString("JPUSH_ID", null));

        // the push-history table is there to query (no row for an unknown job)
        assertNull(DatabaseHelper.getInstance(app).findByJobId("6999"));
    }
}
