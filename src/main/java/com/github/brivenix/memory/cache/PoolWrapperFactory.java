/*
 * Builds a single-node Jedis pool, wrapped in PoolWrapper, from one node's settings. Zero or
 * negative pool limits leave JedisPoolConfig's defaults in place. A timeout of zero or less falls
 * back to Protocol.DEFAULT_TIMEOUT, and a negative database becomes 0.
 */
package com.github.brivenix.memory.cache;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
class PoolWrapperFactory {

    /**
     * @description 创建redis客户端
     * @param redisInfo 节点信息
     * @return com.github.brivenix.memory.cache.PoolWrapper<redis.clients.jedis.Jedis>
     */
    public static PoolWrapper<Jedis> create(RedisInfo redisInfo) {

        // 基本属性
        String host = redisInfo.getHost();
        int port = redisInfo.getPort();
        int database = redisInfo.getDatabase();
        long maxWaitMillis = redisInfo.getMaxWaitMillis();
        int maxIdle = redisInfo.getMaxIdle();
        int minIdle = redisInfo.getMinIdle();
        int maxTotal = redisInfo.getMaxTotal();
        int timeout = redisInfo.getTimeout();
        String password = redisInfo.getPassword();


        // 连接池配置
        JedisPoolConfig config = new JedisPoolConfig();
        // Each limit is set only when positive, so a RedisInfo left at 0 keeps the library
        // default. maxActive is not read here; maxTotal is.
        if (maxWaitMillis > 0) {
            config.setMaxWaitMillis(maxWaitMillis);
        }
        if (maxTotal > 0) {
            config.setMaxTotal(maxTotal);
        }
        if (maxIdle > 0) {
            config.setMaxIdle(maxIdle);
        }
        if (minIdle > 0) {
            config.setMinIdle(minIdle);
        }

        // For example, a timeout of 0 becomes Protocol.DEFAULT_TIMEOUT, while 500 is kept as is.
        if (timeout <= 0) {
            // default timeout
            timeout = Protocol.DEFAULT_TIMEOUT;
        }
        // 默认是0号库
        if (database < 0) {
            database = 0;
        }

        // The password is passed through unchanged, including null.
        JedisPool pool = new JedisPool(config, host, port, timeout, password, database);
        return new PoolWrapper<>(pool);
    }

    /**
     * @description 创建redis客户端
     * @param host，port  主机和端口
     * @return com.github.brivenix.memory.cache.PoolWrapper<redis.clients.jedis.Jedis>
     */
    public static PoolWrapper<Jedis> create(String host, int port) {
        // A fresh RedisInfo has every numeric field at 0. The pool therefore gets library limits,
        // the default timeout, database 0 and a null password.
        RedisInfo redisInfo = new RedisInfo();
        redisInfo.setHost(host);
        redisInfo.setPort(port);
        return create(redisInfo);
    }
}
