package com.mivetec.omcs.core;

/**
 * 发送触屏相关的消息的接口
 */
public interface IDesktopCommandSender {
    //发送鼠标移动事件
    public void mouseMove(float x,float y);
    //发送鼠标按下事件
    public void mousePressCommand(boolean isLeftButton, boolean isPressed,float x,float y);
    //发送鼠标双击事件
    public void mouseDoubleClick(float x,float y);
    //发送鼠标滚轮事件
    public void mouseWheel(int step);
    //设置仅监视
    public void watchingOnly(boolean val);
    /**
     * 发送键盘命令。
     * @param isPress true表示按键按下
     * @param vkCode 键码
     */
    public void keyboardCommand(boolean isPress,int vkCode);

    /**
     * Takes the key as a string rather than as the vkCode that keyboardCommand uses.
     */
    public void keyboardCommand2020(String keyValue);


    public boolean isWatchingOnly();
}
