/*
 * An EventBus message carrying one load of the friend list: the success flag, the users and a
 * message. Its setters return void, so it is filled field by field before posting. msg has no
 * getter, so subscribers see only success and userlist.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;

public class HomeFriendListEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    private List<UserVO> userlist;
    private String msg;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<UserVO> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<UserVO> userlist) {
        this.userlist = userlist;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
