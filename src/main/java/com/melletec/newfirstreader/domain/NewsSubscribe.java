/*
 * Holds one news subscription as seven strings with plain getters and setters; only getRssDate
 * changes what it returns.
 */
package com.melletec.newfirstreader.domain;

/*
*
* 新闻订阅bean
*
* */
public class NewsSubscribe {

    private String clName;  //订阅名称
    private String clUrl;   //订阅地址
    private String id;
    private String rssColumnId;
    private String rssDate;
    private String rssReserve;

    private String userId;

    public String getClUrl() {
        return clUrl;
    }

    public void setClUrl(String clUrl) {
        this.clUrl = clUrl;
    }

    public String getClName() {
        return clName;
    }

    public void setClName(String clName) {
        this.clName = clName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRssColumnId() {
        return rssColumnId;
    }

    public void setRssColumnId(String rssColumnId) {
        this.rssColumnId = rssColumnId;
    }

    /**
     * Returns the stored text with every T replaced by a space, e.g. "yyyy-MM-ddTHH:mm:ss" becomes
     * "yyyy-MM-dd HH:mm:ss", and null stays null. The field keeps the raw text, so a value that is
     * set and then read back can differ.
     */
    public String getRssDate() {
        return (rssDate != null ? rssDate.replaceAll("T", " ") : rssDate);
    }

    public void setRssDate(String rssDate) {
        this.rssDate = rssDate;
    }

    public String getRssReserve() {
        return rssReserve;
    }

    public void setRssReserve(String rssReserve) {
        this.rssReserve = rssReserve;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
