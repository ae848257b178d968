/*
 * A process-wide registry of which remote users are guests of each local device type: microphone,
 * desktop or camera. Adding or removing a guest updates the list for that type and asks the
 * MultimediaManagerImpl singleton to refresh the matching device state. It also recruits the guest
 * into, or fires the guest from, a dynamic group whose ID is built from the current user ID and
 * the device type. Camera guests drive the videoOutputting flag that CanOutputVideo returns, and
 * guest window sizes are kept in a separate map keyed by guest ID.
 */
package com.mivetec.omcs.core;

import android.os.SystemClock;
import android.util.Pair;
import android.util.Size;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.utils.ObjectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class GuestManager {
    //region 单例模式
    private static GuestManager INSTANCE = new GuestManager();

    private GuestManager() {

    }

    public static GuestManager getSingleton() {
        return INSTANCE;
    }
    //endregion

    //region 摄像头是否获取并显示其他人
    private boolean videoOutputting = false;

    /**
     * 摄像头是否获取并显示其他人
     */
    public boolean CanOutputVideo() {
        // Becomes true one second after a camera guest's recruit thread runs. It becomes false
        // again when the last camera guest is removed or when removeGuest() clears everything.
        return this.videoOutputting;
    }
    //endregion

    //region 来宾管理
    private Map<MultimediaDeviceType, ArrayList<String>> guestsByDeviceType = new ConcurrentHashMap<MultimediaDeviceType, ArrayList<String>>();
    /**
     * Each addGuest call that gets past the duplicate check offers one entry, and the thread that
     * call starts removes one entry, so with concurrent adds a thread may process another call's
     * guest.
     */
    private SyncQueue<Pair<MultimediaDeviceType, String>> pendingGuests = new SyncQueue<Pair<MultimediaDeviceType, String>>();

    public void addGuest(String guestID, MultimediaDeviceType deviceType) {
        // Lists are created the first time a type is used. A guest already in the list returns
        // early here, so a duplicate causes no second state refresh and no second recruit.
        if (!guestsByDeviceType.containsKey(deviceType)) {
            guestsByDeviceType.put(deviceType, new ArrayList<String>());
        }

        if (guestsByDeviceType.get(deviceType).contains(guestID)) {
            return;
        }

        guestsByDeviceType.get(deviceType).add(guestID);

        //region 麦克风和桌面流程
        if (deviceType == MultimediaDeviceType.Microphone) {
            // The device state is refreshed on every new guest, on the caller's thread, before the
            // group recruit runs on the background thread.
            MultimediaManagerImpl.getInstance().ChangeAudioDeviceState();
        }
        if (deviceType == MultimediaDeviceType.Desktop) {
            MultimediaManagerImpl.getInstance().ChangeDesktopDeviceState();
        }
        //endregion

        //region 摄像头流程
        if (deviceType == MultimediaDeviceType.Camera) {
            MultimediaManagerImpl.getInstance().ChangeCustomizeCameraCaptureState();
        }
        //endregion

        pendingGuests.offer(new Pair<MultimediaDeviceType, String>(deviceType, guestID));

        // The recruit and the one-second wait run on a separate thread, so addGuest returns
        // without waiting for either.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<MultimediaDeviceType, String> lastGuestAdded = pendingGuests.remove();
                // A null from the queue ends the thread without recruiting anyone.
                if (lastGuestAdded == null) return;
                String gid = GroupContract.createGroupID(MultimediaManagerImpl.getInstance().getCurrentUserID(), lastGuestAdded.first);
                DynamicGroupOutter.Recruit(gid, lastGuestAdded.second);
                // 摄像头或桌面：等待一秒后，摄像头才标记为可输出视频
                if (lastGuestAdded.first == MultimediaDeviceType.Camera
                        || lastGuestAdded.first == MultimediaDeviceType.Desktop) {
                    // Camera and desktop guests both wait one second, but only a camera guest sets
                    // videoOutputting afterwards.
                    SystemClock.sleep(1000);
                    if (lastGuestAdded.first == MultimediaDeviceType.Camera) {
                        videoOutputting = true;
                    }
                }
            }
        });
        thread.start();

    }

    public List<String> getGuests(MultimediaDeviceType deviceType) {
        if (guestsByDeviceType.containsKey(deviceType)) {
            // Returns the stored list itself, so changes made by the caller change the registry. A
            // type with no list gets a new empty list that is not stored.
            return guestsByDeviceType.get(deviceType);
        }
        return new ArrayList<String>();
    }

    /**
     * 移除所有来宾
     */
    public void removeGuest() {
        // Clears only local state and refreshes all three device states. It fires nobody from the
        // dynamic groups and leaves guestWindowSizes as they are.
        guestsByDeviceType.clear();
        this.videoOutputting = false;
        MultimediaManagerImpl.getInstance().ChangeAudioDeviceState();
        MultimediaManagerImpl.getInstance().ChangeDesktopDeviceState();
        MultimediaManagerImpl.getInstance().ChangeCustomizeCameraCaptureState();
    }

    public void removeGuest(String guestID, MultimediaDeviceType deviceType) {
        // An unknown type or guest returns with no side effect, and no Fire is sent.
        if (!guestsByDeviceType.containsKey(deviceType)) {
            return;
        }
        if (!guestsByDeviceType.get(deviceType).contains(guestID)) {
            return;
        }
        guestsByDeviceType.get(deviceType).remove(guestID);

        //region 麦克风和桌面流程
        if (deviceType == MultimediaDeviceType.Microphone) {
            MultimediaManagerImpl.getInstance().ChangeAudioDeviceState();
        }

        if (deviceType == MultimediaDeviceType.Desktop) {
            MultimediaManagerImpl.getInstance().ChangeDesktopDeviceState();
        }
        //endregion

        //region 摄像头流程
        if (deviceType == MultimediaDeviceType.Camera) {
            // Camera capture state is refreshed only when the last camera guest leaves, while
            // microphone and desktop states are refreshed on every removal.
            if (this.getGuests(MultimediaDeviceType.Camera).size() == 0) {
                this.videoOutputting = false;
                MultimediaManagerImpl.getInstance().ChangeCustomizeCameraCaptureState();
            }

            // Only when auto-adjust is on is the window size removed, both from the camera manager
            // and from this registry; getSingleton() is this same instance.
            if (MediaConfig.getInstance().autoAdjustCameraOutputSize) {
                MultimediaManagerImpl.getInstance().getCameraManager().removeGuestWindowSize(guestID);
                GuestManager.getSingleton().removeGuestWindowSize(guestID);
            }
        }
        //endregion

        String gid = GroupContract.createGroupID(MultimediaManagerImpl.getInstance().getCurrentUserID(), deviceType);
        // Uses the same group ID formula as the recruit in addGuest, so the guest is fired from
        // the group it was recruited into.
        DynamicGroupOutter.Fire(gid, guestID);
    }
    //endregion

    //region 来宾窗口大小
    private ObjectManager<String, Size> guestWindowSizes = new ObjectManager<String, Size>();

    public void addGuestWindowSize(String guestID, Size size) {
        // A size with zero width or height is ignored and never stored, and size must be non-null.
        if(size.getWidth() == 0 || size.getHeight() == 0) return;
        this.guestWindowSizes.add(guestID, size);
    }

    public void removeGuestWindowSize(String guestID) {
        this.guestWindowSizes.remove(guestID);
    }

    public List<String> getGuestWindowList() {
        return this.guestWindowSizes.getKeyList();
    }

    public Size getGuestWindowSize(String gusetID){
        return this.guestWindowSizes.get(gusetID);
    }
    //endregion
}
