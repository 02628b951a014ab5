/*
 * Holds one named cache server: its mode string and the Redis node settings it uses.
 */
package com.github.brivenix.memory.cache;

import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
public class CacheServer {

    private String serverName;

    private String serverMode;

    private List<RedisInfo> serverMemory;
}
