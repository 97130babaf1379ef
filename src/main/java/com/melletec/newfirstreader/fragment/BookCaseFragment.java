/*
 * Shows the user's saved books as a grid loaded from the books database, opening a book in the
 * reader on tap and deleting it from the grid, the database and disk on request. The fragment and
 * its inner swipe adapter share one book list and the isOpen flag. The action bar button flips
 * isOpen and refreshes the grid, and each cell binding then opens or closes its swipe layer to
 * show the delete area. Tapping that area removes the book from the shared list, calls
 * doDeleteBook and refreshes.
 */
package com.melletec.newfirstreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.book.ViewBookActivity;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.holder.ActionBar4BookCaseHolder;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读界面－书架
 *
 */
public class BookCaseFragment extends Fragment {

    /**
     * Backing list for the grid, passed by reference to the adapter, so removals there keep item
     * click positions aligned with what is drawn.
     */
    private List<Book> bookList = new ArrayList<>();
    private GridViewAdapter adapter;
    @ViewInject(R.id.mActionBar)
    private View mActionBar;
    /**
     * Created in initActionBar, which must run after ViewUtils.inject because it wraps the
     * injected mActionBar view.
     */
    private ActionBar4BookCaseHolder actionBar4BookCaseHolder;
    public boolean isOpen = false; // 是否处于编辑状态（展开删除按钮）
    @ViewInject(R.id.gv_books)
    private GridView gv_books;
     private File mBookDir;//电子书的保存目录
    private File mMagazineDir;//杂志的保存目录

    /**
     * 创建书架Fragment的实例。
     *
     * @return A new instance of BookCaseFragment.
     */
    public static BookCaseFragment newInstance() {
        return new BookCaseFragment();
    }

    public BookCaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookcase_gridview, container, false);
        // Fills the @ViewInject fields; gv_books and mActionBar stay null until this runs.
        ViewUtils.inject(this, view);

        // The adapter must exist before initLoadBooks, which calls adapter.notifyDataSetChanged.
        adapter = new GridViewAdapter(bookList);
        // Multiple mode lets every cell's swipe layer stay open at once, which the edit toggle
        // needs when fillValues opens them all.
        adapter.setMode(Attributes.Mode.Multiple);
        gv_books.setAdapter(adapter);

        gv_books.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes bookList directly, which holds because the adapter draws from
                // this same list.
                Book book = bookList.get(position);
                openBook(book);
            }
        });

        initLoadBooks();

        initActionBar();
        return view;
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        actionBar4BookCaseHolder = new ActionBar4BookCaseHolder(getActivity(), mActionBar);
        actionBar4BookCaseHolder.getmActionBar_Title().setText("我的书架");
        actionBar4BookCaseHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        actionBar4BookCaseHolder.getmActionBar_rightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and button label change here; the swipe layers follow on the next
                // bind triggered by the refresh below.
                if (isOpen) {
                    actionBar4BookCaseHolder.getmActionBar_rightBtn().setText("编辑");
                    isOpen = false;
                } else {
                    actionBar4BookCaseHolder.getmActionBar_rightBtn().setText("取消");
                    isOpen = true;
                }
                adapter.notifyDataSetChanged();//刷新展示
            }
        });
    }


    // 从数据库加载数据
    private void initLoadBooks() {
        // Reads every stored Book row; a DbException is only printed, leaving the grid as it was.
        DbUtils dbUtils = DzbDbHelper.getBooksDb(getActivity());
        try {
            List<Book> books = dbUtils.findAll(Book.class);
            // An empty or null result leaves the list and grid unchanged; otherwise the list is
            // refilled, so a recreated view shows each book once.
            if (books != null && books.size() > 0) {
                bookList.clear();
                bookList.addAll(books);
                adapter.notifyDataSetChanged();
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开书籍  1、对书籍进行校验  2、跳转到ViewBookActivity，进行阅读
     */
    private void openBook(Book mBook) {

        // A book with no text path cannot be opened, so the user gets a toast and no activity
        // starts.
        if (mBook == null || TextUtils.isEmpty(mBook.getTxtPath())) {
            Toast.makeText(getActivity(), "下载的文件无效", Toast.LENGTH_SHORT).show();
            return;
        }
        File mFile = new File(mBook.getTxtPath());
        if (!mFile.exists()) {
            Toast.makeText(getActivity(), "文件路径无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 开启阅读界面
        Intent intent = new Intent(getActivity(), ViewBookActivity.class);
        // The whole Book is passed as an extra under the key "BOOK", which the reader activity
        // reads.
        intent.putExtra("BOOK", mBook);
        startActivity(intent);
    }

    class GridViewAdapter extends BaseSwipeAdapter {

        private List<Book> books = new ArrayList<>();

        public GridViewAdapter(List<Book> books) {
            // Keeps the caller's list instead of the empty initial one, so both classes see the
            // same removals.
            this.books = books;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe adapter which child in each cell is the SwipeLayout it manages.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Runs only when a cell view is created; per-position data is set later in fillValues.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookcase_grid_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);


            // Each time a cell's swipe layer finishes opening, by a swipe or by the edit toggle,
            // the trash icon plays a shake-and-rotate animation.
            holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    AnimaUtils.doShake4Rotate(getActivity(), holder.trash);


                }
            });
            // The holder is kept in the tag so fillValues can reach the injected views without
            // looking them up again.
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void fillValues(final int position, View convertView) {

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final Book book = books.get(position);

            ImageLoaderUtils.displayImg4Book(getActivity(), holder.iv_bookImg, book.getBookImg());
            holder.tv_bookName.setText(book.getBookName());
            holder.tv_bookAuthor.setText(book.getAuthor());
            holder.tv_readPosition.setText("上次看到：");
            holder.tv_readPosition.setVisibility(View.GONE);


            // Finds the same view as holder.swipeLayout, through the id given by
            // getSwipeLayoutResourceId.
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));

            // Called on every bind, so after the action bar toggle refreshes the grid every
            // visible cell matches isOpen, animated.
            if(isOpen){
                swipeLayout.open(true);
            }else{
                swipeLayout.close(true);
            }

            // The listener is replaced on each bind, so the captured position and book are always
            // the latest ones for this cell.
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing from the shared list first makes the refresh drop the cell: with
                    // three books, deleting position 1 leaves two, and the book that was at 2
                    // rebinds at 1 with a new listener.
                    books.remove(position);
                    // 1、从数据库进行删除
                    doDeleteBook(book);
                    // 2、移除展示
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift after a deletion.
            return position;
        }

        /**
         * Holds one cell's injected views; the trash icon sits inside the back layout that the
         * swipe reveals.
         */
        class ViewHolder {

            @ViewInject(R.id.iv_bookImg)
            ImageView iv_bookImg;
            @ViewInject(R.id.tv_bookName)
            TextView tv_bookName;
            @ViewInject(R.id.tv_bookAuthor)
            TextView tv_bookAuthor;
            @ViewInject(R.id.tv_readPosition)
            TextView tv_readPosition;

            @ViewInject(R.id.swipe)
            SwipeLayout swipeLayout;

            @ViewInject(R.id.back)
            LinearLayout linearLayout;
            @ViewInject(R.id.trash)
            ImageView trash;
        }
    }


    /**
     * 在电子书架中，删除电子书，包括磁盘的电子书+数据库中保存的电子书书本信息
     *
     */
    private void doDeleteBook(Book mBook) {

        DbUtils dbUtils = DzbDbHelper.getBooksDb(getActivity());
        try {
            // The database row is deleted first, so the record is gone even when the path checks
            // below fail and a toast is shown.
            dbUtils.delete(mBook);
            System.out.println("删除电子书：从数据库中删除");

            // An empty text path leaves nothing on disk to remove, so the user is told the file is
            // invalid.
            if (mBook == null || TextUtils.isEmpty(mBook.getTxtPath())) {
                Toast.makeText(getActivity(), "下载的文件无效", Toast.LENGTH_SHORT).show();
                return;
            }

            File mFile = new File(mBook.getTxtPath());

            // An existing file is deleted without checking the result; a missing one is only
            // logged and reported by toast, since the row is already deleted.
            if (mFile.exists()) {//存在则删除
                mFile.delete();
                System.out.println("删除电子书：" + mFile.getAbsolutePath() + ",存在，已经成功删除");
            } else {//不存在，不用删除
                System.out.println("删除电子书：" + mFile.getAbsolutePath() + ",不存在，不用删除");
                Toast.makeText(getActivity(), "文件路径无效", Toast.LENGTH_SHORT).show();
                return;
            }


        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
