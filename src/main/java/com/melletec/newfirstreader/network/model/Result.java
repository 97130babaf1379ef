/*
 * Generic reply envelope. It has no setters: Gson fills code, msg and results from the JSON keys
 * of the same names.
 */
package com.melletec.newfirstreader.network.model;

/**
 * 接口返回：code 200-299 为成功，msg 为提示，results 为数据
 */
public class Result<T> {
    private int code;
    private String msg;
    private T results;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResults() {
        return results;
    }
}
