/*
 * Robolectric tests for the book details screen, run against the test server. They are built from
 * public helpers that other tests reuse: book makes a Book whose cover URL is derived from its id,
 * open launches the screen with that book, login stores a local user and text reads a TextView.
 * The tests cover refreshing the details, downloading and reading, failed downloads, previews with
 * update prompts, and buying with and without a payment. After each test the server is reset, so
 * data one test writes, such as a purchase, does not carry into the next.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    /**
     * Only id, name, type and image are set here; the author, price, size and description come
     * from the server once the screen refreshes.
     */
    public static Book book(String id, String name, String type) {
        Book b = new Book();
        b.setBookId(id);
        b.setBookName(name);
        b.setType(type);
        // The cover URL embeds the id, so each book points at its own image.
        b.setBookImg("http://app.reader.example/ReaderService/img/book" + id + ".png");
        return b;
    }

    public static BookDetailsActivity open(Book book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("BOOK", book);
        // setup runs create, start and resume, so the returned activity is already showing and its
        // server requests are under way.
        return Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
    }

    public static void login() {
        DzbUser user = new DzbUser();
        user.setId("1");
        user.setNickname("读者");
        // User id 1 matches the userId in the server's buy requests used by the purchase tests.
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(RuntimeEnvironment.getApplication()), user);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs after each test; reading one byte makes sure the reset request has been answered before
     * the next test starts.
     */
    @After
    public void resetServer() throws Exception {
        try (InputStream in = new URL("http://app.reader.example/stub/reset").openStream()) {
            in.read();
        }
    }

    @Test
    public void detailsAreRefreshedFromTheServerWithDescriptionRelatedBooksAndTabs() {
        BookDetailsActivity a = open(book("202", "山河记", "bookType"));
        // The author is not in the Book passed in, so waiting for it shows that the server's
        // details have arrived.
        waitUntil(() -> text(a, R.id.tv_bookAuthor).equals("作者：周远"));
        assertTrue(text(a, R.id.tv_bookReaders).matches("阅读人数：\\d+人"));
        assertEquals("价格：￥2.50", text(a, R.id.tv_bookPrice));
        assertTrue(text(a, R.id.tv_bookSize).startsWith("大小："));
        // The container is visible for an unbought book; the buy test shows it hidden after a
        // purchase.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_container).getVisibility());

        // Related books arrive in a separate step, so this waits again, for the grid to hold its
        // one entry.
        waitUntil(() -> ((GridView) a.findViewById(R.id.gv_books)).getAdapter().getCount() == 1);
        assertEquals("作品类型：付费作品", text(a, R.id.tv_book_read_type));
        assertEquals("走过山河的游记。", text(a, R.id.tv_book_desc));
        // The indicator's first child is the row that holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.vp_book_desc_indicator)).getChildAt(0);
        assertEquals("详情", ((TextView) tabs.getChildAt(0)).getText().toString());

        a.findViewById(R.id.tv_book_more).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), more.getComponent().getClassName());
        // The list for more books is asked for type 12; the default of 0 makes a missing extra
        // fail.
        assertEquals(12, more.getIntExtra("BooksType", 0));
    }

    @Test
    public void downloadSavesTheTextAndTheBookThenTheButtonReads() throws Exception {
        BookDetailsActivity a = open(book("204", "春日短章", "bookType"));
        SubmitProcessButton download = a.findViewById(R.id.pb_book_Download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The read button showing marks the end of the download.
        waitUntil(() -> a.findViewById(R.id.pb_book_Read).getVisibility() == View.VISIBLE);

        // The text is saved under external storage in a folder named after the book id, with the
        // book name as the file name.
        File txt = new File(Environment.getExternalStorageDirectory(), "MelleTec/YsReader/book/204/春日短章.txt");
        assertTrue(new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).startsWith("第一章 雨\n"));
        // The saved Book records where its text was written.
        Book saved = DzbDbHelper.getBooksDb(a).findById(Book.class, "204");
        assertEquals(txt.getPath(), saved.getTxtPath());
        assertEquals(View.GONE, download.getVisibility());

        a.findViewById(R.id.pb_book_Read).performClick();
        assertEquals("com.melletec.newfirstreader.book.ViewBookActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedBookOrMagazineDownloadLeavesItsButtonForARetry() {
        // One book and one magazine, each with an id whose download fails.
        for (Book b : new Book[]{book("299", "远方", "bookType"), book("298", "旧刊", "newsType")}) {
            SubmitProcessButton download = open(b).findViewById(R.id.pb_book_Download);
            download.performClick();
            // A progress of -1 is the button's error state, and the button must stay enabled so
            // the user can tap again.
            waitUntil(() -> download.getProgress() == -1);
            assertTrue(download.isEnabled());
        }
    }

    @Test
    public void previewDownloadsTheTrialAndANewerServerVersionAsksForUpdate() throws Exception {
        BookDetailsActivity a = open(book("202", "山河记", "bookType"));
        SubmitProcessButton preview = a.findViewById(R.id.pb_book_preview);
        preview.performClick();
        // A progress of 100 marks the finished preview download.
        waitUntil(() -> preview.getProgress() == 100);
        File txt = new File(Environment.getExternalStorageDirectory(), "MelleTec/YsReader/book/202/山河记.txt");
        // The trial text is written to the same per-book path the full download uses.
        assertEquals("第一章 出发\n背包里只有一本地图。\n", new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8));

        Book old = DzbDbHelper.getBooksDb(a).findById(Book.class, "202");
        // Setting the stored version to 1, below the server's, makes the next details screen offer
        // an update on the preview button.
        old.setVersion(1);
        DzbDbHelper.getBooksDb(a).saveOrUpdate(old);
        BookDetailsActivity again = open(book("202", "山河记", "bookType"));
        waitUntil(() -> text(again, R.id.pb_book_preview).equals("立即更新"));
    }

    @Test
    public void buyingNeedsALoginAndAPaymentTheServerConfirms() throws Exception {
        BookDetailsActivity a = open(book("202", "山河记", "bookType"));
        a.findViewById(R.id.pb_book_buy).performClick();
        // Without a stored user, the purchase stops at a toast.
        assertEquals("请先登录后再购买", ShadowToast.getTextOfLatestToast());

        login();
        a.findViewById(R.id.pb_book_buy).performClick();
        // The payment page starts only after a server round trip, so the test polls for it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BookWebView4PayActivity.class.getName(), pay.getComponent().getClassName());

        // The result code is canceled both times. Whether the purchase fails or succeeds follows
        // from what the server has recorded.
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        waitUntil(() -> "购买失败".equals(ShadowToast.getTextOfLatestToast()));

        // Records the purchase of book 202 for user 1 on the server, so the same canceled result
        // now reports success.
        try (InputStream in = new URL("http://app.reader.example/stub/buy?bookId=202&userId=1").openStream()) {
            in.read();
        }
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
        waitUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a purchase, the download button shows and the container hides.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_book_Download).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_container).getVisibility());
    }

    @Test
    public void buyingABookTheServerHasAsBoughtSaysSoWithoutThePaymentPage() {
        BookDetailsActivity a = open(book("202", "山河记", "bookType"));
        // Marks the book as bought on the server before the tap, so the screen stops after its
        // check.
        TestSupport.stub("buy?bookId=202&userId=1");
        login();
        a.findViewById(R.id.pb_book_buy).performClick();
        waitUntil(() -> "已经购买过本书".equals(ShadowToast.getTextOfLatestToast()));
        // No payment page was requested.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
