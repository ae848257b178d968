/*
 * Tells the sender whether to keep waiting for an idle channel or to drop the request when no
 * channel is free.
 */
package com.mivetec.omcs.communicate.common;

public enum ActionTypeOnChannelIsBusy {

    //告诉发送请求的上层，继续等待直到有可用的闲置通道（此时连接请求可能会耗时、挂起好久）
    CONTINUE(0),
    //告诉发送请求的上层，直接放弃本次即次发送请求，以防浪费无谓的时间与资源
    DISCARD(1);

    private int value = 0;


    public int getValue(){
        return value;
    }

    private ActionTypeOnChannelIsBusy(int value) {
        this.value=value;
    }

    /**
     * Converts a numeric code back to an action by scanning values(): 0 gives CONTINUE, 1 gives
     * DISCARD, and any other code gives null.
     */
    public static ActionTypeOnChannelIsBusy getActionTypeByCode(int code){
        for(ActionTypeOnChannelIsBusy type: ActionTypeOnChannelIsBusy.values()){
            if(type.getValue()==code)
                return type;
        }
        return null;
    }
}
