package com.mivetec.omcs;

/**
 * Outcome passed to IConnectorEventListener.connectEnded; only Succeed means the connection was
 * established.
 */
public enum ConnectResult {
    //连接成功
    Succeed,
    //连接超时
    Timeout,
    //目标设备当前不在线
    TargetUserOffline,
    //目标设备不合法，既不是和自身处于同一Group的移动设备，也不是另一个自身所控有的台式机
    DeviceInvalid,
    //服务器端还没有就绪（未初始化）
    OwnerNotInitialized,
    //发生异常（临时性的）
    ExceptionOccured,
    //连接前本端处于掉线/离线的状态
    SelfOffline,
    //连接通道不可使用
    ChannelUnavailable,
    //试图请求建立已经成功连接的主机
    CantConnectRepeatly,
    //未经被控端授权
    DeviceUnauthorized,
    //有人正在使用该被控设备
    DeviceInUsing,
    //对方拒绝了连接请求
    OwnerReject,


}
