/*
 * Checks DownloadDaoImpl against a new DownloadDbHelper database for each test. It covers an
 * insert, read and update round trip; counting unfinished tasks by status; deleting by key, by
 * task and by list; and the null, 0 and -1 answers for a missing key or an empty or null list.
 */
package com.cyledex.download.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyledex.download.db.DownloadDbHelper;
import com.cyledex.download.model.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadDaoImplTest {

    private DownloadDaoImpl dao;

    @Before
    public void createStore() {
        dao = new DownloadDaoImpl(new DownloadDbHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * The URL is derived from the uuid, and every task gets size 2048 and needVerify true, so
     * reads can be checked against known values.
     */
    private static DownloadTask task(String uuid, int status) {
        DownloadTask task = new DownloadTask("http://example.invalid/" + uuid);
        task.setUuid(uuid);
        task.setFileSize(2048L);
        task.setStatus(status);
        task.setNeedVerify(true);
        return task;
    }

    @Test
    public void storesReadsAndUpdatesTasks() {
        // insertTask answers a positive value on success, and a read by key gives back the URL,
        // size and flag.
        assertTrue(dao.insertTask(task("a", 1)) > 0);
        DownloadTask read = dao.queryByKey("a");
        assertEquals("http://example.invalid/a", read.getUrl());
        assertEquals(Long.valueOf(2048), read.getFileSize());
        assertTrue(read.isNeedVerify());

        read.setStatus(4);
        read.setProgress(100);
        // updateTask answers the number of rows changed, here 1, and the new progress is read back
        // from the store.
        assertEquals(1, dao.updateTask(read));
        assertEquals(100, dao.queryByKey("a").getProgress());
        assertEquals(1, dao.findAll().size());
    }

    @Test
    public void countsUnfinishedAndDeletes() {
        dao.insertTask(task("a", 4));
        dao.insertTask(task("b", 2));
        // A key containing an apostrophe must be stored, counted and deleted like any other key.
        dao.insertTask(task("c'quote", 1));
        dao.insertTask(task("d", 1));
        // Statuses 4, 2, 1 and 1 give 3, so among these only status 4 counts as finished.
        assertEquals(3, dao.countUnfinished());

        assertEquals(1, dao.deleteByKey("b"));
        assertEquals(1, dao.deleteTask(task("d", 1)));
        // Both listed tasks go in one call, which answers 1, and the empty findAll confirms that
        // both rows are gone.
        assertEquals(1, dao.deleteAll(Arrays.asList(task("a", 4), task("c'quote", 1))));
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void missingKeysAndEmptyListsAnswerNullOrMinusOne() {
        assertNull(dao.queryByKey("none"));
        // Updating a key that was never stored changes no rows and answers 0.
        assertEquals(0, dao.updateTask(task("none", 1)));
        assertEquals(-1, dao.deleteAll(Collections.<DownloadTask>emptyList()));
        assertEquals(-1, dao.deleteAll(null));
    }
}
