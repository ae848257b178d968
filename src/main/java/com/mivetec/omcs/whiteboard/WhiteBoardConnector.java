/*
 * Wraps a WhiteboardView in a layout container so it can sit in a view hierarchy, and forwards
 * connection, drawing, picture and page calls to it. Every constructor builds the inner view
 * through initBoardView and adds it as a child filling the parent, so the field is set before any
 * other method runs. Measuring hands each child the container's own size specs, and layout pins
 * each child at the top-left corner at its measured size. Page operations go through the inner
 * view, with removeCurrentPage also checking its page list so at least one page is kept.
 */
package com.mivetec.omcs.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.IVideoConnector;

public class WhiteBoardConnector extends ViewGroup implements IWhiteBoardConnector {
    private WhiteboardView boardView;

    public void setBackVideoConnector(IVideoConnector videoConnector) {
        boardView.setVideoConnector(videoConnector);
    }

    public WhiteBoardConnector(Context context) {
        super(context);
        initBoardView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBoardView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBoardView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initBoardView(context);
    }

    private void initBoardView(Context context) {
        boardView = new WhiteboardView(context);
        // MATCH_PARENT on both axes makes the board fill the container once onMeasure passes the
        // same specs down.
        boardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(boardView);
    }

    public void setConnectorEventListener(IConnectorEventListener connEventListener) {
        if(boardView!=null){
            boardView.setConnectorEventListener(connEventListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView =getChildAt(i);
            // Children are placed at (0,0) in local coordinates regardless of l, t, r, b, since
            // those are relative to the container's parent.
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView =getChildAt(i);
            // Passing the container's specs unchanged gives each child the same constraints the
            // container received.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public boolean isConnected() {
        if(boardView==null){
            return false;
        }

        return boardView.isConnected();
    }

    public void beginConnect(String whiteboardGroupID) {
        boardView.connect(whiteboardGroupID);
    }

    public void disconnect() {
        if(boardView!=null){
            boardView.disconnect();
        }
    }

    public void resetScale(){
        boardView.resetScale();
    }

    public void setDrawCurveEnable(boolean isDrawCurveEnable) {
        boardView.DrawCurveEnabled=(isDrawCurveEnable);
    }

    public void setHitViewEnabled(boolean isHitEnabled) {
        boardView.setHitViewEnabled(isHitEnabled);
    }

    public boolean getHitViewEnabled() {
        return boardView.getHitViewEnabled();
    }

    public void insertPictureView(Bitmap b) {
        // The picture goes onto whichever page is current at the time of the call.
        boardView.insertPictureView(boardView.getCurrentPageID(), b);
    }

    public void setSelectedPictureViewAsBackImage() {
        boardView.setSelectedPictureViewAsBackImage();
    }

    public void removeWhiteBoardBackImage() {
        try {
            // Passing null to setPictureViewAsBackImage removes the background; any exception is
            // printed and swallowed, so callers get no failure signal.
            boardView.setPictureViewAsBackImage(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeMyLastView() {
        boardView.removeMyLastView();
    }

    public void setPointer(Bitmap backImage) {
        boardView.setPointer(backImage);
    }

    /**
     * 清空当前页内容
     */
    @Override
    public void clearCurrentPage() {
        boardView.clearCurrentPage();
    }

    /**
     * 创建一个空白页
     */
    @Override
    public void createPage() {
        boardView.createPage();
    }

    /**
     * 删除当前页
     */
    @Override
    public void removeCurrentPage() throws Exception {
        // With one page or none left, removal is refused with an exception rather than leaving the
        // board without pages.
        if (boardView.getWork().getAllPages().size()<=1)
            throw new Exception("最后一页不能删除");

        // The current page is identified by its pageNo, a page number rather than a list position.
        boardView.removePage(boardView.getWork().getCurrentPage().pageNo);
    }

    /**
     * 获取当前页的索引值
     */
    @Override
    public int getCurrentPageIndex() {
        return boardView.getCurrentPageIndex();
    }

    /**
     * 设置当前页的索引值
     */
    @Override
    public void setCurrentPageIndex(int pageIndex) {
        boardView.setCurrentPageIndex(pageIndex);
    }

    /**
     * 获取当前所有的页数
     */
    @Override
    public int getTotalPageCount() {
        return boardView.getTotalPageCount();
    }

    /**
     * 设置页码事件监听器
     */
    @Override
    public void setPageEventListener(IPageEventListener pageListener) {
        boardView.setPageEventListener(pageListener);
    }
}
