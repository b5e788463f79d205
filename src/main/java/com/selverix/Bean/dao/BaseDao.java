/*
 * Wraps the shared xUtils DbManager in generic save, query and delete calls for one entity type T.
 * Each method catches DbException, prints its stack trace and carries on, so failures show only as
 * null results or no change.
 */
package com.selverix.Bean.dao;

import com.selverix.Utils.EmptyUtils;
import com.selverix.Utils.MyApp;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class BaseDao<T> {

    /**
     * Taken from the MyApp singleton when each BaseDao is built, so MyApp must be set up first.
     */
    DbManager manager = MyApp.getInstance().getDbManager();

    public void save(T bean) {
        try {
            manager.saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public T get(Class<T> tClass, WhereBuilder builder) {
        try {
            List<T> list = manager.selector(tClass).where(builder).findAll();
            if (!EmptyUtils.isEmpty(list)) {
                // Returns just the first match, in whatever order the query yields.
                return list.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<T> getList(Class<T> tClass) {
        try {
            return manager.findAll(tClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteAll(Class<T> tClass) {
        try {
            manager.delete(tClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
