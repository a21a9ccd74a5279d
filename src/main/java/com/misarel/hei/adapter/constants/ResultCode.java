/*
 * Outcome of an SDK operation; Success is its only constant.
 */
package com.misarel.hei.adapter.constants;

public enum ResultCode {
    Success
}
