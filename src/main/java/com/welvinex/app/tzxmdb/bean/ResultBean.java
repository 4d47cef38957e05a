/*
 * Response envelope with code, message and typed payload. ResponseCallBack treats only RESULT_OK
 * as success.
 */
package com.welvinex.app.tzxmdb.bean;

public class ResultBean<T> {
    public static final String RESULT_OK = "1000000";
    public static final String RESULT_TOKEN_FAILURE = "1000006";// token失效
    public static final String RESULT_TOKEN_NON = "1000014";// token为空
    public static final String RESULT_TRACE_CODE = "1000045";// 溯源码不存在

    /**
     * Compared by string equality, so 1000000 must match exactly, with no padding or numeric form.
     */
    public String respCode; // 返回码
    public T result; // 返回数据
    public String respMsg; // 返回信息
}
