/*
 * Robolectric tests for the app's persistence: AppConfig's saved system config and flags,
 * HddConfig's per-key H5 data files, and the KvDb key-value table. Each test writes, overwrites,
 * reads and removes its values, then checks what a missing entry reads back as. Empty H5 data
 * reads as "", while KvDb gives null. One test runs under an application with no external cache
 * dir to check which directory HddConfig falls back to.
 */
package com.talbeto.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talbeto.common.AppApplication;
import com.talbeto.common.AppTestCase;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.db.KvDb;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageTest extends AppTestCase {

    @Test
    public void appConfigKeepsSystemConfigAndFlagsUntilClearAll() {
        // One position, red_splash, holding a single ad with code splash-n and weight 80, is
        // enough to prove the nested map and list survive saving.
        AdParams ad = new AdParams();
        ad.setCode("splash-n");
        ad.setWeight(80);
        Pos pos = new Pos();
        pos.setName("red_splash");
        pos.setAdconfig(new ArrayList<>(List.of(ad)));
        Map<String, Pos> positions = new HashMap<>();
        positions.put("red_splash", pos);
        SystemConfigResult config = new SystemConfigResult();
        config.setPosition(positions);
        config.setConfig_refresh(3600);
        AppConfig.saveSystemCfg(config);
        AppConfig.saveFirstEnterApp();
        AppConfig.storeH5Data("level", "3");

        SystemConfigResult stored = AppConfig.getSystemConfig();
        assertEquals(3600, stored.getConfig_refresh());
        assertEquals("splash-n", stored.getPos("red_splash").getAdconfig().get(0).getCode());
        // saveFirstEnterApp flips isFirstEnterApp to false until clearAll resets it.
        assertFalse(AppConfig.isFirstEnterApp());

        AppConfig.clearAll();
        assertNull(AppConfig.getSystemConfig());
        assertTrue(AppConfig.isFirstEnterApp());
        // clearAll also wipes H5 data, and a missing entry reads as "" rather than null.
        assertEquals("", AppConfig.getH5Data("level"));
    }

    @Test
    public void h5DataFilesAreSavedReadAndRemoved() {
        HddConfig.save("k", "v1");
        // A second save under the same key replaces the first, so only v2 is read back.
        HddConfig.save("k", "v2");
        assertEquals("v2", HddConfig.get("k"));
        HddConfig.remove("k");
        assertEquals("", HddConfig.get("k"));
    }

    /** A platform that gives no external cache dir. */
    public static class NoExternalCacheApplication extends AppApplication {
        /**
         * Returns null so that HddConfig has to choose another directory.
         */
        @Override
        public File getExternalCacheDir() {
            return null;
        }
    }

    @Test
    @Config(application = NoExternalCacheApplication.class)
    public void h5DataWorksWhenThePlatformHasNoExternalCacheDir() {
        HddConfig.save("k", "v");
        assertEquals("v", HddConfig.get("k"));
        // With no external cache dir, cache_path becomes the application's internal cache dir.
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir().getPath(), HddConfig.cache_path);
    }

    @Test
    public void kvDbWritesOverwritesReadsAndDeletes() throws Exception {
        // xUtils keeps its application and open databases in statics: start from this test's own
        Map<?, DbManagerImpl> daos = ReflectionHelpers.getStaticField(DbManagerImpl.class, "DAO_MAP");
        // Closes the databases earlier tests left open, working on a copy of the values so the
        // live map can then be cleared.
        for (DbManagerImpl db : new ArrayList<>(daos.values())) {
            db.close();
        }
        daos.clear();
        // Clearing xUtils' stored application and KvDb's singleton lets x.Ext.init and getIntance
        // bind to this test's application.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        ReflectionHelpers.setStaticField(KvDb.class, "kvDb", null);
        x.Ext.init(RuntimeEnvironment.getApplication());

        KvDb db = KvDb.getIntance();
        db.write("coins", "10");
        db.write("coins", "12");
        assertEquals("12", db.get("coins"));
        db.delete("coins");
        // A deleted key reads as null, and so does an empty key that was never written.
        assertNull(db.get("coins"));
        assertNull(db.get(""));
    }
}
