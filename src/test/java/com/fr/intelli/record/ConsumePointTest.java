package com.fr.intelli.record;

import com.fr.stable.db.DBContext;
import com.fr.stable.db.MemoryDB;
import com.fr.stable.db.session.DBSession;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ConsumePointTest {

    @Test
    public void keepsItsCostAndPersistsWithTheMeasuredMemory() throws Exception {
        ConsumePoint point = ConsumePoint.create("p1", "title", Original.EMBED, 42L, Collections.singletonMap("k", "v"));
        assertEquals(42L, point.getConsume());
        assertEquals("{\"k\":\"v\"}", point.getBody());
        point.setMemory(MeasureUnit.build(3, 100).measureMemory());

        DBContext context = DBContext.create();
        context.addEntityClass(ConsumePoint.class);
        context.init(MemoryDB.option("consume_point"));
        try {
            DBSession session = context.openSession();
            try {
                session.beginTransaction();
                session.persist(point);
                session.commitTransaction();
                session.clear();
                ConsumePoint read = (ConsumePoint) session.createHibernateCriteria(ConsumePoint.class).uniqueResult();
                assertEquals("p1", read.getId());
                assertEquals(42L, read.getConsume());
                assertEquals(300L, read.getMemory());
                assertEquals(Original.EMBED.toInt(), read.getSource());
            } finally {
                session.closeSession();
            }
        } finally {
            context.destroy();
        }
    }

    @Test
    public void measuresSamplesDeep() {
        // The average deep size of the samples, times the count.
        long one = MeasureUnit.build(1, new Object[]{new long[16]}).measureMemory();
        assertEquals(one * 10, MeasureUnit.build(10, new Object[]{new long[16], new long[16]}).measureMemory());
        assertEquals(true, one >= 16 * 8);
    }
}
