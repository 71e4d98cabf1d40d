/*
 * Exercises BrinovioDb under a Robolectric application in three scenarios. The first two cover a
 * table with a generated key and one with a caller-set key, through save, update, findById,
 * findAll, findAllByWhere, deleteAll and deleteByWhere. The third checks that findAll with "desc"
 * lists the last-saved row first, and that findDistinctAll runs caller-written SQL placed around
 * the table name. Before each test the cached static instance is cleared, so create builds a new
 * object for that test.
 */
package org.brinovio.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovio.eapilpanorama.dao.EPDownLoadTimeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils.BrinovioLocalMediaDao;

import org.brinovio.master.db.sqlite.DbModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrinovioDbTest {
    private BrinovioDb db;

    @Before
    public void openDb() {
        // Clearing the static field named instance so that create builds a BrinovioDb for this
        // test's own Robolectric application rather than handing back one from an earlier test.
        ReflectionHelpers.setStaticField(BrinovioDb.class, "instance", null);
        db = BrinovioDb.create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void autoKeyIsSetOnSaveAndRowsUpdateAndDelete() {
        UserInfoDao user = new UserInfoDao();
        user.setUsername("Alice");
        db.save(user);
        // The generated key is read from the private id field; 1 is expected because the table
        // holds no rows when the test starts.
        assertEquals(1, (int) ReflectionHelpers.getField(user, "id"));

        user.setPhone("13800000001");
        db.update(user);
        UserInfoDao found = db.findById(1, UserInfoDao.class);
        assertEquals("Alice", found.getUsername());
        assertEquals("13800000001", found.getPhone());

        db.deleteAll(UserInfoDao.class);
        assertTrue(db.findAll(UserInfoDao.class).isEmpty());
        assertNull(db.findById(1, UserInfoDao.class));
    }

    @Test
    public void callerKeyFindsAndWhereStringsSelectAndDelete() {
        EPDownLoadTimeDao time = new EPDownLoadTimeDao();
        time.setGid("EPGID00001");
        time.setTime(30);
        db.save(time);
        time.setTime(120);
        db.update(time);
        // EPDownLoadTimeDao is found by the gid the caller set, so findById takes that string and
        // must return the updated time 120, not the saved 30.
        assertEquals(120, db.findById("EPGID00001", EPDownLoadTimeDao.class).getTime());

        // Where clauses are passed as raw SQL fragments, with the quotes around the value written
        // into the string.
        assertEquals(1, db.findAllByWhere(EPDownLoadTimeDao.class, "gid = \"EPGID00001\"").size());
        db.deleteByWhere(EPDownLoadTimeDao.class, "gid = \"EPGID00001\"");
        assertTrue(db.findAllByWhere(EPDownLoadTimeDao.class, "gid = \"EPGID00001\"").isEmpty());
    }

    @Test
    public void newestMediaFirstAndDistinctShownDates() {
        media("/a.jpg", "2026/12/12", true);
        media("/b.jpg", "2026/12/13", true);
        media("/c.jpg", "2026/12/13", true);
        media("/d.jpg", "2026/12/11", false);

        List<BrinovioLocalMediaDao> newestFirst = db.findAll(BrinovioLocalMediaDao.class, "desc");
        assertEquals("/d.jpg", newestFirst.get(0).getPath());
        assertEquals("/a.jpg", newestFirst.get(3).getPath());

        // The first string goes before the table name and the second after it. Rows a (12/12), b
        // and c (12/13) are shown, and d is hidden, so distinct dates give 2, with 2026/12/13
        // first under desc.
        List<DbModel> dates = db.findDistinctAll(BrinovioLocalMediaDao.class, "select distinct createDate from ",
                " where isShowInLocal = 1 order by createDate desc");
        assertEquals(2, dates.size());
        assertEquals("2026/12/13", dates.get(0).getString("createDate"));
        assertEquals("2026/12/12", dates.get(1).getString("createDate"));
    }

    /**
     * Saves one media row; shown is the flag that the isShowInLocal = 1 filter in the
     * distinct-date query is expected to match.
     */
    private void media(String path, String date, boolean shown) {
        BrinovioLocalMediaDao media = new BrinovioLocalMediaDao();
        media.setPath(path);
        media.setCreateDate(date);
        media.setShowInLocal(shown);
        db.save(media);
    }
}
