package com.qq.e.comm.plugin.base.ad.model;

/** Stand-in for the ad SDK's download task state: a state and a code. */
public class TaskState {

    private int state;
    private int code;

    public void setState(int state) {
        this.state = state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getState() {
        return state;
    }

    public int getCode() {
        return code;
    }
}
