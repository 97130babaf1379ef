/*
 * Holds one news item as 44 fields of text, ids, counters and attached-file data, read and written
 * through plain getters and setters. Three date getters rewrite the stored text each time they are
 * read, while the field itself keeps its raw form. Identity rests on contId alone, through equals
 * and hashCode. The item crosses Android component boundaries as a Parcelable. writeToParcel
 * writes every field in a fixed sequence, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence, so the two lists must always change together.
 */
package com.melletec.newfirstreader.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsContent implements Parcelable{
    private String bigTypeId; // 内容大类
    private String colId; // 栏目id
    private String contContent;   // 内容内容
    /**
     * This count is separate from comCount below. Each is parcelled on its own, and nothing here
     * keeps the two in step.
     */
    private int contCount; // 评论内容条数
    /**
     * contId is the key used by equals and hashCode; contentId further down plays no part in
     * identity.
     */
    private String contId; // 内容id
    private String contMark; // 内容标识
    /**
     * The listed codes are not checked here; any int can be stored and parcelled.
     */
    private int contStatus; // 内容状态 0待审核、2已发布、3转发、4转采、5转审核
    private String contTitle;// 内容标题
    private String createDate;  // 创建日期
    private String creater;   // 创建者
    private String createrId;   // 创建者id
    private String forwardAuthor;   // 转发作者
    private String forwardName;    // 转发栏目名称
    private String forwardSubject;    // 转发标题
    private String forwardUrl;    // 转发地址
    private int hits; // 点击数
    private int isForward; // 是否转发 0(暂无数据)未转、1已转
    private String publishDate;    // 发布日期
    private String publisher;    // 发布者
    private String publisherId;    // 发布者id
    private String publisherMark;    // 发布标识
    private String tagInfo;    // 标签信息
    private String typeId;    // 内容文件
    private String updateDate;    // 修改日期
    private String contentId;//新闻id
    private String guId;//订阅返回id
    private String fileDate;//文件日期
    private String fileInterimName;//文件别名
    private int isRm;//是否标头条 0否 1是
    private String groupTitle;//标题组图
    private String groupTjTitle;//推荐标题组图
    /**
     * The file fields from here on are carried through getters, setters and the parcel without any
     * processing.
     */
    private String fileMark;
    private String fileName;
    private String filePath;
    private String filePicHigh;
    private String filePicWide;
    private String fileSize;
    private int fileStatus;
    private String fileSubject;
    private String fileType;

    /**
     * This field is a String, not an int like the status fields above, so compare it with string
     * values such as "2" and not the number 2.
     */
    private String dateStatus; // 日期的状态 1.历史2.今日 3.昨日
    private int comCount; // 评论内容数
    private String imgUrl;
    private String clName;

    /**
     * Prints every field except groupTitle and groupTjTitle. isRm appears inside quotes even
     * though it is an int, e.g. isRm='1'. The full contContent is included, so the output can be
     * long.
     */
    @Override
    public String toString() {
        return "NewsContent{" +
                "bigTypeId='" + bigTypeId + '\'' +
                ", colId='" + colId + '\'' +
                ", contContent='" + contContent + '\'' +
                ", contCount=" + contCount +
                ", contId='" + contId + '\'' +
                ", contMark='" + contMark + '\'' +
                ", contStatus=" + contStatus +
                ", contTitle='" + contTitle + '\'' +
                ", createDate='" + createDate + '\'' +
                ", creater='" + creater + '\'' +
                ", createrId='" + createrId + '\'' +
                ", forwardAuthor='" + forwardAuthor + '\'' +
                ", forwardName='" + forwardName + '\'' +
                ", forwardSubject='" + forwardSubject + '\'' +
                ", forwardUrl='" + forwardUrl + '\'' +
                ", hits=" + hits +
                ", isForward=" + isForward +
                ", publishDate='" + publishDate + '\'' +
                ", publisher='" + publisher + '\'' +
                ", publisherId='" + publisherId + '\'' +
                ", publisherMark='" + publisherMark + '\'' +
                ", tagInfo='" + tagInfo + '\'' +
                ", typeId='" + typeId + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", contentId='" + contentId + '\'' +
                ", guId='" + guId + '\'' +
                ", fileDate='" + fileDate + '\'' +
                ", fileInterimName='" + fileInterimName + '\'' +
                ", fileMark='" + fileMark + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", filePicHigh='" + filePicHigh + '\'' +
                ", filePicWide='" + filePicWide + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", fileStatus=" + fileStatus +
                ", fileSubject='" + fileSubject + '\'' +
                ", fileType='" + fileType + '\'' +
                ", dateStatus='" + dateStatus + '\'' +
                ", comCount=" + comCount +
                ", imgUrl='" + imgUrl + '\'' +
                ", clName='" + clName + '\'' +
                ", isRm='" + isRm + '\'' +
                '}';
    }

    public String getClName() {
        return clName;
    }

    public void setClName(String clName) {
        this.clName = clName;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getGuId() {
        return guId;
    }

    public void setGuId(String guId) {
        this.guId = guId;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public String getFileInterimName() {
        return fileInterimName;
    }

    public void setFileInterimName(String fileInterimName) {
        this.fileInterimName = fileInterimName;
    }

    public int getIsRm() {
        return isRm;
    }

    public void setIsRm(int isRm) {
        this.isRm = isRm;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getGroupTjTitle() {
        return groupTjTitle;
    }

    public void setGroupTjTitle(String groupTjTitle) {
        this.groupTjTitle = groupTjTitle;
    }

    public String getFileMark() {
        return fileMark;
    }

    public void setFileMark(String fileMark) {
        this.fileMark = fileMark;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePicHigh() {
        return filePicHigh;
    }

    public void setFilePicHigh(String filePicHigh) {
        this.filePicHigh = filePicHigh;
    }

    public String getFilePicWide() {
        return filePicWide;
    }

    public void setFilePicWide(String filePicWide) {
        this.filePicWide = filePicWide;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getFileSubject() {
        return fileSubject;
    }

    public void setFileSubject(String fileSubject) {
        this.fileSubject = fileSubject;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getDateStatus() {
        return dateStatus;
    }

    public void setDateStatus(String dateStatus) {
        this.dateStatus = dateStatus;
    }

    public int getComCount() {
        return comCount;
    }

    public void setComCount(int comCount) {
        this.comCount = comCount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getContContent() {
        return contContent;
    }

    public void setContContent(String contContent) {
        this.contContent = contContent;
    }

    public int getContCount() {
        return contCount;
    }

    public void setContCount(int contCount) {
        this.contCount = contCount;
    }

    public String getContId() {
        return contId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    public String getContMark() {
        return contMark;
    }

    public void setContMark(String contMark) {
        this.contMark = contMark;
    }

    public int getContStatus() {
        return contStatus;
    }

    public void setContStatus(int contStatus) {
        this.contStatus = contStatus;
    }

    public String getContTitle() {
        return contTitle;
    }

    public void setContTitle(String contTitle) {
        this.contTitle = contTitle;
    }

    /**
     * Returns the stored text with every "T" changed to a space, so "yyyy-MM-ddTHH:mm:ss" becomes
     * "yyyy-MM-dd HH:mm:ss". replaceAll takes a regex, but T has no special meaning in one, so it
     * matches the letter itself, and every T is replaced, not only the first. A null field returns
     * null. The field is never changed, so writeToParcel and toString still see the raw value.
     */
    public String getCreateDate() {
        return (createDate != null ? createDate.replaceAll("T", " ") : createDate);
    }

    /**
     * Stores the value unchanged. The T rewrite happens only in the getter, so a value read back
     * after being set can differ from what was set.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getForwardAuthor() {
        return forwardAuthor;
    }

    public void setForwardAuthor(String forwardAuthor) {
        this.forwardAuthor = forwardAuthor;
    }

    public String getForwardName() {
        return forwardName;
    }

    public void setForwardName(String forwardName) {
        this.forwardName = forwardName;
    }

    public String getForwardSubject() {
        return forwardSubject;
    }

    public void setForwardSubject(String forwardSubject) {
        this.forwardSubject = forwardSubject;
    }

    public String getForwardUrl() {
        return forwardUrl;
    }

    public void setForwardUrl(String forwardUrl) {
        this.forwardUrl = forwardUrl;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getIsForward() {
        return isForward;
    }

    public void setIsForward(int isForward) {
        this.isForward = isForward;
    }

    /**
     * Same rewrite as getCreateDate: each T becomes a space, and null passes through.
     */
    public String getPublishDate() {
        return (publishDate != null ? publishDate.replaceAll("T", " ") : publishDate);
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherMark() {
        return publisherMark;
    }

    public void setPublisherMark(String publisherMark) {
        this.publisherMark = publisherMark;
    }

    public String getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(String tagInfo) {
        this.tagInfo = tagInfo;
    }

    public String getBigTypeId() {
        return bigTypeId;
    }

    public void setBigTypeId(String bigTypeId) {
        this.bigTypeId = bigTypeId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Same rewrite as getCreateDate: each T becomes a space, and null passes through.
     */
    public String getUpdateDate() {
        return (updateDate!=null?updateDate.replaceAll("T", " "):updateDate);
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Hashes contId only, to match equals. Two items with the same contId share a hash whatever
     * their other fields hold, and a null contId hashes to 0. Changing contId while the object
     * sits in a HashSet, or serves as a HashMap key, leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        return contId == null ? 0 : contId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if(o instanceof NewsContent){
            NewsContent other = (NewsContent)o;
            // The ternary keeps a null contId from throwing: null equals only null.
            isEquals = contId == null ? other.contId == null : contId.equals(other.contId);
        }
        return isEquals;
    }

    /**
     * Returns 0 because the parcel carries only strings and ints, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 44 fields as 37 strings and 7 ints, in an order that differs from the declaration
     * order: isRm and the two group titles come last. A Parcel stores values without names, so the
     * private constructor must read the same types in the same sequence. Swapping two lines there,
     * or adding a field on one side only, shifts every later value. Dates are written raw, with
     * any T still present.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString and readString carry null through.
        dest.writeString(bigTypeId);
        dest.writeString(colId);
        dest.writeString(contContent);
        dest.writeInt(contCount);
        dest.writeString(contId);
        dest.writeString(contMark);
        dest.writeInt(contStatus);
        dest.writeString(contTitle);
        dest.writeString(createDate);
        dest.writeString(creater);
        dest.writeString(createrId);
        dest.writeString(forwardAuthor);
        dest.writeString(forwardName);
        dest.writeString(forwardSubject);
        dest.writeString(forwardUrl);
        dest.writeInt(hits);
        dest.writeInt(isForward);
        dest.writeString(publishDate);
        dest.writeString(publisher);
        dest.writeString(publisherId);
        dest.writeString(publisherMark);
        dest.writeString(tagInfo);
        dest.writeString(typeId);
        dest.writeString(updateDate);
        dest.writeString(contentId);
        dest.writeString(guId);
        dest.writeString(fileDate);
        dest.writeString(fileInterimName);
        dest.writeString(fileMark);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeString(filePicHigh);
        dest.writeString(filePicWide);
        dest.writeString(fileSize);
        dest.writeInt(fileStatus);
        dest.writeString(fileSubject);
        dest.writeString(fileType);
        dest.writeString(dateStatus);
        dest.writeInt(comCount);
        dest.writeString(imgUrl);
        dest.writeString(clName);
        dest.writeInt(isRm);
        dest.writeString(groupTitle);
        dest.writeString(groupTjTitle);

    }
    /**
     * Android finds this static field by the name CREATOR when unparcelling. createFromParcel
     * hands the parcel to the private constructor, and newArray makes an array of the requested
     * size with every slot null.
     */
    public static final Parcelable.Creator<NewsContent> CREATOR=new Parcelable.Creator<NewsContent>(){
        @Override
        public NewsContent createFromParcel(Parcel source) {
            return new NewsContent(source);
        }
        @Override
        public NewsContent[] newArray(int size) {
            return new NewsContent[size];
        }
    };

    /**
     * Leaves strings null and ints 0, for callers that fill the item through setters.
     */
    public NewsContent() {
    }

    /**
     * Reads back in the exact sequence writeToParcel used. For example, the fourth value is read
     * as contCount with readInt because the fourth write was writeInt(contCount).
     */
    private NewsContent(Parcel in){
        bigTypeId = in.readString();
        colId = in.readString();
        contContent = in.readString();
        contCount = in.readInt();
        contId = in.readString();
        contMark = in.readString();
        contStatus = in.readInt();
        contTitle = in.readString();
        createDate = in.readString();
        creater = in.readString();
        createrId = in.readString();
        forwardAuthor = in.readString();
        forwardName = in.readString();
        forwardSubject = in.readString();
        forwardUrl = in.readString();
        hits = in.readInt();
        isForward = in.readInt();
        publishDate = in.readString();
        publisher = in.readString();
        publisherId = in.readString();
        publisherMark = in.readString();
        tagInfo = in.readString();
        typeId = in.readString();
        updateDate = in.readString();
        contentId = in.readString();
        guId = in.readString();
        fileDate = in.readString();
        fileInterimName = in.readString();
        fileMark = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        filePicHigh = in.readString();
        filePicWide = in.readString();
        fileSize = in.readString();
        fileStatus = in.readInt();
        fileSubject = in.readString();
        fileType = in.readString();
        dateStatus = in.readString();
        comCount = in.readInt();
        imgUrl = in.readString();
        clName = in.readString();
        // isRm is read after clName and before the two group titles, mirroring the write side.
        isRm = in.readInt();
        groupTitle = in.readString();
        groupTjTitle = in.readString();
    }
}
