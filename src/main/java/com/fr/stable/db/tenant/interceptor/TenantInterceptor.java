/*
 * Database interceptor that scopes reads and writes to the current tenant. For combined-key
 * entities it wraps a plain string id in a CombinedId and renames id and tenantId in selected
 * columns, sorts and restrictions to their key property paths. onCreateQuery works on a clone of
 * the query, scans its restriction tree, and prepends an equality on the current tenant's id
 * unless a comparison already names the tenant column; subqueries get the same treatment. onSave
 * and onFlushDirty rewrite a multi-tenant entity's tenantId of "default" to the current tenant.
 */
package com.fr.stable.db.tenant.interceptor;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.db.extra.interceptor.impl.EmptyDBInterceptor;
import com.fr.stable.db.tenant.BaseCombinedIdEntity;
import com.fr.stable.db.tenant.BaseMultiTenantEntity;
import com.fr.stable.db.tenant.CombinedId;
import com.fr.stable.db.tenant.MultiTenantDataRecord;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.impl.BaseRestriction;
import com.fr.stable.query.restriction.impl.CommonRestriction;
import com.fr.stable.query.sort.SortItem;
import com.fr.tenant.Tenant;
import com.fr.tenant.context.TenantContext;
import org.hibernate.CallbackException;
import org.hibernate.Criteria;
import org.hibernate.type.Type;

import java.io.Serializable;
import java.util.List;

public class TenantInterceptor extends EmptyDBInterceptor {

    public static final TenantInterceptor INSTANCE = new TenantInterceptor();

    @Override
    public Serializable onGetById(Class entityClass, Serializable id) {
        // Only string ids of combined-key entities are wrapped, and any other id, such as a
        // ready-made CombinedId, is returned unchanged. With no current tenant the key gets tenant
        // "default".
        if (BaseCombinedIdEntity.class.isAssignableFrom(entityClass) && id instanceof String) {
            CombinedId combinedId = new CombinedId();
            combinedId.setId((String) id);
            Tenant tenant = TenantContext.getCurrent();
            combinedId.setTenantId(tenant != null ? tenant.getId() : "default");
            return combinedId;
        }
        return id;
    }

    @Override
    public Criteria onCreateCriteria(Criteria criteria) {
        return super.onCreateCriteria(criteria);
    }

    @Override
    public QueryCondition onCreateQuery(Class entityClass, QueryCondition query, DataColumn[] dataColumns) {
        // 在副本上修改, 不改动传入的查询条件
        query = clone(query);

        final boolean isMultiTenancy = MultiTenantDataRecord.class.isAssignableFrom(entityClass);
        // 是不是用CombinedId(id, tenantId)代替id
        final boolean isCombinedId = BaseCombinedIdEntity.class.isAssignableFrom(entityClass);

        // Renaming runs before the early return, so sorts and selected columns use combinedId
        // paths even when no tenant restriction is added.
        convertCombinedIdColumnName(dataColumns, isCombinedId);
        convertCombinedIdColumnName(query.getSortList(), isCombinedId);

        // Skipped when the tree already filters on the tenant column, the entity is not a
        // MultiTenantDataRecord, or no tenant is current. The scan is evaluated first, so its
        // renaming of id and tenantId inside restrictions happens in every case.
        if (!needTenantRestriction(query.getRestriction(), isMultiTenancy, isCombinedId)) {
            return query;
        }

        // Inserting at index 0 of the root's child list puts the tenant check first among the
        // root's children. For example, a root AND(name = 'a') becomes AND(tenantId = t1, name =
        // 'a').
        List<Restriction> restrictions = query.getRestriction().getChildRestrictions();
        restrictions.add(0, tenantRestriction(isCombinedId));
        return query;
    }

    @Override
    public boolean onSave(Object entity, Serializable key, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
        return updateTenantField(entity, state, propertyNames);
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable key, Object[] currentState,Object[] previousState, String[] propertyNames, Type[] types) throws CallbackException {
        return updateTenantField(entity, currentState, propertyNames);
    }

    /**
     * Finds the tenantId position in the state arrays and, when a tenant is current and the stored
     * value is "default", writes the tenant's id there; returning true reports that state was
     * changed. Only BaseMultiTenantEntity instances are rewritten, and BaseCombinedIdEntity does
     * not extend it.
     */
    private boolean updateTenantField(Object entity, Object[] currentState, String[] propertyNames) {
        if (entity instanceof BaseMultiTenantEntity) {
            int index = 0;
            for (String property : propertyNames) {
                if ("tenantId".equals(property)) {
                    break;
                }
                index++;
            }
            Tenant tenant = TenantContext.getCurrent();

            // 默认租户的数据改为当前租户
            if (tenant != null && "default".equals(currentState[index])) {
                currentState[index] = tenant.getId();
                return true;
            }
        }
        return false;
    }

    private boolean needTenantRestriction(Restriction restriction, boolean isMultiTenancy, boolean isCombinedId) {
        return !iterateTenantRestriction(restriction, isCombinedId) && isMultiTenancy && TenantContext.getCurrent() != null;
    }

    private boolean iterateTenantRestriction(Restriction restriction, boolean isCombinedId) {
        if (restriction == null) {
            return false;
        }

        // okFlag marks a subtree that compares the tenant column. AND and OR combine their
        // children with OR, so OR(tenantId = t2, name = 'a') counts as already filtered.
        boolean okFlag = false;
        Object columnValue = restriction.getColumnValue();
        switch (restriction.getType()) {
            case EQ:
            case NEQ:
            case IN:
            case NIN:
                convertCombinedIdColumnName((BaseRestriction) restriction, isCombinedId);
                // The check runs after renaming, so both tenantId and combinedId.tenantId are
                // recognised.
                okFlag = "tenantId".equals(restriction.getColumnName()) || BaseCombinedIdEntity.COMBINED_TENANT_ID.equals(restriction.getColumnName());
                break;
            case OR:
            case AND:
                for (Restriction res : restriction.getChildRestrictions()) {
                    okFlag |= iterateTenantRestriction(res, isCombinedId);
                }
                break;
            case NOT:
                // NOT stores its inner restriction as the column value, and a tenant comparison
                // under NOT still counts as present.
                if (columnValue instanceof Restriction) {
                    okFlag = iterateTenantRestriction((Restriction) columnValue, isCombinedId);
                }
                break;
            case INQ:
            case NINQ:
                convertCombinedIdColumnName((BaseRestriction) restriction, isCombinedId);
                okFlag = "tenantId".equals(restriction.getColumnName()) || BaseCombinedIdEntity.COMBINED_TENANT_ID.equals(restriction.getColumnName());
                // The subquery is rebuilt rather than edited: its column is renamed for combined
                // keys, its restriction is cloned, and a tenant equality is ANDed in front when
                // needed. For example, with tenant t1, id IN (select id from X where a = 1)
                // becomes combinedId.id IN (select combinedId.id from X where combinedId.tenantId
                // = t1 and a = 1).
                if (columnValue instanceof SubQuery) {
                    SubQuery subQuery = (SubQuery) columnValue;

                    boolean isMultiTenancy = MultiTenantDataRecord.class.isAssignableFrom(subQuery.getEntityClass());
                    boolean isSubCombinedId = BaseCombinedIdEntity.class.isAssignableFrom(subQuery.getEntityClass());

                    DataColumn subDataColumn = subQuery.getColumn();
                    Restriction subRestriction = subQuery.getRestriction();

                    if (isSubCombinedId) {
                        subDataColumn = new DataColumn(convertCombinedIdColumnName(subDataColumn.getRawColumn()));
                    }

                    if (subRestriction != null) {
                        // The restriction is cloned first because the scan inside
                        // needTenantRestriction renames columns in whatever restriction it is
                        // given.
                        subRestriction = this.clone(subRestriction);
                    }
                    if (needTenantRestriction(subRestriction, isMultiTenancy, isSubCombinedId)) {
                        subRestriction = subRestriction == null ? tenantRestriction(isSubCombinedId)
                                : RestrictionFactory.and(tenantRestriction(isSubCombinedId), subRestriction);
                    }
                    ((CommonRestriction) restriction).setColumnValue(
                            new SubQuery(subDataColumn, subQuery.getEntityClass(), subRestriction));
                }
                break;
            default:
                break;
        }
        return okFlag;
    }

    private void convertCombinedIdColumnName(DataColumn[] dataColumnList, boolean isCombinedId) {
        if (ArrayUtils.isEmpty(dataColumnList) || !isCombinedId) {
            return;
        }

        // A slot is replaced only when the column comes back as a new object, and the caller's
        // array is edited in place.
        for (int i = 0, len = dataColumnList.length; i < len; i++) {
            Column converted = convertCombinedIdColumnName(dataColumnList[i].getRawColumn());
            if (converted != dataColumnList[i].getRawColumn()) {
                // 数据列转换
                dataColumnList[i] = new DataColumn(converted);
            }
        }
    }

    private void convertCombinedIdColumnName(List<SortItem> sortItemList, boolean isCombinedId) {
        if (!isCombinedId) {
            return;
        }
        for (SortItem sortItem : sortItemList) {
            sortItem.setColumn(convertCombinedIdColumnName(sortItem.getColumn()));
        }
    }

    private Column convertCombinedIdColumnName(Column column) {
        // 非普通列不转换
        if (!column.isType(PlainColumn.KEY)) {
            return column;
        }

        // 将id与tenantId转换为联合主键中的属性名
        switch (column.unWrapColumn(PlainColumn.KEY).getName()) {
            case "id":
                // The column is cloned before renaming so that a column object shared with the
                // caller keeps its name.
                Column newColumn = clone(column);
                newColumn.unWrapColumn(PlainColumn.KEY).setName(BaseCombinedIdEntity.COMBINED_ID);
                return newColumn;
            case "tenantId":
                newColumn = clone(column);
                newColumn.unWrapColumn(PlainColumn.KEY).setName(BaseCombinedIdEntity.COMBINED_TENANT_ID);
                return newColumn;
            default:
                return column;
        }
    }

    private void convertCombinedIdColumnName(BaseRestriction restriction, boolean isCombinedId) {
        if (!isCombinedId) {
            return;
        }
        switch (restriction.getColumnName()) {
            case "id":
                restriction.setColumnName(BaseCombinedIdEntity.COMBINED_ID);
                break;
            case "tenantId":
                restriction.setColumnName(BaseCombinedIdEntity.COMBINED_TENANT_ID);
                break;
            default:
                //do nothing
                break;
        }
    }

    private Restriction tenantRestriction(boolean isCombinedId) {
        // There is no null check here; both callers reach this only after needTenantRestriction
        // has seen a current tenant.
        String tenantId = TenantContext.getCurrent().getId();
        return isCombinedId ? RestrictionFactory.eq(BaseCombinedIdEntity.COMBINED_TENANT_ID, tenantId)
                : RestrictionFactory.eq("tenantId", tenantId);
    }

    /**
     * If cloning is unsupported the error is logged and the original is returned, so callers then
     * modify the source instead of a copy.
     */
    private <T extends FCloneable> T clone(T source) {
        try {
            return (T) source.clone();
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return source;
    }
}
