/*
 * Integer codes for the two evaluation engine kinds, as public constants.
 */
package com.prisania.abcplugin.eval.constants;

public class EvalType {

    // 评测类型
    //  1：iFlytek
    //  2：Tencent
    public static final int IFlyTek = 1;
    public static final int TENCENT = 2;
}
