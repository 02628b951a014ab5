/*
 * Wraps a Jedis-style pool so callers run work on a borrowed resource that is handed back
 * afterwards. use is for side effects, and useThenReturn returns the callback's result. Each call
 * borrows its own resource and closes it through ResourceCloser in a finally block, so it is
 * released even when the callback throws.
 */
package com.github.brivenix.memory.cache;

import java.io.Closeable;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.util.Pool;

@Slf4j
public class PoolWrapper<T extends Closeable> {

    private Pool<T> jedisPool;

    /**
     * 构造器，入参为jedis连接池
     * @param jedisPool redis连接池
     */
    public PoolWrapper(Pool<T> jedisPool) {
        // A null pool fails here with NullPointerException rather than on first use.
        this.jedisPool = Objects.requireNonNull(jedisPool,"jedis 连接池不能为null");
    }

    /**
     * 使用jedis操作缓存，加载jedis操作类，并在操作完毕后关闭jedis连接
     * @description 使用jedis操作缓存
     * @param consumer 缓存操作，只接收不返回结果
     */
    public void use(Consumer<T> consumer) {
        // The resource is borrowed before the try, so if getResource throws there is nothing to
        // close.
        T jedis = jedisPool.getResource();
        try {
            consumer.accept(jedis);
        } finally {
            ResourceCloser.close(jedis);
        }

    }

    /**
     * 使用jedis操作缓存，加载jedis操作类，并在操作完毕后关闭jedis连接，支持返回结果
     * @param consumer 缓存操作
     * @return 缓存操作的结果
     * @param <R>
     */
    public <R> R useThenReturn(JedisConsumer<R,T> consumer) {
        T jedis = jedisPool.getResource();
        try {
            return consumer.accept(jedis);
        } finally {
            ResourceCloser.close(jedis);
        }
    }

    /**
     * jedis消费接口
     * @param <R>
     */
    public interface JedisConsumer<R,T> {
        /**
         * 接口中的接收方法，返回一个结果
         * @param jedis
         * @return 结果信息
         */
        R accept(T jedis);
    }



}
