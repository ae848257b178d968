/*
 * Grants every access request, returning true for any guest ID and device type, null included.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IAccessController;
import com.mivetec.omcs.MultimediaDeviceType;

/**
 * 访问控制器类，此控制器类不对请求进行任何限制。
 */
class AllowAllAccessController implements IAccessController {
    @Override
    public boolean AllowAccess(String guestID, MultimediaDeviceType type) {
        return true;
    }
}
