/*
 * Task states with numeric codes 1 to 4 and Chinese display names; getCode returns a primitive
 * int, so codes compare with ==.
 */
package com.zennerix.spider.constant.task;

public enum TaskStatusEnum {
    WAIT_START(1, "待启动"),
    RUNNING(2, "执行中"),
    PAUSE(3, "暂停"),
    STOP(4, "停止");

    private int code;
    private String name;

    TaskStatusEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
