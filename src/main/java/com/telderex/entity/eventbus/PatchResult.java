/*
 * Carries the outcome of a patch attempt in public mutable fields; the one-argument constructor
 * leaves the reason null.
 */
package com.telderex.entity.eventbus;

/**
 * 补丁结果
 */
public class PatchResult {
    public boolean isSuccess;
    public String reason;

    public PatchResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public PatchResult(boolean isSuccess, String reason) {
        this.isSuccess = isSuccess;
        this.reason = reason;
    }
}
