package com.dralevo.fenxiao.helper2;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用二进制位标记请求状态，可同时判断多个请求的状态<br>
 * 请求成功：<b>0x0001</b>
 * 请求取消：<b>0x0002</b>
 * 请求失败：<b>0x0004</b>
 * 当一个请求出现时，首先调用<i>addRequest(String)</i>方法，为该请求分配一个独立的标志位(从<b>0x0010</b>起),
 * 当请求成功时，调用<i>markSucceeded(String)</i>方法，添加成功标志<b>0x0009</b>;
 * 当请求失败时，调用<i>markFailed(String)</i>方法，添加失败标志<b>0x000C</b>;
 * 当请求取消时，调用<i>markCancelled(String)</i>方法，添加取消标志<b>0x000A</b>;
 */
public class RequestFlags {
    private static final String TAG = RequestFlags.class.getSimpleName();

    /**
     * 存放每个请求的状态标志
     */
    private Map<String, Long> requests = new HashMap<>();

    /**
     * 请求全部都已失败
     */
    public boolean isAllFailed() {
        // ORs all keys, so this is true only if some key failed and no key succeeded or was
        // cancelled. Unmarked keys add no low bits, so every key must also be done. An empty map
        // gives false.
        return isAllDone() && (combinedState() & 0x0F) == 0x0C;
    }

    /**
     * 请求全部都已取消
     */
    public boolean isAllCancelled() {
        // Same OR rule as isAllFailed, applied to the cancel bit.
        return isAllDone() && (combinedState() & 0x0F) == 0x0A;
    }

    /**
     * 请求全部都已完成(包括未执行已被取消的)
     */
    public boolean isAllDone() {
        // Starting from 0x09 masks away the per-key bits, and bit 3 survives only if every key was
        // marked. E.g. 0x09 & 0x18 & 0x20 = 0, so the result is false. An empty map gives true.
        long combinedState = 0x09;
        for (String key : requests.keySet()) {
            combinedState &= requests.get(key);
        }
        return (combinedState >> 3) != 0;
    }

    /**
     * @return 所有请求标志的组合
     */
    private long combinedState() {
        long combinedState = 0;
        for (String key : requests.keySet()) {
            combinedState |= requests.get(key);
        }
        return combinedState;
    }

    /**
     * 重置所有请求状态
     */
    public void clear() {
        requests.clear();
    }

    /**
     * 添加一个请求，为其分配一个独立的标志位
     *
     * @param key 每个请求的标志,调用{@link #markSucceeded(String)},{@link #markFailed(String)},{@link #markCancelled(String)}
     *            时，之前必须先调用{@link #addRequest(String)}
     * @exception IllegalArgumentException 当key已存在时抛出
     */
    public void addRequest(String key) {
        if (requests.containsKey(key)) {
            throw new IllegalArgumentException("key: " + key + " has been taken, please check your code");
        }
        // + binds tighter than <<, so the shift is size + 4: the first key gets 0x10, the second
        // 0x20. The shift is done on an int before widening. After clear() the bits start again at
        // 0x10.
        requests.put(key, (long) (1 << requests.size() + 4));
    }

    /**
     * 标记请求为成功状态：<b>0x0009</b>
     *
     * @param key 指定的关键字
     *            之前必须先调用{@link #addRequest(String)}
     *            否则抛出{@link IllegalArgumentException}
     * @exception IllegalArgumentException 当前标志没有被添加
     */
    public void markSucceeded(String key) {
        if (!requests.containsKey(key)) {
            throw new IllegalArgumentException("key :" + key + " not exist, please call addRequest first");
        }
        long flag = requests.get(key);
        // Bits are only ever added. Marking a key twice keeps both status bits, e.g. success then
        // failed gives 0x0D.
        flag |= REQUEST_DONE;
        flag |= REQUEST_SUCCESS;
        requests.put(key, flag);
    }

    /**
     * 标记请求为失败状态：<b>0x000C</b>
     *
     * @param key 指定的关键字
     *            之前必须先调用{@link #addRequest(String)}
     *            否则抛出{@link IllegalArgumentException}
     * @exception IllegalArgumentException 当前标志没有被添加
     */
    public void markFailed(String key) {
        if (!requests.containsKey(key)) {
            throw new IllegalArgumentException("key :" + key + " not exist, please call addRequest first");
        }
        long flag = requests.get(key);
        flag |= REQUEST_DONE;
        flag |= REQUEST_FAILED;
        requests.put(key, flag);
    }

    /**
     * 标记请求为取消状态：<b>0x000A</b>
     *
     * @param key 指定的关键字
     *            之前必须先调用{@link #addRequest(String)}
     *            否则抛出{@link IllegalArgumentException}
     * @exception IllegalArgumentException 当前标志没有被添加
     */
    public void markCancelled(String key) {
        if (!requests.containsKey(key)) {
            throw new IllegalArgumentException("key :" + key + " not exist, please call addRequest first");
        }
        long flag = requests.get(key);
        flag |= REQUEST_DONE;
        flag |= REQUEST_CANCELED;
        requests.put(key, flag);
    }

    /**
     * 请求已结束标志：<b>0x0008</b>
     */
    private static final long REQUEST_DONE = 0x01 << 3;
    /**
     * 请求处于成功状态：<b>0x0001</b>
     */
    private static final long REQUEST_SUCCESS = 0x01;
    /**
     * 请求处于失败状态：<b>0x0004</b>
     */
    private static final long REQUEST_FAILED = 0x01 << 2;
    /**
     * 请求处于取消状态：<b>0x0002</b>
     */
    private static final long REQUEST_CANCELED = 0x01 << 1;

}
