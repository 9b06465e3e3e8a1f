/*
 * Two sync states for virtual users, each carrying the integer code 0 or 1 that getType returns.
 */
package com.zennerix.spider.manager.enums;

/**
 * 虚拟用户同步状态
 */
public enum SyncStatus {
    NO(0),
    YES(1);

    private final Integer type;

    SyncStatus(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }
}
