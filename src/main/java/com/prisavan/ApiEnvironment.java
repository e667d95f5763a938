package com.prisavan;

/**
 * 接口环境：测试环境 / 预发布环境，都为 false 时是正式环境
 */
public class ApiEnvironment {
    public static boolean isTest = false;
    public static boolean isYufa = false;
}
