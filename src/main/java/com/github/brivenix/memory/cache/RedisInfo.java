/*
 * Holds connection and pool settings for one Redis node, bound from configuration, with
 * Lombok-generated accessors. The factories read 0 in the pool and timeout fields as not set.
 */
package com.github.brivenix.memory.cache;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class RedisInfo {

    /**
     * 节点ip
     */
    private String host;

    /**
     * 端口
     */
    private int port;

    /**
     * 密码
     */
    private String password;

    /**
     * 数据库编号
     */
    private int database;

    /**
     * 获取连接的最大等待时间（毫秒）
     */
    private long maxWaitMillis;

    /**
     * 最大总连接数
     */
    private int maxTotal;

    /**
     * Read only by the cluster factory, where the smallest positive value becomes the pool's max
     * total.
     */
    private int maxActive;

    /**
     * 最大空闲连接数
     */
    private int maxIdle;

    /**
     * 最小空闲连接数
     */
    private int minIdle;

    /**
     * 定期健康检查,间隔时间
     */
    private int scanInterval;

    /**
     * 连接超时时间（毫秒）
     */
    private int timeout;
}
