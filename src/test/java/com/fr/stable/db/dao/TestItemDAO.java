package com.fr.stable.db.dao;

import com.fr.stable.db.session.DAOSession;

public class TestItemDAO extends BaseDAO<TestItem> {

    public TestItemDAO(DAOSession session) {
        super(session);
    }

    @Override
    protected Class<TestItem> getEntityClass() {
        return TestItem.class;
    }
}
