package com.fr.stable.db.dao;

import com.fr.stable.db.DBContext;
import com.fr.stable.db.MemoryDB;
import com.fr.stable.db.session.DAOSessionStore;
import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;
import com.fr.stable.query.restriction.RestrictionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * CRUD and queries through BaseDAO over an in-memory H2 database.
 */
public class BaseDAOTest {

    private DBContext context;
    private DAOSessionStore store;
    private TestItemDAO dao;

    @Before
    public void setUp() throws Exception {
        context = DBContext.create();
        context.addEntityClass(TestItem.class);
        context.init(MemoryDB.option("dao_test"));
        store = new DAOSessionStore(context);
        dao = new TestItemDAO(store.getDAOSession());
        inTransaction(() -> {
            dao.add(new TestItem("a", "alpha", 5));
            dao.add(new TestItem("b", "be%ta", 3));
            dao.add(new TestItem("c", "gam_ma", 4));
            dao.add(new TestItem("d", "delta", 1));
            dao.add(new TestItem("e", "epsilon", 2));
            return null;
        });
    }

    @After
    public void tearDown() {
        context.destroy();
    }

    @Test
    public void getAndUpdate() throws Exception {
        assertEquals("alpha", inTransaction(() -> dao.getById("a")).getName());
        assertNull(inTransaction(() -> dao.getById("zz")));

        TestItem item = inTransaction(() -> dao.getById("a"));
        item.setName("ALPHA");
        inTransaction(() -> {
            dao.update(item);
            return null;
        });
        assertEquals("ALPHA", inTransaction(() -> dao.getById("a")).getName());

        inTransaction(() -> {
            dao.update(Collections.<String, Object>singletonMap("name", "dee"), QueryFactory.create().addRestriction(RestrictionFactory.eq("id", "d")));
            return null;
        });
        assertEquals("dee", inTransaction(() -> dao.getById("d")).getName());
    }

    @Test
    public void find() throws Exception {
        assertEquals(Collections.singletonList("c"), ids(QueryFactory.create().addRestriction(RestrictionFactory.eq("name", "gam_ma"))));
        assertEquals(Arrays.asList("a", "d"), ids(QueryFactory.create()
                .addRestriction(RestrictionFactory.in("id", new HashSet<>(Arrays.asList("a", "d", "x"))))
                .addSort("id", false)));
        // % and _ match themselves, not any text or any character.
        assertEquals(Collections.singletonList("b"), ids(QueryFactory.create().addRestriction(RestrictionFactory.like("name", "%"))));
        assertEquals(Collections.singletonList("c"), ids(QueryFactory.create().addRestriction(RestrictionFactory.like("name", "_"))));
        assertEquals(Arrays.asList("a", "d", "e"), ids(QueryFactory.create().addRestriction(RestrictionFactory.like("name", "l")).addSort("id", false)));
        // score descending: a5 c4 b3 e2 d1; skip 1, take 2.
        assertEquals(Arrays.asList("c", "b"), ids(QueryFactory.create().addSort("score", true).skip(1).count(2)));
        // a skip without a count skips and returns the rest
        assertEquals(Arrays.asList("e", "d"), ids(QueryFactory.create().addSort("score", true).skip(3)));

        assertEquals("gam_ma", inTransaction(() -> dao.findOne(QueryFactory.create().addRestriction(RestrictionFactory.eq("id", "c")))).getName());
        assertEquals(Arrays.<Object>asList("alpha", "be%ta"), inTransaction(() -> dao.findInProjection(
                QueryFactory.create().addRestriction(RestrictionFactory.lt("id", "c")).addSort("id", false), "name")));
    }

    @Test
    public void countAndTotal() throws Exception {
        QueryCondition page = QueryFactory.create().addRestriction(RestrictionFactory.gte("score", 2)).addSort("score", false).count(2);
        DataList<TestItem> list = inTransaction(() -> dao.findWithTotalCount(page));
        assertEquals(4, list.getTotalCount());
        assertEquals(Arrays.asList("e", "b"), idsOf(list.getList()));
        assertEquals(4L, (long) inTransaction(() -> dao.count(page)));
        assertEquals(5L, (long) inTransaction(() -> dao.count(null)));
    }

    @Test
    public void remove() throws Exception {
        inTransaction(() -> {
            dao.remove("a");
            dao.remove(QueryFactory.create().addRestriction(RestrictionFactory.notIn("id", new HashSet<>(Arrays.asList("a", "b", "c")))));
            return null;
        });
        assertEquals(Arrays.asList("b", "c"), ids(QueryFactory.create().addSort("id", false)));
    }

    private List<String> ids(QueryCondition condition) throws Exception {
        return idsOf(inTransaction(() -> dao.find(condition)));
    }

    private static List<String> idsOf(List<TestItem> items) {
        List<String> ids = new ArrayList<>();
        for (TestItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    private <T> T inTransaction(MemoryDB.Work<T> work) throws Exception {
        return MemoryDB.inTransaction(store, work);
    }
}
