/*
 * Splits a plain-text book into chapters by walking a read-only memory map of the file one line at
 * a time, storing each chapter only as a byte range and loading its text on demand.
 * openBookScanning cuts at lines that look like numbered titles. If it meets the end-marker line
 * three times before any chapter is closed, it restarts with openBookScanningByBreak, which cuts
 * at that marker instead. Both scans report progress through DisplayInterface callbacks and fill
 * chapterList, whose offsets getChapter later uses to read one chapter's bytes. Line splitting and
 * decoding follow the static charset name, which every instance shares.
 */
package com.melletec.newfirstreader.book;

import android.content.Context;

import com.melletec.newfirstreader.domain.Book;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookHelper {
    private Context mContext;
    /**
     * 编码类型
     */
    public static String mCharsetName = "UTF-8";
    private File targetFile;
    private Book mBook;
    /**
     * Byte length of the book, set only by the two scanning methods; getForwardParagraph bounds
     * its search by it and getChapter maps this many bytes.
     */
    private int fileLength;
    private List<Chapter> chapterList= new ArrayList<>();
    /**
     * Turns true once the first chapter is shown, so onDisplay fires once and later chapters go to
     * onUpdate; nothing shown resets it.
     */
    public boolean isDisplay = false;
    /**
     * A line whose trimmed text equals this counts as a chapter-break marker.
     */
    private final String ChapterEndBreak = "FirstReaderEnd";

    /**
     * getChapter indexes into this list, so its offsets must fit the file last scanned.
     */
    public void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
    }

    public List<Chapter> getChapterList() {
        return chapterList;
    }
    public String getBookId(){
        return mBook.getBookId();
    }

    public BookHelper(Context c,Book book) {
        mContext = c;
        mBook = book;
        targetFile = new File(book.getTxtPath());
    }

    /**
     * A line is a title when, trimmed, it starts with 第 and the text between the first 第 and a
     * later 章, 节 or 卷 is only digits or Chinese numerals. For example, "第十二章 风起" gives "十二", which
     * matches. Each key that passes the position check overwrites the result, so the last such key
     * in the order 章, 节, 卷 decides. For "第一卷第三章", 章 yields "一卷第三" (false), then 卷 yields "一"
     * (true).
     */
    public static boolean isTitle(String line) {
        boolean isTitle = false;
        Pattern p = Pattern.compile("^[0-9一二三四五六七八九十百千]+$");
        String[] key_array = new String[]{"章", "节", "卷"};
        for (int i = 0; i < key_array.length; i++) {
            String key = key_array[i];
            if (line.trim().startsWith("第") && line.contains(key) && line.indexOf(key) > line.indexOf("第")) {
                String numberText = line.substring(line.indexOf("第") + 1, line.indexOf(key));
                Matcher m = p.matcher(numberText);
                isTitle = m.matches();
            }
        }
        return isTitle;
    }

    /**
     * 打开并初始化
     *
     * @throws IOException
     */
    public void openBookScanning(DisplayInterface displayInterface) throws IOException {
        if (targetFile.exists()) {
            chapterList.clear();
            // The whole file is mapped at once, and chapter offsets are byte positions into this
            // map.
            fileLength = (int) targetFile.length();
            RandomAccessFile raf = new RandomAccessFile(targetFile, "r");
            MappedByteBuffer mappedByteBuffer = raf.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, fileLength);

            String strParagraph;
            int paraStart;
            int paraEnd = 0;
            int byOrder = 0;
            int breakNum = 0;//记录分隔符出现的次数。达到三次且仍无章节时，改用分隔符断章。
            Chapter newChapter = null;
            System.out.println("扫描章节：<<----断章开始---->>");
            displayInterface.onStart(chapterList);
            // Each pass consumes one line including its line feed, so paraStart and paraEnd stay
            // byte offsets.
            while (paraEnd < fileLength) {
                try {
                    byte[] paraBuf = getForwardParagraph(mappedByteBuffer, paraEnd);
                    strParagraph = new String(paraBuf, mCharsetName);
                    paraStart = paraEnd;
                    paraEnd = paraEnd + paraBuf.length;
                    if (isTitle(strParagraph)) {
                        // The first title opens a chapter at 0, so any text before it belongs to
                        // chapter one.
                        if (newChapter == null) {
                            newChapter = new Chapter();
                            newChapter.setTitleBreak(true);
                            newChapter.setOrder(byOrder);
                            newChapter.setTitle(strParagraph);
                            newChapter.setStartIndex(0);
                            newChapter.setEndIndex(fileLength);
                            newChapter.setContent("");
                        } else {
                            // A new title closes the open chapter at the title's own offset, so
                            // each chapter begins with its title line. For example, titles at
                            // bytes 0 and 500 give [0,500), and the second chapter starts at 500
                            // with a provisional end at the file end.
                            newChapter.setEndIndex(paraStart);
                            newChapter.setContent("");
                            chapterList.add(newChapter);
                            //总算有一章了
                            if (chapterList.size() > 0 && !isDisplay) {
                                displayInterface.onDisplay(chapterList);
                                isDisplay = true;
                            } else if (chapterList.size() > 0) {
                                displayInterface.onUpdate(chapterList);
                            }
                            newChapter = new Chapter();
                            newChapter.setTitleBreak(true);
                            newChapter.setOrder(++byOrder);
                            newChapter.setTitle(strParagraph);
                            newChapter.setStartIndex(paraStart);
                            newChapter.setEndIndex(fileLength);
                            newChapter.setContent("");
                        }
                        newChapter.setBookId(mBook.getBookId());
                        newChapter.setBookName(mBook.getBookName());
                        newChapter.setBookPath(mBook.getTxtPath());
                    } else if (ChapterEndBreak.equals(strParagraph.trim())) {//断章
                        breakNum++;
                        // The fallback runs only while no chapter has been closed, that is, before
                        // a second title appears. The file is closed first, and return skips this
                        // scan's final callbacks because the new scan sends its own, starting
                        // again with onStart.
                        if (chapterList.size() == 0 && breakNum>=3) {
                            System.out.println("说明：通过标题断章失败，开始 尝试通才分隔符断章");
                            raf.close();
                            openBookScanningByBreak(displayInterface);
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    System.out.println("pageDown->转换编码失败");
                }
            }
            raf.close();
            // The still-open last chapter runs to the end of the file; its content string is a
            // placeholder, and getChapter replaces it with the real text.
            if (newChapter != null) {
                newChapter.setEndIndex(fileLength);
                newChapter.setContent("《最后一章结束》");
                chapterList.add(newChapter);
            }
            // With no title found in a non-empty file, onErr is sent and the whole book becomes a
            // single chapter.
            if (chapterList.size() == 0&&fileLength>0) {
                System.err.println("????   智能断章失败    ????");
                displayInterface.onErr(chapterList);
                System.err.println("断章失败(直接全文显示)");
                doDisplayAll(mappedByteBuffer, byOrder);
            }
            System.out.println("扫描章节：<<----断章结束---->>");
            displayInterface.onFinish(chapterList);
            // Covers scans that closed no chapter earlier, such as a book with one title or the
            // whole-file fallback.
            if (!isDisplay){
                displayInterface.onDisplay(chapterList);
            }
        } else {
            System.out.println("当前书不存在");
        }

    }

    /**
     * Builds one chapter spanning bytes 0 to fileLength, titled with the book's first line
     * including its line feed; the caller passes an order of 0 because no chapter was closed.
     */
    private void doDisplayAll(MappedByteBuffer mappedByteBuffer, int byOrder) throws UnsupportedEncodingException {
        byte[] paraBuf = getForwardParagraph(mappedByteBuffer, 0);
        String strParagraph = new String(paraBuf, mCharsetName);
        Chapter newChapter =  new Chapter();
        newChapter.setTitleBreak(false);
        newChapter.setOrder(byOrder);
        newChapter.setTitle(strParagraph);
        newChapter.setStartIndex(0);
        newChapter.setEndIndex(fileLength);
        newChapter.setContent("");
        chapterList.add(newChapter);
    }

    /**
     *通过特殊的分隔符进行 分章
     */
    public void openBookScanningByBreak(DisplayInterface displayInterface) throws IOException {
        // Works like the title scan but cuts only at marker lines and names chapters 第N章, with N
        // one more than the order. The first chapter starts at 0 wherever the first marker sits,
        // and each later chapter starts at its marker. For example, markers at bytes 100 and 300
        // of a 1000-byte file give 第1章 [0,300) and 第2章 [300,1000).
        if (targetFile.exists()) {
            chapterList.clear();
            fileLength = (int) targetFile.length();
            RandomAccessFile raf = new RandomAccessFile(targetFile, "r");
            MappedByteBuffer mappedByteBuffer = raf.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, fileLength);
            String strParagraph;
            int paraStart;
            int paraEnd = 0;
            int byOrder = 0;
            Chapter newChapter = null;
            System.out.println("通过分隔符 扫描章节：<<----断章开始---->>");
            displayInterface.onStart(chapterList);
            while (paraEnd < fileLength) {
                try {
                    byte[] paraBuf = getForwardParagraph(mappedByteBuffer, paraEnd);
                    strParagraph = new String(paraBuf, mCharsetName);
                    paraStart = paraEnd;
                    paraEnd = paraEnd + paraBuf.length;
                    if (ChapterEndBreak.equals(strParagraph.trim())) {
                        if (newChapter == null) {
                            newChapter = new Chapter();
                            newChapter.setTitleBreak(false);
                            newChapter.setOrder(byOrder);
                            newChapter.setTitle("第" + (byOrder + 1) + "章");
                            newChapter.setStartIndex(0);
                            newChapter.setEndIndex(fileLength);
                            newChapter.setContent("");
                        } else {
                            newChapter.setEndIndex(paraStart);
                            newChapter.setContent("");
                            chapterList.add(newChapter);
                            //总算有一章了
                            if (chapterList.size() > 0 && !isDisplay) {
                                displayInterface.onDisplay(chapterList);
                                isDisplay = true;
                            }else if (chapterList.size() > 0){
                                displayInterface.onUpdate(chapterList);
                            }
                            newChapter = new Chapter();
                            newChapter.setTitleBreak(false);
                            newChapter.setOrder(++byOrder);
                            newChapter.setTitle("第" + (byOrder + 1) + "章");
                            newChapter.setStartIndex(paraStart);
                            newChapter.setEndIndex(fileLength);
                            newChapter.setContent("");
                        }
                        newChapter.setBookId(mBook.getBookId());
                        newChapter.setBookName(mBook.getBookName());
                        newChapter.setBookPath(mBook.getTxtPath());
                    }
                } catch (UnsupportedEncodingException e) {
                    System.out.println("pageDown->转换编码失败");
                }
            }
            raf.close();
            if (newChapter != null) {
                newChapter.setEndIndex(fileLength);
                newChapter.setContent("《最后一章结束》");
                chapterList.add(newChapter);
            }
            // A file without any marker gets only onErr here, with no whole-file chapter and no
            // onFinish.
            if (chapterList.size() == 0) {
                System.err.println("????   智能断章失败    ????");
                displayInterface.onErr(chapterList);
            } else {
                System.out.println("通过分隔符 扫描章节：<<----断章结束---->>");
                displayInterface.onFinish(chapterList);
                if (!isDisplay){
                    displayInterface.onDisplay(chapterList);
                }
            }
        } else {
            System.out.println("当前书不存在");
        }

    }
    /**
     * Uses reflection to fetch the buffer's cleaner and call its clean method, releasing the
     * mapping without waiting for garbage collection. Any failure is printed and swallowed, and
     * null is ignored.
     */
    public static void clean(final MappedByteBuffer buffer) {
        if (buffer != null) {
            AccessController.doPrivileged((PrivilegedAction<Object>) () -> {
                try {
                    Method getCleanerMethod = buffer.getClass().getMethod("cleaner");
                    if (getCleanerMethod != null) {
                        getCleanerMethod.setAccessible(true);
                        Object cleaner = getCleanerMethod.invoke(buffer);
                        Method cleanMethod = cleaner.getClass().getMethod("clean");
                        if (cleanMethod != null) {
                            cleanMethod.invoke(cleaner);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            });
        }
    }

    /**
     * 获取Chapter，读取失败时返回null
     */
    public Chapter getChapter(int i) {
        Chapter chapter = null;
        RandomAccessFile raf=null;
        // An index outside the list is logged and returns null.
        if (i >= 0 && i < chapterList.size()) {
            try {
                chapter = chapterList.get(i);
                // The chapter's byte count, e.g. a chapter from 500 to 1200 gives 700 bytes.
                final int len = (int) (chapter.getEndIndex() - chapter.getStartIndex());
                byte[] dst = new byte[len];
                raf = new RandomAccessFile(targetFile.getAbsolutePath(), "r");
                MappedByteBuffer mappedByteBuffer = raf.getChannel().map(
                        FileChannel.MapMode.READ_ONLY, 0, fileLength);
                for (int j = 0; j < dst.length; j++) {
                    dst[j] = mappedByteBuffer.get((int) chapter.getStartIndex() + j);
                }
                // Stores the decoded text in the list's own Chapter object, replacing the empty or
                // placeholder content set during scanning.
                chapter.setContent(new String(dst, mCharsetName));
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure returns null, and the finally block still closes the file.
                chapter = null;
            } finally {
                if (raf!=null){
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            System.out.println("章节：位置解析失败order="+i);
        }
        return chapter;
    }

    /**
     * Returns the bytes from fromPos up to and including the next line feed, or up to the end of
     * the file. In UTF-8, "ab\ncd" gives "ab\n" from 0 and "cd" from 3. A carriage return before
     * the feed stays in the line, which is why callers trim before comparing.
     */
    protected byte[] getForwardParagraph(MappedByteBuffer mappedBuff, int fromPos) {
        int tmp = fromPos;
        byte b0, b1;
        // UTF-16 reads byte pairs stepping two at a time from fromPos, so the pairs line up only
        // when fromPos is even. In LE a line feed is 0x0a then 0x00; in BE the order is reversed.
        if (mCharsetName.equalsIgnoreCase("UTF-16LE")) {
            while (tmp < fileLength - 1) {
                b0 = mappedBuff.get(tmp++);
                b1 = mappedBuff.get(tmp++);
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (mCharsetName.equalsIgnoreCase("UTF-16BE")) {
            while (tmp < fileLength - 1) {
                b0 = mappedBuff.get(tmp++);
                b1 = mappedBuff.get(tmp++);
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {
            while (tmp < fileLength) {
                b0 = mappedBuff.get(tmp++);
                if (b0 == 0x0a) {
                    break;
                }
            }
        }
        int nParaSize = tmp - fromPos;
        byte[] buf = new byte[nParaSize];
        for (int i = 0; i < nParaSize; i++) {
            buf[i] = mappedBuff.get(fromPos + i);
        }
        return buf;
    }
    //解析编码类型
    private String getCharset(String fileName) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName));
        int p = (bin.read() << 8) + bin.read();

        String code = null;//需要判断的文件编码类型， 若是其他格式 则再行添加。

        switch (p) {
            case 0xefbb:
                code = "UTF-8";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xfeff:
                code = "UTF-16BE";
                break;
            default:
                code ="GBK";
        }

        return code;
    }

    /**
     * 章节扫描进度
     */
    public interface DisplayInterface {
        /**
         * 开始扫描 断章
         */
        void onStart(List<Chapter> chapterList);

        /**
         * 扫描到一章
         */
        void onUpdate(List<Chapter> chapterList);

        /**
         * 完成扫描 断章
         */
        void onFinish(List<Chapter> chapterList);

        /**
         * if 没有匹配到章节 ，显示错误提示
         */
        void onErr(List<Chapter> chapterList);

        /**
         * if 匹配到章节 ，直接显示第一章
         */
        void onDisplay(List<Chapter> chapterList);
    }
}
