package com.mivetec.omcs.core;

import android.graphics.Bitmap;

/**
 * 用于在Android上显示桌面画面的SurfaceView接口
 */
public interface IDesktopSurfaceView {
    //设置用于发送触屏相关消息的对象
    void setDesktopCommandSender(IDesktopCommandSender sender);

    //检索到本SurfaceView对象
    public OMCSSurfaceView getOMCSSurfaceView();

    //获取鼠标光标位图
    public Bitmap getMouseCursorImage();
}
