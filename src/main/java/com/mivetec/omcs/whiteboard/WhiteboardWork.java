/*
 * Holds the state of one whiteboard: the ordered page list, the current page index, the lock flag,
 * the laser pointer and a view position. Adding, removing and clearing pages report the page count
 * to an optional IPageEventListener, and setCurrentPageIndex reports index changes the same way.
 * deSerialize fills the fields from a buffer in a fixed order and then clamps the index against
 * the pages read; it sets the index directly, so no index event fires.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class WhiteboardWork {
    private IPageEventListener pageEventListener;
    public WhiteboardWork() {
    }

    private List<Page> pages = new ArrayList<>();
    public ConcurrentHashMap<Integer, String> viewIDMap = new ConcurrentHashMap<>();

    public String groupID;
    /**
     * -1 means no current page. getCurrentPage returns null while the index is -1 or out of range.
     */
    private int currentPageIndex = -1;
    public int index = -1;

    public void setPageEventListener(IPageEventListener pageListener) {
        pageEventListener = pageListener;

    }

    public List<Page> getAllPages() {
        return pages;
    }

    /**
     * The new page takes the number after lastPageID but is not stored; addPage must be called to
     * keep it.
     */
    public Page newPage() {
        Page page = new Page();
        page.pageNo = lastPageID + 1;
        return page;
    }

    public Page getPage(int pageID) {
        for (Page page : pages) {
            if (page.pageNo == pageID) {
                return page;
            }
        }
        return null;
    }

    /**
     * A page whose pageNo already exists replaces the old one in place, keeping its position and
     * firing no count event; otherwise it is appended.
     */
    public void addPage(Page page) {
        for (Page page1 : pages) {
            if (page1.pageNo == page.pageNo) {
                pages.set(pages.indexOf(page1), page);
                return;
            }
        }

        addPageInternal(page);
    }

    public void removePage(int pageID) {
        for (Page page1 : pages) {
            if (page1.pageNo == pageID) {
                pages.remove(page1);
                notifyPageCountChanged();
                // Stopping after the first match avoids changing the list again while the for-each
                // iterator is still active.
                break;
            }
        }

        // If the current index now falls past the end it moves to the last page, e.g. index 2 with
        // pages shrunk to 2 becomes 1, or index 0 becomes -1 once no pages remain.
        if (pages.size() <= currentPageIndex) {
            setCurrentPageIndex(pages.size() - 1);
        }
    }

    public void clear() {
        pages.clear();
        notifyPageCountChanged();
        setCurrentPageIndex(-1);
    }

    private void notifyPageCountChanged() {
        if (pageEventListener != null) {
            pageEventListener.totalPageCountChanged(pages.size());
        }
    }

    public Page getCurrentPage() {
        if (currentPageIndex < 0 || currentPageIndex >= pages.size()) return null;
        return pages.get(currentPageIndex);
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
        if (pageEventListener != null) {
            pageEventListener.curPageIndexChanged(currentPageIndex);
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    // 激光笔连接关闭
    public boolean laserPointerClosed = true;
    // 激光笔坐标

    public Point laserPointerPosition = null;

    public void setLaserPointer(boolean isClosed, Point position) {
        laserPointerClosed = isClosed;
        laserPointerPosition = position;
    }

    public boolean locked = true;


    // 视图的位置

    public Point viewPosition;

    public void deSerialize(byte[] info) throws Exception{
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        deSerialize(buffer);
    }

    public void deSerialize(ByteBuf buffer) throws Exception{
        int size=buffer.readInt();
        this.viewPosition=WhiteboardUtils.readPoint(buffer);
        currentPageIndex=buffer.readInt();
        locked=buffer.readBoolean();
        this.groupID = SerializeUtils.readStrIntLen(buffer);
        int pageCount = buffer.readInt();
        for (int i = 0; i < pageCount; i++) {
            Page page = new Page();
            page.deSerialize(buffer);
            addPageInternal(page);
        }
        // -1 is kept as no current page; anything below it or past the end becomes the last index,
        // e.g. 5 with 3 pages becomes 2.
        if (currentPageIndex < -1 || currentPageIndex >= pages.size()) {
            currentPageIndex = pages.size() - 1;
        }
    }

    private int lastPageID = -1;

    private void addPageInternal(Page page) {
        if (page == null)
            return;

        pages.add(page);
        notifyPageCountChanged();

        // Example: from -1, adding page 0 gives 0 and page 5 gives 5, so newPage yields 6; adding
        // page 2 afterwards still advances it to 6.
        lastPageID = page.pageNo >= lastPageID ? page.pageNo : lastPageID + 1;
    }



}
