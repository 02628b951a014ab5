/*
 * Exposes a bean that maps each cluster-mode server name to its own JedisCluster client. Each
 * client is built from that server's node list alone. Servers in any other mode get no entry.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisCluster;

@Slf4j
@Configuration
class RedisJedisClusterConfiguration {

    /**
     * Spring fully initializes this dependency before injecting it, so its PostConstruct
     * validation has already passed. Names and node lists are therefore non-empty here.
     */
    @Autowired
    private MemoryCacheServerConfig memoryCacheServerConfig;

    @Bean("memoryCacheJedisClusterClientMap")
    public Map<String, JedisCluster> memoryCacheJedisClusterClientMap() {
        List<CacheServer> cacheServers = memoryCacheServerConfig.getCacheServers();
        Map<String, JedisCluster> memoryCacheJedisClusterClientMap = Maps.newHashMap();
        // put overwrites, so a later server with the same name replaces the earlier server's
        // client in the map.
        cacheServers.stream()
                .filter(cacheServer -> ServerModeEnum.CLUSTER == ServerModeEnum.find(cacheServer.getServerMode()))
                .forEach(cacheServer -> {
                    String serverName = cacheServer.getServerName();
                    List<RedisInfo> redisInfos = cacheServer.getServerMemory();
                    JedisCluster memoryCacheJedisClusterClient = JedisClusterFactory.create(redisInfos);
                    memoryCacheJedisClusterClientMap.put(serverName, memoryCacheJedisClusterClient);
                });
        return memoryCacheJedisClusterClientMap;
    }

}
