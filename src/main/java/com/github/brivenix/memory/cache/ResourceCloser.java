/*
 * Closes any Closeable without throwing. A null resource is skipped. An IOException is logged
 * rather than rethrown, so callers can close in finally blocks without extra handling.
 */
package com.github.brivenix.memory.cache;

import java.io.Closeable;
import java.io.IOException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
class ResourceCloser {

    /**
     * @description 关闭资源，池化的jedis连接关闭时归还连接池
     * @param resource 需要关闭的资源，可以为null
     */
    public static void close(Closeable resource) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (IOException e) {
            // Only the message is logged, not the stack trace, and unchecked exceptions from close
            // still propagate.
            log.error("close resource error. error message: {}", e.getMessage());
        }
    }
}
