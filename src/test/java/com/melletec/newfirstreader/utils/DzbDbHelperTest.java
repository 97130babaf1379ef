/*
 * Checks two DzbDbHelper behaviours. Opening the books database must upgrade a version 1 file to
 * version 2 and keep its rows. isLogin must prefer the user in the user database over the copy in
 * SharedPreferences, and give null when neither exists.
 */
package com.melletec.newfirstreader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.DzbUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DzbDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void upgradingBookDbToVersion2KeepsTheStoredBooks() throws Exception {
        Book book = new Book();
        book.setBookId("201");
        book.setBookName("小城故事");
        book.setTxtPath("/sdcard/MelleTec/YsReader/book/201/小城故事.txt");
        // Writes a version 1 BookDb.db with one book straight through xUtils, as an older install
        // would have it.
        DbUtils.create(context, "BookDb.db", 1, null).save(book);

        DbUtils db = DzbDbHelper.getBooksDb(context);

        // Reopening the same file with plain SQLite reads its stored version, which must now be 2.
        assertEquals(2, context.openOrCreateDatabase("BookDb.db", Context.MODE_PRIVATE, null).getVersion());
        assertEquals("小城故事", db.findById(Book.class, "201").getBookName());
        // Exactly one row, so the upgrade neither dropped nor duplicated the book.
        assertEquals(1, db.findAll(Book.class).size());
    }

    @Test
    public void theLoggedInUserIsTheStoredOneElseTheSharedPreferencesCopy() {
        // In a fresh sandbox neither store holds a user.
        assertNull(DzbDbHelper.isLogin(context));

        DzbUser spUser = new DzbUser();
        spUser.setId("7");
        SPUtil.saveUser(context, spUser);
        assertEquals("7", DzbDbHelper.isLogin(context).getId());

        DzbUser dbUser = new DzbUser();
        dbUser.setId("1");
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(context), dbUser);
        // The same user is replaced twice; isLogin must still return it, and its id 1 wins over
        // the preferences copy's id 7.
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(context), dbUser);
        assertEquals("1", DzbDbHelper.isLogin(context).getId());
    }
}
