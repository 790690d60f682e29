/*
 * Declares one private business-type string and a no-argument constructor, nothing else.
 */
package com.alrobex.alrobex_sdk.platform;

/**
 * 语音数据流配置与存储类
 *
 */
public class StreamConfig {

    // 业务类型
     private String bussType;

    public StreamConfig() {
    }

}
