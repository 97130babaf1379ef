/*
 * Opens the two xUtils SQLite databases the reader uses, one for the logged-in user and one for
 * books, and wraps save, replace and lookup calls so that a DbException is printed and swallowed
 * instead of thrown. The get methods create a DbUtils handle on each call, and the other methods
 * take such a handle or a Context. replaceUser keeps the user table to one row by clearing it
 * before saving, and isLogin reads that row back.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;

import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.DzbUser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DzbDbHelper {

    public static DbUtils getDzbUserDb(Context context){
        return DbUtils.create(context, "DzbUser.db");
    }

    public static DbUtils getBooksDb(Context context) {
        // The books database is at schema version 2. On the upgrade to 2, every Book row is read
        // into memory, the table is dropped and the rows are saved again, so the table is rebuilt
        // from the current Book class. If a step throws, the exception is printed and the upgrade
        // returns without rethrowing.
        DbUtils dbUtils = DbUtils.create(context, "BookDb.db", 2, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                // 升级到第2个版本时重建Book表并保留原有数据
                if (newVersion == 2) {
                    try {
                        List<Book> list = dbUtils.findAll(Book.class);
                        dbUtils.dropTable(Book.class);
                        dbUtils.saveAll(list);
                    } catch (DbException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        dbUtils.configDebug(true);
        return dbUtils;
    }

    /**
     * Returns false only when saveOrUpdate throws; saveOrUpdate inserts a new book or updates an
     * existing one.
     */
    public static boolean saveBook(DbUtils dbUtils,Book book){
        boolean flag = true;
        try {
            dbUtils.saveOrUpdate(book);
        } catch (DbException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }
    public static DbUtils removeAllUser(DbUtils dbUtils){
        try {
            dbUtils.deleteAll(DzbUser.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dbUtils;
    }

    public static void replaceUser(DbUtils dbUtils,DzbUser user){

        removeAllUser(dbUtils);
        try {
            dbUtils.save(user);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first stored user, or the SPUtil copy when the table is empty; if the query
     * throws, SPUtil is not consulted and null is returned.
     */
    public static DzbUser isLogin(Context context) {
        DzbUser user = null;
        try {
            user = DzbDbHelper.getDzbUserDb(context).findFirst(DzbUser.class);
            if(user==null){
                user = SPUtil.getUser(context);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }
}
