/*
 * handleWhiteboardMessage decodes a payload according to its message type, finds the target page
 * by its pageNo through WhiteboardWork.getPage, changes that page or one of its views, and then
 * calls the refresh listener registered for the group. A group's work must be stored first,
 * through addWork or a WORK message, because every other message type is dropped while no work
 * exists for the group. Reordering views and rotating images are done in helpers that catch and
 * print their own exceptions. Work entries and listener entries are kept independently, so
 * removing a work leaves its listener registered.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.ObjectManager;

/**
 * Process-wide registry of whiteboard works and refresh listeners, both keyed by group ID. It also
 * applies incoming whiteboard messages to those works.
 */
public class WhiteboardMessageManager {
    /**
     * Assigned once, by the first getInstance call, and shared by every caller afterwards.
     */
    private static WhiteboardMessageManager instance;
    /**
     * Private, so instances can only be obtained through getInstance.
     */
    private WhiteboardMessageManager() {
    }
    /**
     * Created lazily on the first call.
     */
    public static WhiteboardMessageManager getInstance() {
        if (instance == null) {
            instance = new WhiteboardMessageManager();
        }
        return instance;
    }

    /**
     * Filled by addWork and by WORK messages. Read by getWork and by every message type other than
     * WORK.
     */
    private ObjectManager<String, WhiteboardWork> workMap = new ObjectManager<>();
    /**
     * Only read at the end of handleWhiteboardMessage. removeWork and removeAllWorks leave these
     * entries in place.
     */
    private ObjectManager<String, RefreshListener>pageEventMap=new ObjectManager<>();
    /**
     * Once a work is registered, handleWhiteboardMessage accepts messages for this group ID.
     */
    public void addWork(String groupID, WhiteboardWork work) {
        workMap.add(groupID, work);
    }
    /**
     * After removal, messages for the group are dropped until addWork or a WORK message stores a
     * new work.
     */
    public void removeWork(String groupID) {
        workMap.remove(groupID);
    }
    public void removeAllWorks() {
        workMap.clear();
    }
    /**
     * After a WORK message this can be a different object from the one passed to addWork, since
     * that message stores its own decoded work.
     */
    public WhiteboardWork getWork(String groupID) {
        return workMap.get(groupID);
    }

    /**
     * Only the listener stored under the group ID passed to handleWhiteboardMessage is called,
     * after each message that does not return early.
     */
    public void setPageEvent(String groupID, RefreshListener _pageEvent) {
        pageEventMap.add(groupID,_pageEvent);
    }

    /**
     * Applies one message to the work of its group. Any exception is printed and swallowed, so a
     * bad payload skips the refresh and leaves earlier state as it was.
     */
    public void handleWhiteboardMessage(String whiteboardGroupID, int infoType, byte[] bytes) {
        try {
            // whole work of a group
            if (WhiteboardCodes.WORK == infoType) {
                // The work is stored under the group ID carried in the payload, not the
                // whiteboardGroupID argument. This path returns without firing the refresh
                // listener.
                WorkContract responseWorkContract = new WorkContract();
                responseWorkContract.deSerialize(bytes);
                workMap.add(responseWorkContract.groupID, responseWorkContract.work);
                return;
            }

            // Messages for a group with no stored work are dropped, and no refresh fires.
            WhiteboardWork work = workMap.get(whiteboardGroupID);
            if (work == null)
                return;

            // Cases that return early on a missing page skip the refresh below. Cases that break,
            // and unmatched types, reach it.
            Page page = null;
            BaseShape baseView = null;
            // Each case decodes its own contract type from the same byte array, so the payload
            // layout must match the infoType.
            switch (infoType) {
                case WhiteboardCodes.ADD_VIEW:
                    PageViewMessage addViewContract = new PageViewMessage();
                    addViewContract.deSerialize(bytes);
                    // Unlike the other per-view cases, a missing page does not return here, so the
                    // refresh still fires even though nothing was added.
                    page  = work.getPage(addViewContract.id);
                    if (page != null)
                        page.addView(addViewContract.view);

                    break;
                case WhiteboardCodes.REMOVE_VIEW:
                    ViewRef basicViewContract = new ViewRef();
                    basicViewContract.deSerialize(bytes);
                    page = work.getPage(basicViewContract.pageID);
                    if (page == null)
                        return;

                    // Only the page is checked for null; what happens to an unknown view ID
                    // depends on Page.removeView.
                    page.removeView(basicViewContract.viewID);

                    break;
                case WhiteboardCodes.MOVE_VIEWS:
                    PageMoveInfo moveViewsContract = new PageMoveInfo();
                    moveViewsContract.deSerialize(bytes);
                    page = work.getPage(moveViewsContract.pageID);
                    if (page == null)
                        return;

                    // Every listed view moves by the same delta. IDs not found on the page are
                    // skipped.
                    for (String viewID : moveViewsContract.views) {
                        // The lookup uses the view ID, so the same ID listed twice moves that view
                        // twice.
                        baseView = page.getView(viewID);
                        if (baseView != null)
                            baseView.Move(moveViewsContract.deltX, moveViewsContract.deltY);
                    }

                    break;
                case WhiteboardCodes.RESIZE_VIEW:
                    ResizeViewContract resizeViewContract = new ResizeViewContract();
                    resizeViewContract.deSerialize(bytes);
                    page = work.getPage(resizeViewContract.pageID);
                    if (page == null)
                        return;

                    // ResizeViewContract leaves action null for an unrecognised type name. The
                    // dereference then throws, the outer catch prints the error, and no refresh
                    // fires.
                    baseView = page.getView(resizeViewContract.action.viewID);
                    if (baseView != null)
                        baseView.Resize(resizeViewContract.action, resizeViewContract.position);

                    break;
                case WhiteboardCodes.VIEW_TOP_MOST: // view level changes
                case WhiteboardCodes.VIEW_BOTTOM_MOST:
                case WhiteboardCodes.VIEW_TOP_STEP:
                case WhiteboardCodes.VIEW_BOTTOM_STEP:
                    // The four reorder types share one payload layout and differ only in the
                    // operation applied.
                    handleLevelChange(infoType, work, bytes);
                    break;
                case WhiteboardCodes.FILL_COLOR:
                    ColorInfo filledColorContract = new ColorInfo();
                    filledColorContract.deSerialize(bytes);
                    page = work.getPage(filledColorContract.pageId);
                    if (page == null)
                        return;

                    baseView = page.getView(filledColorContract.viewId);
                    if (baseView != null)
                        baseView.fillColor = filledColorContract.color;

                    break;
                case WhiteboardCodes.LINE_WIDTH:
                    LineWidthInfo changeLineWidthContract = new LineWidthInfo();
                    changeLineWidthContract.deSerialize(bytes);
                    page = work.getPage(changeLineWidthContract.pageId);
                    if (page == null)
                        return;
                    baseView = page.getView(changeLineWidthContract.viewId);
                    if (baseView != null)
                        baseView.paint.setStrokeWidth(changeLineWidthContract.lineWidth);

                    break;
                case WhiteboardCodes.LINE_DASH:
                    LineDashInfo changeLineDashContract = new LineDashInfo();
                    changeLineDashContract.deSerialize(bytes);
                    page = work.getPage(changeLineDashContract.pageId);
                    if (page == null)
                        return;

                    baseView = page.getView(changeLineDashContract.viewId);
                    if (baseView != null)
                        baseView.setLineDash(changeLineDashContract.dashed);

                    break;

                case WhiteboardCodes.LINE_COLOR:
                    ColorInfo changeColorContract = new ColorInfo();
                    changeColorContract.deSerialize(bytes);
                    page = work.getPage(changeColorContract.pageId);
                    if (page == null)
                        return;
                    baseView = page.getView(changeColorContract.viewId);
                    if (baseView != null)
                        baseView.lineColor = changeColorContract.color;

                    break;
                case WhiteboardCodes.FONT:
                    ViewFontInfo changeFontContract = new ViewFontInfo();
                    changeFontContract.deSerialize(bytes);
                    page = work.getPage(changeFontContract.pageId);
                    if (page == null)
                        return;

                    baseView = page.getView(changeFontContract.viewId);
                    if (baseView != null) {
                        // Label and alpha are copied out of the font payload before the payload
                        // itself is kept.
                        baseView.label = changeFontContract.font.label;
                        baseView.alpha = changeFontContract.font.alpha;
                        // The whole font payload is kept in extraInfo, besides the copied label
                        // and alpha.
                        baseView.extraInfo = changeFontContract.font;
                    }

                    break;
                case WhiteboardCodes.CONTENT:
                    PageViewContent changeContentContract = new PageViewContent();
                    changeContentContract.deSerialize(bytes);
                    page = work.getPage(changeContentContract.id);
                    if (page == null)
                        return;

                    baseView = page.getView(changeContentContract.viewID);
                    // Replaces the view's text with the decoded content; an empty content empties
                    // the text.
                    if (baseView != null)
                        baseView.text = changeContentContract.content;


                    break;
                case WhiteboardCodes.REMOVE_PAGE:
                    RemovePageContract removePageContract = new RemovePageContract();
                    removePageContract.deSerialize(bytes);
                    // WhiteboardWork.removePage compares this value with each page's pageNo.
                    work.removePage(removePageContract.pageIndex);

                    break;
                case WhiteboardCodes.ADD_PAGE:
                    PageMessage addPageContract = new PageMessage();
                    addPageContract.deSerialize(bytes);
                    // A page whose pageNo already exists replaces the old one instead of being
                    // added twice.
                    work.addPage(addPageContract.page);

                    break;
                case WhiteboardCodes.CLEAR_ALL_PAGES:
                    // Empties every page, notifies the count listener, then sets the current index
                    // to -1.
                    work.clear();

                    break;
                case WhiteboardCodes.CLEAR_PAGE:
                    ClearPageContract clearPageContract = new ClearPageContract();
                    clearPageContract.deSerialize(bytes);
                    page = work.getPage(clearPageContract.pageID);
                    if (page == null)
                        return;
                    // Keeps the page and its pageNo, and drops only its views.
                    page.removeAllViews();


                    break;
                case WhiteboardCodes.CURRENT_PAGE_INDEX_CHANGED:
                    CurrentPageIndexChangedContract currentPageIndexChangedContract = new CurrentPageIndexChangedContract();
                    currentPageIndexChangedContract.deSerialize(bytes);
                    int newPageIndex = currentPageIndexChangedContract.pageIndex;
                    // Valid indexes run from 0 to page count minus one; with 3 pages that is 0..2.
                    // Anything else is dropped without a refresh.
                    if (newPageIndex < 0 || newPageIndex >= work.getAllPages().size())
                        return;
                    // Also notifies the work's page event listener, which then sees the new index
                    // before the refresh listener runs.
                    work.setCurrentPageIndex(newPageIndex);
                    break;
                case WhiteboardCodes.LASER_POINTER_POSITION:
                    PositionInfo positionChangedContract = new PositionInfo();
                    positionChangedContract.deSerialize(bytes);
                    // isNullPosition marks the pointer as closed. The position is stored either
                    // way.
                    work.laserPointerClosed = positionChangedContract.isNullPosition;
                    work.laserPointerPosition = positionChangedContract.position;
                    break;
                case WhiteboardCodes.ROTATE:
                    RotateInfo rotateContract = new RotateInfo();
                    rotateContract.deSerialize(bytes);
                    page = work.getPage(rotateContract.pageId);
                    if (page == null) {
                        return;
                    }

                    // Rotation applies only to image views. Errors and missing views are handled
                    // inside the helper, so the refresh still fires.
                    handleRotate(page,rotateContract.viewId, rotateContract.angle);
                    break;

                case WhiteboardCodes.BACK_IMAGE: // picture view as back image
                    ViewRef contract = new ViewRef();
                    contract.deSerialize(bytes);
                    page = work.getPage(contract.pageID);
                    if (page != null)
                        page.setPictureViewAsBackImage(contract.viewID);

                break;
            }

            // Fires once per handled message, after the state has changed.
            RefreshListener pageEvent = pageEventMap.get(whiteboardGroupID);
            if(pageEvent!=null)
                pageEvent.RefreshPage();

        } catch (Exception e) {
            // Errors are only printed, so a failed message can leave a partly applied change, such
            // as a resize that threw mid-way.
            e.printStackTrace();
        }
    }

    //region 处理图片旋转
    private void handleRotate(Page page,String viewID, RotateAngle angle) {
        try {
            BaseShape view = page.getView(viewID);
            if (view == null)
                return;

            // The exact class must match, so an instance of a subclass of ImageShape is not
            // rotated.
            if (view.getClass().equals(ImageShape.class)) {
                ImageShape pictureView = (ImageShape) view;
                pictureView.Rotate(angle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    private void handleLevelChange(int type, WhiteboardWork work, byte[] bytes) {
        try {
            PageViewInfo changeLevelContract = new PageViewInfo();
            changeLevelContract.deSerialize(bytes);

            // The view ID is read before the null check but used only once a page was found.
            Page page = work.getPage(changeLevelContract.pageId);
            String viewID = changeLevelContract.viewId;

            if (page == null)
                return;

            // Only the four reorder types reach this method; any other value would leave the page
            // unchanged.
            switch (type) {
                case WhiteboardCodes.VIEW_TOP_MOST:
                    page.TopMost(viewID);
                    break;

                case WhiteboardCodes.VIEW_BOTTOM_MOST:
                    page.BottomMost(viewID);
                    break;

                case WhiteboardCodes.VIEW_TOP_STEP:
                    page.TopStep(viewID);
                    break;

                case WhiteboardCodes.VIEW_BOTTOM_STEP:
                    page.BottomStep(viewID);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
