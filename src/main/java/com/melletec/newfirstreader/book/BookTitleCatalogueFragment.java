/*
 * Shows the table of contents of a book or magazine in a RecyclerView inside ViewBookActivity.
 * newInstance stores the Book in the arguments, onCreate reads it back, and onCreateView binds the
 * views and calls initContent, which picks one of two adapters by the book's type. Both adapters
 * read their chapter list from the host activity every time they count or bind rows, so doReFresh
 * only has to notify the adapter after the activity's list changes. Tapping a row asks the
 * activity to show that chapter, and the "go read" view hides this fragment and shows the
 * activity's action bar again.
 */
package com.melletec.newfirstreader.book;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.MagazineChapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BookTitleCatalogueFragment extends Fragment {

	/**
	 * Read from the arguments in onCreate, and stays null when the fragment has no arguments.
	 */
	private Book mBook;
	/**
	 * Set once in initContent; doReFresh depends on it being set, so it must not run before
	 * onCreateView.
	 */
	private RecyclerView.Adapter<RecyclerView.ViewHolder> titleCatalogueAdapter;
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.tv_book_Name)
    private TextView tv_book_Name;
	@ViewInject(R.id.tv_goRead)
	private TextView tv_goRead;
	/**
	 * Set in onAttach and cleared in onDetach; the adapters and click handlers read chapter lists
	 * through it, so they only work while the fragment is attached.
	 */
	private ViewBookActivity viewBookActivity;
	public BookTitleCatalogueFragment() {
	}
	
	/**
	 * The book goes into the arguments Bundle under "BOOK", the same key onCreate reads, so a
	 * fragment the system recreates still gets its book.
	 */
	public static BookTitleCatalogueFragment newInstance(Book book){
		BookTitleCatalogueFragment fragment= new BookTitleCatalogueFragment();
		Bundle args = new Bundle();
		args.putParcelable("BOOK", book);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any other host activity makes this cast throw a ClassCastException.
		viewBookActivity = activity !=null? (ViewBookActivity)activity:null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		viewBookActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mBook = getArguments().getParcelable("BOOK");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_title_catalogue,container, false);
		// Fills the @ViewInject fields from the inflated view; the listener below and initContent
		// use those fields, so this call must come first.
		ViewUtils.inject(this, view);
		tv_goRead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides rather than removes, so the fragment and its list stay in the manager and
				// can be shown again with the same slide animations.
				getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.sliding_right_in, R.anim.sliding_right_out).hide(BookTitleCatalogueFragment.this).commit();
				viewBookActivity.mActionBar.setVisibility(View.VISIBLE);
			}
		});
		initContent();
		return view;
	}

	private void initContent() {
		if (mBook!=null) {
			tv_book_Name.setText(mBook.getBookName());
		}
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(llm);  
		mRecyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());  //设置item默认动画
		mRecyclerView.setHasFixedSize(false);
		// Only the type "bookType" gets the chapter-based adapter; every other type, null
		// included, gets the magazine adapter, and calling equals on the literal means a null type
		// throws no exception here.
		if("bookType".equals(mBook.getType())){
			titleCatalogueAdapter = new TitleCatalogueAdapter();
		}else{
			titleCatalogueAdapter = new TitleCatalogueAdapter4Magazine();
		}
		mRecyclerView.setAdapter(titleCatalogueAdapter);  
	}
	
	/**
	 * Rows come from the activity's book chapter list, and a tap passes the chapter object itself
	 * to the activity.
	 */
	class TitleCatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener{

		/**
		 * The two values are only compared with each other, to choose between the free and vip row
		 * layouts.
		 */
		public final int TYPE_0 = 1000;
		public final int TYPE_1 = TYPE_0 + 2;
		@Override
		public int getItemViewType(int position) {
			// For a book with charge 1.5, positions 0 to 5 get TYPE_0 and position 6 onward get
			// TYPE_1; with charge 0 every row is TYPE_0.
			if(mBook.getCharge()!=0.00f && position > 5){
				return TYPE_1;
			}else{
				return TYPE_0;
			}				
		}

		@Override
		public void onItemClick(ViewGroup parent, View view, int position,long id) {

		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			// Only the two types that getItemViewType returns are handled here.
			RecyclerView.ViewHolder holder = null;
			View  v;
				switch (viewtype) {
				case TYPE_0:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_title_catalogue_free,parent, false);
					holder = new ItemHoler(v);
					break;
				case TYPE_1:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_title_catalogue_vip,parent, false);
					holder = new ItemHoler(v);
					break;	
				}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
			// Both types bind the same title, so only the inflated layout differs between them.
			int type = getItemViewType(position);
			List<Chapter> chapterList = null;
			switch (type) {
			case TYPE_0:
			case TYPE_1:
				chapterList = viewBookActivity.getBookChapterList();
				ItemHoler itemHoler = (ItemHoler) holder;
				itemHoler.tv_book_title.setText(chapterList.get(position).getTitle());
				break;
			}
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return viewBookActivity.getBookChapterList() == null ? 0 : viewBookActivity.getBookChapterList().size();
		}
		
		/**
		 * 列表内容的布局和适配
		 */
		class ItemHoler extends RecyclerView.ViewHolder {

			@ViewInject(R.id.tv_book_title)
			private TextView tv_book_title;

			public ItemHoler(View view) {
				super(view);
				ViewUtils.inject(this, view);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read when the click happens, so it matches the row's
						// current place in the same list the adapter binds from.
						int position = getPosition();
						List<Chapter> chapterList = viewBookActivity.getBookChapterList();
						viewBookActivity.refreshPager(chapterList.get(position));
					}
				});
			}
		}

		// 底部列表，
		class LoaderHolder extends RecyclerView.ViewHolder {
			/**
			 * A tap on this holder calls doLoadingList(false).
			 */
			public LoaderHolder(View view) {
				super(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doLoadingList(false);
					}
				});
			}
		}
	}
	
	
	/**
	 * 杂志目录 adapter
	 */
class TitleCatalogueAdapter4Magazine extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener{

		/**
		 * Same row types and layouts as TitleCatalogueAdapter, but the rows come from the
		 * activity's magazine chapter list.
		 */
		public final int TYPE_0 = 1000;
		public final int TYPE_1  = TYPE_0 + 2;
		@Override
		public int getItemViewType(int position) {
			if(mBook.getCharge()!=0.00f && position > 5){
				return TYPE_1;
			}else{
				return TYPE_0;
			}				
		}

		@Override
		public void onItemClick(ViewGroup parent, View view, int position,long id) {

		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			RecyclerView.ViewHolder holder = null;
			View  v;
				switch (viewtype) {
				case TYPE_0:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_title_catalogue_free,parent, false);
					holder = new ItemHoler(v);
					break;
				case TYPE_1:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_title_catalogue_vip,parent, false);
					holder = new ItemHoler(v);
					break;	
				}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
			int type = getItemViewType(position);
			List<MagazineChapter> chapterList = null;
			switch (type) {
			case TYPE_0:
			case TYPE_1:
				chapterList = viewBookActivity.getMagazineChapterList();
				ItemHoler itemHoler = (ItemHoler) holder;
				itemHoler.tv_book_title.setText(chapterList.get(position).getTitle());
				break;
			}
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return viewBookActivity.getMagazineChapterList() == null ? 0 : viewBookActivity.getMagazineChapterList().size();
		}
		
		/**
		 * 列表内容的布局和适配
		 */
		class ItemHoler extends RecyclerView.ViewHolder {

			@ViewInject(R.id.tv_book_title)
			private TextView tv_book_title;

			public ItemHoler(View view) {
				super(view);
				ViewUtils.inject(this, view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = getPosition();
						// Unlike the book adapter, this passes the row index rather than a chapter
						// object to refreshPager.
						viewBookActivity.refreshPager(position);
					}
				});
			}
		}

		// 底部列表，
		class LoaderHolder extends RecyclerView.ViewHolder {
			/**
			 * A tap on this holder calls doLoadingList(false).
			 */
			public LoaderHolder(View view) {
				super(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						doLoadingList(false);
					}
				});
			}
		}
	}


	/**
	 * The adapter re-reads the chapter list from the activity, so calling this after the activity
	 * updates its list redraws the catalogue.
	 */
	public void doReFresh() {
		titleCatalogueAdapter.notifyDataSetChanged();
	}
	
	private void doLoadingList(boolean b) {
		
	}

	/**
	 * Both adapters implement this, but row taps are handled by the click listeners set on each
	 * holder's view.
	 */
	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, long id);
	}
}
