package com.melletec.newfirstreader.domain;

/**
 * Paging of a list request: beginPage is the offset of the first item, endPage the page size
 * (getDefCount(), 10, unless set), contentId the id the list belongs to, ybPage the offset of the next
 * page.
 */
public class ContentPager {

	/**
	 * getDefCount keeps returning this constant even after setEndPage changes the page size.
	 */
	private static final int DEF_COUNT = 10; // 默认每页条数

	private String contentId; // 所属id
	private int beginPage; // 起始偏移
	private int endPage = DEF_COUNT; // 每页条数
	/**
	 * This is not derived from beginPage and endPage here; for example, a first page at offset 0
	 * with size 10 gives a next offset of 10.
	 */
	private int ybPage; // 下一页的起始偏移

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getBeginPage() {
		return beginPage;
	}

	public void setBeginPage(int beginPage) {
		this.beginPage = beginPage;
	}

	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public int getYbPage() {
		return ybPage;
	}

	public void setYbPage(int ybPage) {
		this.ybPage = ybPage;
	}

	public int getDefCount() {
		return DEF_COUNT;
	}
}
